/*
 * Robolectric tests of what a launch does besides showing pages. They cover the rate reminder,
 * driven by a launch counter in the settings; the database upgrade, run when the stored version is
 * older; and the ad views and analytics calls, which leave log lines. Each scenario changes
 * settings or data through Application and launches again. State therefore carries over between
 * launches within one test, while AppTestCase clears it between tests.
 */
package pl.prinolix.cytaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adserver.adview.AdServerView;
import com.adwhirl.AdWhirlLayout;

import java.time.Duration;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import pl.prinolix.cytaty.gui.CitationsListScreen;
import pl.prinolix.cytaty.gui.MainScreen;

public class LaunchTest extends AppTestCase {

	private static AlertDialog reminderAfterDelay(MainScreen main) {
		// Advances the main looper's clock by the delay read from resources, so a delayed
		// reminder, if any, gets shown. Returns the latest alert dialog, which is null when none
		// was shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(main.getString(R.string.REMINDER_DELAY_TIME))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rateReminderShowsOnTheMaximumLaunchAndLaterBringsItBack() {
		MainScreen main = launch(null);
		int max = Integer.parseInt(main.getString(R.string.REMINDER_AM_MAX));
		assertNull(reminderAfterDelay(main));
		// A first launch leaves the counter at 2 and shows no reminder.
		assertEquals(2, Application.getInstance().getSettings().getInt(Application.REMINDER_AM_COUNT, 0));

		// With the counter at the maximum, the next launch shows the reminder and raises the
		// counter to max + 1.
		Application.getInstance().setSettingsInt(Application.REMINDER_AM_COUNT, max);
		main = launch(null);
		AlertDialog reminder = reminderAfterDelay(main);
		assertEquals(main.getString(R.string.reminder_am_text), shadowOf(reminder).getMessage().toString());
		assertEquals(max + 1, Application.getInstance().getSettings().getInt(Application.REMINDER_AM_COUNT, 0));
		// The positive button opens the reminder_am_link address as the intent's data.
		reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent link = nextStartedActivity();
		assertEquals(main.getString(R.string.reminder_am_link), link.getDataString());

		Application.getInstance().setSettingsInt(Application.REMINDER_AM_COUNT, max);
		reminder = reminderAfterDelay(launch(null));
		// The neutral button sets the counter back to 2, the value a first launch reaches, so the
		// reminder returns after further launches.
		reminder.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Application.getInstance().getSettings().getInt(Application.REMINDER_AM_COUNT, 0));
	}

	@Test
	public void upgradeKeepsFavoritesAndOwnCitations() throws Exception {
		MainScreen main = launch(null);
		Database db = Application.getInstance().getDatabase();
		// Marks citation 4 as a favorite and adds an own citation in categories 2 and 5. It then
		// sets the stored version to 1 and closes the database, so the next launch runs the
		// upgrade.
		db.setCitationFavorite(main, 4, 1);
		db.addCitation("Jan Nowak", "Moja myśl", new String[] {"2", "5", null});
		Application.getInstance().setSettingsInt(Application.CURRENT_DB_VERSION, 1);
		closeDatabase();

		main = launch(null);
		db = Application.getInstance().getDatabase();
		// Index 3 holds the favorite flag as a string. Own citations keep the author at 1, the
		// content at 2 and their categories at 5 and 6.
		assertEquals("1", db.getCitation(main, 4)[3]);
		assertEquals(1, db.getFavoriteCategories(main).length);
		Vector<String[]> mine = db.getMyCitations(main);
		assertEquals(1, mine.size());
		assertEquals("Jan Nowak", mine.get(0)[1]);
		assertEquals("Moja myśl", mine.get(0)[2]);
		assertEquals("2", mine.get(0)[5]);
		assertEquals("5", mine.get(0)[6]);
		// An empty keyword matches every citation, 22 in all here.
		assertEquals(22, db.searchCitations(main, "").size());
	}

	@Test
	public void adsAndAnalyticsRunThroughTheirStandIns() {
		MainScreen main = launch(null);
		LinearLayout adLayout = (LinearLayout) main.findViewById(R.id.adLayout);
		// The main screen places one ad view in adLayout when it is created, and showMobliviAds
		// appends a second one after it.
		assertEquals(1, adLayout.getChildCount());
		assertTrue(adLayout.getChildAt(0) instanceof AdWhirlLayout);
		new AdsManager(main, adLayout).showMobliviAds();
		assertTrue(adLayout.getChildAt(1) instanceof AdServerView);

		Intent list = new Intent(main, CitationsListScreen.class).putExtra(CitationsListScreen.LIST_CAT_ID, 1);
		// stop() ends the list screen's session, so its end call is logged as well.
		CitationsListScreen screen = Robolectric.buildActivity(CitationsListScreen.class, list).setup().stop().get();
		assertTrue(((ViewGroup) screen.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdWhirlLayout);
		StringBuilder calls = new StringBuilder();
		// The analytics calls are read from the log under the FlurryAgent tag. The category event
		// is the flurry_category text followed by the category name, Miłość for id 1.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			calls.append(item.msg).append('\n');
		}
		assertTrue(calls.toString().contains("onStartSession:CitationsListScreen"));
		assertTrue(calls.toString().contains("logEvent:" + main.getString(R.string.flurry_category) + "Miłość"));
		assertTrue(calls.toString().contains("onEndSession:CitationsListScreen"));
	}
}
