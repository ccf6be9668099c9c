/*
 * Starts the system's messaging and mail apps from the given activity with a text filled in. Both
 * methods build an implicit intent, log a debug line and start it at once, and they keep no state
 * between calls.
 */
package pl.prinolix.cytaty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Hands texts to the system's SMS and e-mail apps.
 */
public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	public static void sendSms(Activity act, String text) {
		Log.d(TAG, "sendSms");
		// The bare smsto: URI names no recipient. The text goes in the sms_body extra, which
		// SendDialogTest reads back.
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		sms.putExtra("sms_body", text);
		act.startActivity(sms);
	}

	public static void sendEmail(Activity act, String text, String subject, String[] to) {
		Log.d(TAG, "sendEmail");
		Intent email = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the apps offered to those that handle mail. The
		// recipients array is passed as given, so an empty array leaves the address blank.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, to);
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, text);
		act.startActivity(email);
	}
}
