/*
 * Drives the main screen and the settings panels under Robolectric. It first checks that the five
 * options-menu items start the templates screen and then the four panels in a fixed order. Each
 * panel test then builds a SettingsScreen with a panel type extra and clicks its buttons. It
 * checks the intents started, the toasts, the stored refresh interval and the scheduled alarm.
 * Because openPanel always launches a new main screen, every panel has its own main screen, kept
 * in the shared field main.
 */
package pl.prinolix.cytaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pl.prinolix.cytaty.gui.MainScreen;
import pl.prinolix.cytaty.gui.SettingsScreen;
import pl.prinolix.cytaty.gui.TemplateChangeScreen;

public class SettingsTest extends AppTestCase {

	/**
	 * main is replaced on every openPanel call, so the navigation test must read the pager right
	 * after opening the panel whose buttons it clicks.
	 */
	private MainScreen main;

	/**
	 * The panel is built after a fresh launch, and the intent's type extra chooses which panel
	 * layout SettingsScreen shows; setup() runs the activity through create, start and resume
	 * before it is returned.
	 */
	private SettingsScreen openPanel(int type) {
		main = launch(null);
		Intent intent = new Intent(main, SettingsScreen.class).putExtra(SettingsScreen.SETTINGS_TYPE, type);
		return Robolectric.buildActivity(SettingsScreen.class, intent).setup().get();
	}

	@Test
	public void optionsMenuOpensTheTemplatesAndTheFourPanels() {
		main = launch(null);
		// A PopupMenu anchored to the pager is created only to get an empty Menu that
		// onCreateOptionsMenu can fill.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.mainpager)).getMenu();
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals(5, menu.size());
		assertEquals(main.getString(R.string.menu_templates), menu.getItem(0).getTitle().toString());
		main.onOptionsItemSelected(menu.getItem(0));
		assertEquals(TemplateChangeScreen.class.getName(), nextStartedActivity().getComponent().getClassName());
		int[] panels = {SettingsScreen.SETTINGS_FB, SettingsScreen.SETTINGS_INFO, SettingsScreen.SETTINGS_FRIENDS, SettingsScreen.SETTINGS_WIDGET};
		// Menu item i + 1 is paired with panels[i], so the menu order must be templates, Facebook,
		// info, friends, widget; for example, item 3 must start a panel whose type extra is
		// SETTINGS_FRIENDS.
		for (int i = 0; i < panels.length; i++) {
			main.onOptionsItemSelected(menu.getItem(i + 1));
			assertEquals(panels[i], nextStartedActivity().getIntExtra(SettingsScreen.SETTINGS_TYPE, 0));
		}
	}

	@Test
	public void facebookPanelOpensTheFanPageAndLogsOut() throws Exception {
		SettingsScreen panel = openPanel(SettingsScreen.SETTINGS_FB);
		panel.findViewById(R.id.settingsFbLikeButton).performClick();
		Intent page = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(panel.getString(R.string.settings_fb_fanpage), page.getDataString());

		// createNewFile returns false if the file already exists, so the assert also proves the
		// cached image was made here and is not a leftover that logout could ignore.
		File cached = new File(panel.getCacheDir(), "image");
		assertTrue(cached.createNewFile());
		panel.findViewById(R.id.settingsFbLogoutButton).performClick();
		final String success = panel.getString(R.string.logout_from_fb_success);
		// The file check comes after the wait, so it runs only once the logout success toast has
		// shown.
		waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
	}

	@Test
	public void infoPanelOpensTheFanPage() {
		SettingsScreen panel = openPanel(SettingsScreen.SETTINGS_INFO);
		panel.findViewById(R.id.settingsInfoLikeButton).performClick();
		assertEquals(panel.getString(R.string.settings_info_fanpage), nextStartedActivity().getDataString());
	}

	@Test
	public void friendsPanelInvitesByFacebookSmsAndMail() throws Exception {
		SettingsScreen panel = openPanel(SettingsScreen.SETTINGS_FRIENDS);
		panel.findViewById(R.id.settingsFriendsSmsButton).performClick();
		// The SMS text is carried in the "sms_body" extra, while the mail text and subject use the
		// standard EXTRA_TEXT and EXTRA_SUBJECT keys.
		assertEquals(panel.getString(R.string.friends_sms_text), nextStartedActivity().getStringExtra("sms_body"));
		panel.findViewById(R.id.settingsFriendsEmailButton).performClick();
		Intent mail = nextStartedActivity();
		assertEquals(panel.getString(R.string.friends_email_fb_text), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(panel.getString(R.string.friends_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		panel.findViewById(R.id.settingsFriendsFbButton).performClick();
		final String success = panel.getString(R.string.send_to_fb_success);
		// The Facebook invite has no assert of its own; reaching the success toast through waitFor
		// is the whole check.
		waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void widgetPanelShowsStoresAndRefreshesTheInterval() {
		SettingsScreen panel = openPanel(SettingsScreen.SETTINGS_WIDGET);
		// The seek bar counts minutes: max 360 allows up to six hours and the default is 5.
		SeekBar seek = (SeekBar) panel.findViewById(R.id.widgetConfigurationChooseTime);
		assertEquals(360, seek.getMax());
		assertEquals(5, seek.getProgress());
		assertEquals("0 g. 5 min", text(panel.getWindow().getDecorView(), R.id.widgetRefreshTimeText));
		// The label splits the minutes into hours and minutes: 125 gives 125 / 60 = 2 and 125 % 60
		// = 5, so "2 g. 5 min".
		seek.setProgress(125);
		assertEquals("2 g. 5 min", text(panel.getWindow().getDecorView(), R.id.widgetRefreshTimeText));
		panel.findViewById(R.id.widgetConfigurationSave).performClick();
		// Saving stores the interval in milliseconds: 125 × 60000 = 7,500,000.
		assertEquals(125 * 60000L, Application.getInstance().getSettings().getLong(Application.WIDGET_REFRESH_TIME, 0));
		AlarmManager alarms = (AlarmManager) panel.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm's PendingIntent is unwrapped to its saved intent, which must
		// target WidgetProvider with the refresh action.
		Intent refresh = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(WidgetProvider.ACTION_WIDGET_REFRESH, refresh.getAction());
		assertEquals(WidgetProvider.class.getName(), refresh.getComponent().getClassName());
		assertTrue(panel.isFinishing());
	}

	@Test
	public void everyPanelClosesOnItsArrowsAndItsLogoGoesToPageOne() {
		int[] panels = {SettingsScreen.SETTINGS_FB, SettingsScreen.SETTINGS_INFO, SettingsScreen.SETTINGS_FRIENDS, SettingsScreen.SETTINGS_WIDGET};
		for (int type : panels) {
			// A fresh panel and main screen are opened for each of the 12 panel-and-button pairs,
			// because every click finishes the panel.
			for (int button : new int[] {R.id.navigationButtonLeft, R.id.navigationButtonRight, R.id.linearLayoutTopLogo}) {
				SettingsScreen panel = openPanel(type);
				ViewPager pager = (ViewPager) main.findViewById(R.id.mainpager);
				// Moving the pager to page 3 first separates the two outcomes: the arrows only
				// finish the panel and leave page 3, while the logo also moves the pager to page
				// 1.
				pager.setCurrentItem(3);
				panel.findViewById(button).performClick();
				assertTrue(panel.isFinishing());
				assertEquals(button == R.id.linearLayoutTopLogo ? 1 : 3, pager.getCurrentItem());
			}
		}
	}
}
