/*
 * Robolectric tests of the share dialog, opened from the day page or from a list row. They cover
 * its SMS, e-mail, copy, post and error-report buttons, and the delayed opening from a list. Each
 * button closes the dialog and passes the text "content - author" on to an intent, the clipboard
 * or FacebookConnector. The connector reports back through a Handler message. openFromDayPage
 * keeps the expected text in a field that later assertions compare with.
 */
package pl.prinolix.cytaty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.prinolix.cytaty.gui.CitationsListScreen;
import pl.prinolix.cytaty.gui.MainScreen;
import pl.prinolix.cytaty.gui.SendDialog;

public class SendDialogTest extends AppTestCase {

	private MainScreen main;
	private String expected;

	/** Opens the share dialog of the citation of the day, as page 1's share button does. */
	private SendDialog openFromDayPage() {
		main = launch(null);
		// The day's citation id is kept in the settings, read as 0 when it is missing.
		int dayId = Application.getInstance().getSettings().getInt(Application.TIP_OF_DAY_ID, 0);
		String[] day = Application.getInstance().getDatabase().getCitation(main, dayId);
		expected = day[2] + " - " + day[1];
		page(main, R.string.title_text_tip_of_day).findViewById(R.id.boxButtonShare).performClick();
		return (SendDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(SendDialog dialog, int button) {
		dialog.findViewById(button).performClick();
		// Each dialog button closes the dialog before it acts.
		assertFalse(dialog.isShowing());
	}

	/** Opens a category's list and taps its first row's share button; the dialog follows 1 s later. */
	private CitationsListScreen shareFromAListRow() {
		main = launch(null);
		CitationsListScreen list = Robolectric.buildActivity(CitationsListScreen.class,
				new Intent(main, CitationsListScreen.class).putExtra(CitationsListScreen.LIST_CAT_ID, 5)).setup().get();
		ListView citations = (ListView) list.findViewById(R.id.citationsListView);
		// The tap goes to the laid-out first child, whose share button carries the citation id as
		// a tag.
		citations.getChildAt(0).findViewById(R.id.boxButtonShare).performClick();
		return list;
	}

	@Test
	public void smsFromAListRowCarriesThatCitation() throws Exception {
		CitationsListScreen list = shareFromAListRow();
		ListView citations = (ListView) list.findViewById(R.id.citationsListView);
		String id = (String) citations.getChildAt(0).findViewById(R.id.boxButtonShare).getTag(R.string.box_tag_id);
		// Polls until the delayed dialog has become the latest one.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SendDialog);
		String[] citation = Application.getInstance().getDatabase().getCitation(list, Integer.parseInt(id));

		click((SendDialog) ShadowDialog.getLatestDialog(), R.id.sendDialogSmsButton);
		Intent sms = nextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body is the same "content - author" text that the day page shares.
		assertEquals(citation[2] + " - " + citation[1], sms.getStringExtra("sms_body"));
	}

	@Test
	public void closingTheListBeforeTheDelayedShareDialogShowsNone() throws Exception {
		CitationsListScreen list = shareFromAListRow();
		// Leaving the list before the delay ends must prevent the dialog. The 2 s sleep outlasts
		// the 1 s delay, and idling runs anything posted in the meantime.
		list.findViewById(R.id.navigationButtonLeft).performClick();
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof SendDialog);
	}

	@Test
	public void emailCarriesTheTextAndSubjectWithoutAnAddress() {
		SendDialog dialog = openFromDayPage();
		click(dialog, R.id.sendDialogEmailButton);
		Intent mail = nextStartedActivity();
		// The mail body is the shared text with send_to_email_text appended, and the recipient
		// array is empty.
		assertEquals(expected + main.getString(R.string.send_to_email_text), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(main.getString(R.string.send_to_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[0], mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void copyPutsTheTextOnTheClipboard() {
		SendDialog dialog = openFromDayPage();
		click(dialog, R.id.sendDialogCopyButton);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the bare text on the clipboard and confirms with a toast.
		assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(main.getString(R.string.send_to_clipboard_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookLogsInAndPostsTheText() throws Exception {
		SendDialog dialog = openFromDayPage();
		click(dialog, R.id.sendDialogFbButton);
		final String success = main.getString(R.string.send_to_fb_success);
		// The post completes off the main thread, so the test polls until the success toast
		// appears.
		waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRefusedPostShowsTheError() throws Exception {
		main = launch(null);
		final String[] status = new String[1];
		// Records the status text the connector sends back under MESSAGE_KEY.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				status[0] = msg.getData().getString(FacebookConnector.MESSAGE_KEY);
			}
		};
		// Login completes without a session, so the stand-in refuses the post.
		new FacebookConnector(main, handler).onComplete(null);
		// The status arrives asynchronously, so the test waits until the handler has set it.
		waitFor(() -> status[0] != null);
		assertEquals(main.getString(R.string.send_to_fb_error), status[0]);
	}

	@Test
	public void errorReportAsksThenMailsTheAuthors() {
		SendDialog dialog = openFromDayPage();
		click(dialog, R.id.sendDialogAlertButton);
		// Declining the question closes it and starts nothing. The share dialog must then be
		// reopened, and confirming the second time mails the bare text to send_to_alert_to under
		// its own subject.
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(question.isShowing());
		assertNull(nextStartedActivity());

		page(main, R.string.title_text_tip_of_day).findViewById(R.id.boxButtonShare).performClick();
		click((SendDialog) ShadowDialog.getLatestDialog(), R.id.sendDialogAlertButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = nextStartedActivity();
		assertEquals(expected, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(main.getString(R.string.send_to_alert_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] {main.getString(R.string.send_to_alert_to)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
