/*
 * Tests the home-screen widget. WidgetProvider must fill it with a citation in quotes, and a tap
 * must lead through StartScreen to page 0 showing the same citation. A fired refresh alarm must
 * refill the widget and reschedule at the interval stored in the shared settings, or not at all
 * when that interval is 0. WidgetConfiguration must store the chosen interval and return the
 * widget id, or cancel when started without one. All tests share one application context, whose
 * settings storeInterval writes directly.
 */
package pl.prinolix.cytaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import pl.prinolix.cytaty.gui.MainScreen;
import pl.prinolix.cytaty.gui.StartScreen;
import pl.prinolix.cytaty.gui.WidgetConfiguration;

public class WidgetTest extends AppTestCase {

	private static final Context context = RuntimeEnvironment.getApplication();

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * The interval is written to the same preferences file the application reads (mode 0,
	 * private), and commit() writes it before returning, so the next step already sees it.
	 */
	private static void storeInterval(long millis) {
		context.getSharedPreferences(Application.SETTINGS_NAME, 0).edit().putLong(Application.WIDGET_REFRESH_TIME, millis).commit();
	}

	@Test
	public void widgetShowsACitationWhoseTapOpensItOnPageZero() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// In Robolectric, creating the widget runs the provider's update, which fills the view
		// before it is read.
		int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		View widget = widgets.getViewFor(widgetId);
		String citation = text(widget, R.id.widgetTextCitation);
		assertTrue(citation.startsWith("\"") && citation.length() > 5);

		widget.findViewById(R.id.widgetTextCitation).performClick();
		Intent tap = nextStartedActivity();
		assertEquals(StartScreen.class.getName(), tap.getComponent().getClassName());
		// The tap intent is passed through the start screen by hand, and it must open page 0, not
		// the citation-of-the-day page 1. The full texts are compared, quote marks included.
		MainScreen main = throughStartScreen(tap);
		assertEquals(0, ((ViewPager) main.findViewById(R.id.mainpager)).getCurrentItem());
		View page = page(main, R.string.title_text_tip_random);
		assertEquals(citation, text(page, R.id.boxContentTextView));
		assertEquals(text(widget, R.id.widgetTextAuthor), text(page, R.id.boxAuthorTextView));
	}

	@Test
	public void firedRefreshAlarmFillsTheWidgetAndSchedulesTheNextAtTheStoredInterval() throws Exception {
		// 600000 ms is a ten-minute interval.
		storeInterval(600000);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		TextView citation = (TextView) widgets.getViewFor(widgets.createWidget(WidgetProvider.class, R.layout.widget))
				.findViewById(R.id.widgetTextCitation);
		// Creating the widget has already scheduled the first refresh alarm, which is captured
		// here to be fired by hand.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(WidgetProvider.ACTION_WIDGET_REFRESH, shadowOf(alarm.operation).getSavedIntent().getAction());

		// Blanking the text and clearing the alarm list means any text and any alarm seen
		// afterwards come only from firing this alarm.
		citation.setText("");
		alarms().getScheduledAlarms().clear();
		long before = System.currentTimeMillis();
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(citation.getText().toString().startsWith("\""));
		ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
		// The next trigger time is bounded by before + 600000 and now + 600000, which allows for
		// the time spent inside send and idle.
		assertTrue(next.triggerAtTime >= before + 600000 && next.triggerAtTime <= System.currentTimeMillis() + 600000);

		citation.setText("");
		alarms().getScheduledAlarms().clear();
		// With the interval set to 0, a refresh must still fill the widget but must schedule no
		// further alarm.
		storeInterval(0);
		next.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(citation.getText().toString().startsWith("\""));
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void configurationStoresTheIntervalAndReturnsTheWidget() {
		// The widget id 7 is arbitrary; the result intent must echo it back.
		Intent intent = new Intent(context, WidgetConfiguration.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		WidgetConfiguration configuration = Robolectric.buildActivity(WidgetConfiguration.class, intent).setup().get();
		Spinner times = (Spinner) configuration.findViewById(R.id.widgetConfigurationChooseTime);
		// There are seven interval choices, and index 3 must store 3,600,000 ms, which is one
		// hour.
		assertEquals(7, times.getAdapter().getCount());
		times.setSelection(3);
		configuration.findViewById(R.id.widgetConfigurationSave).performClick();
		assertEquals(3600000L, context.getSharedPreferences(Application.SETTINGS_NAME, 0).getLong(Application.WIDGET_REFRESH_TIME, 0));
		assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
		assertEquals(7, shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(configuration.isFinishing());
	}

	@Test
	public void configurationWithoutAWidgetIsCancelled() {
		// Without an AppWidgetManager.EXTRA_APPWIDGET_ID extra, the configuration finishes at once
		// with RESULT_CANCELED.
		WidgetConfiguration configuration = Robolectric.buildActivity(WidgetConfiguration.class).setup().get();
		assertTrue(configuration.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configuration).getResultCode());
	}
}
