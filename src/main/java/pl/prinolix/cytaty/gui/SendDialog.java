/*
 * Dialog with five image buttons that shares a citation by SMS, e-mail, clipboard or Facebook wall
 * post, or asks a yes/no question that leads to an e-mail report. The caller sets the citation
 * with setCitationId; every click then reloads its text from the shared database before acting.
 * Facebook results return on fbHandler and appear as toasts. A Flurry session spans dialog start
 * and stop, and each share action logs an event named from flurry_category plus a suffix. The
 * context must be an Activity.
 */
package pl.prinolix.cytaty.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.FacebookConnector;
import pl.prinolix.cytaty.R;
import pl.prinolix.cytaty.Utils;

public class SendDialog extends Dialog implements View.OnClickListener {
	
	private static final String TAG = SendDialog.class.getSimpleName();
	
	/**
	 * -1 means no citation was chosen; clicks then use the text already in citationText, initially
	 * "".
	 */
	private int citationId = -1;
	private String citationText = "";
	private Activity act;
	private ImageButton fbButton;
	private ImageButton smsButton;
	private ImageButton mailButton;
	private ImageButton copyButton;
	private ImageButton alertButton;
	private FacebookConnector fbConnector;
	private Handler fbHandler;
	
	public SendDialog(Context context) {
		super(context);
		// The cast throws ClassCastException for a non-Activity context, so only an Activity may
		// be passed.
		act = (Activity) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The enter and exit animation comes from the SendDialogAnimation style on the window
		// attributes.
		getWindow().getAttributes().windowAnimations = R.style.SendDialogAnimation;
		setContentView(R.layout.send_dialog);
		// A touch outside the dialog cancels it.
		setCanceledOnTouchOutside(true);
		
		// initialize controls
		this.fbButton = (ImageButton) this.findViewById(R.id.sendDialogFbButton);
		this.fbButton.setOnClickListener(this);
		this.smsButton = (ImageButton) this.findViewById(R.id.sendDialogSmsButton);
		this.smsButton.setOnClickListener(this);
		this.mailButton = (ImageButton) this.findViewById(R.id.sendDialogEmailButton);
		this.mailButton.setOnClickListener(this);
		this.copyButton = (ImageButton) this.findViewById(R.id.sendDialogCopyButton);
		this.copyButton.setOnClickListener(this);
		this.alertButton = (ImageButton) this.findViewById(R.id.sendDialogAlertButton);
		this.alertButton.setOnClickListener(this);
		// message handling
        this.fbHandler = new Handler() {
        	// FacebookConnector reports results through this handler. The text under MESSAGE_KEY
        	// is shown as a toast on the thread that built the dialog.
        	public void handleMessage(Message msg) {
        		showMessage(msg.getData().getString(FacebookConnector.MESSAGE_KEY));
        	}
        };
		// initialize facebook
        this.fbConnector = new FacebookConnector(act, this.fbHandler);
	}
	
	@Override
	protected void onStart() {
		// The session is keyed by the FLURRY_APP_ID resource and ended in onStop.
		super.onStart();
		// flurry start session
		FlurryAgent.onStartSession(act, act.getString(R.string.FLURRY_APP_ID));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// flurry end session
		FlurryAgent.onEndSession(act);
	}

	public void onClick(View v) {
		// if citation chosen load its text
		if(citationId > -1) {
			// Looked up on every click, so the text always follows the latest setCitationId value.
			String[] citation = Application.getInstance().getDatabase().getCitation(act, citationId);
			// Element 2 comes first and element 1 second, joined by " - "; for an array {x, "A",
			// "B"} the result is "B - A".
			citationText = citation[2] + " - " + citation[1];
		}
		// handle actions
		if(v == this.smsButton) {
			Utils.sendSms(act, this.citationText);
			FlurryAgent.logEvent(act.getString(R.string.flurry_category) + "SMS");
			this.dismiss();
		}
		else if(v == this.mailButton) {
			// The body gets send_to_email_text appended; the empty array leaves the recipient for
			// the user to choose.
			Utils.sendEmail(act, this.citationText + act.getString(R.string.send_to_email_text), act.getString(R.string.send_to_email_subject), new String[] {});
			FlurryAgent.logEvent(act.getString(R.string.flurry_category) + "EMAIL");
			this.dismiss();
		}
		else if(v == this.copyButton) {
			this.copyToClipboard(this.citationText);
			FlurryAgent.logEvent(act.getString(R.string.flurry_category) + "SCHOWEK");
			this.dismiss();
		}
		else if(v == this.fbButton) {
			this.sendToFb(this.citationText);
			FlurryAgent.logEvent(act.getString(R.string.flurry_category) + "FACEBOOK");
			this.dismiss();
		}
		else if(v == this.alertButton) {
			// The question dialog is built on the activity, not on this dialog, so dismissing this
			// dialog right after does not close it.
			this.showQuestionDialog();
			this.dismiss();
		}
	}
	
	
	/**
	 * Any id above -1 makes the next click read that citation from the database.
	 */
	public void setCitationId(int id) {
		this.citationId = id;
	}
	
	private void copyToClipboard(String citation) {
		// Uses the android.text ClipboardManager setText API, then confirms with a toast.
		ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);	        
        clipboard.setText(citation);
        this.showMessage(act.getString(R.string.send_to_clipboard_text));
	}
	
	private void sendToFb(String citation) {
		Log.d(TAG, "sendToFb()");
		// The connector receives the final text; any message it reports comes back through
		// fbHandler.
		this.fbConnector.postMessageOnWall(citation);
	}
	
	private void showMessage(String message) {
        // The toast is created on the activity so it outlives this dialog.
        Toast toast = Toast.makeText(this.act, message, Toast.LENGTH_LONG);
        toast.show();		
	}
	
	private void showQuestionDialog() {
		// dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this.act);
        // Not cancelable, so only the yes or no button closes it.
        builder
        	.setMessage(R.string.send_to_alert_question_text)
        	.setCancelable(false)
        	.setPositiveButton(R.string.send_to_alert_yes_text, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) 
        		{
        			// close dialog
        			dialog.dismiss();
        			FlurryAgent.logEvent(act.getString(R.string.flurry_category) + "B\u0141\u0104D");
        			// go to send email
        			Utils.sendEmail(SendDialog.this.act, SendDialog.this.citationText, act.getString(R.string.send_to_alert_subject), new String[] {act.getString(R.string.send_to_alert_to)});
        		}
        	})
        	.setNegativeButton(R.string.send_to_alert_no_text, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) 
        		{
        			// close dialog
        			dialog.dismiss();
        		}
        	});
        // show
        AlertDialog alert = builder.create();
        alert.show();
	}
	
}
