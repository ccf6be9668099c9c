/*
 * Home-screen widget provider that shows a citation and its author taken from
 * Database.getWidgetRandomCitation. The system update callback and the custom refresh broadcast
 * both lead to refreshWidgetFields. That method fills the views, links them to StartScreen and
 * pushes them to every instance of this widget. When a refresh interval is saved in preferences,
 * it then arms a one-shot alarm that broadcasts the refresh action back to this provider.
 */
package pl.prinolix.cytaty;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import pl.prinolix.cytaty.gui.StartScreen;

public class WidgetProvider extends AppWidgetProvider
{

	private static final String TAG = WidgetProvider.class.getSimpleName();
	/**
	 * Set on the alarm's intent and matched in onReceive to recognise the provider's own refresh
	 * broadcasts.
	 */
	public static String ACTION_WIDGET_REFRESH = "widget_refresh";



	@Override
	public void onUpdate(Context context,
			AppWidgetManager appWidgetManager,
			int[] appWidgetIds)
	{
		Log.d(TAG, "onUpdate");
		refreshWidgetFields(context);
	}



	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(TAG, "onReceive:" + intent.getAction());
		if (intent.getAction().equals(ACTION_WIDGET_REFRESH)) {
			refreshWidgetFields(context);
		}
		// Still passed to super so standard widget broadcasts reach onUpdate and the other
		// callbacks.
		super.onReceive(context, intent);
	}



	private void refreshWidgetFields(Context context)
	{
		Log.d(TAG, "refreshWidgetFields");
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		// Index layout is id, author, citation text, matching how the fields are used below.
		String[] content = {"2","",""};
		Database db = new Database(context);
		if (db != null) {
			Log.d(TAG, "DB not null");
			content = db.getWidgetRandomCitation();
			db.close();
		}
		remoteViews.setTextViewText(R.id.widgetTextCitation, content[2]);
		remoteViews.setTextViewText(R.id.widgetTextAuthor, content[1]);

		// tapping the widget opens the app on the shown citation
		Intent intent = new Intent(context, StartScreen.class);
		intent.putExtra(Application.START_CITATION_ID, content[0]);
		// The citation id doubles as request code so each citation gets its own PendingIntent;
		// with flags 0, an intent differing only in extras would reuse an older one carrying a
		// stale START_CITATION_ID. content[0] must parse as an int.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(content[0]), intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.widgetTextAuthor, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.widgetTextCitation, pendingIntent);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
				WidgetProvider.class.getName());
		// All instances get the same RemoteViews, so every placed widget shows the same citation.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

		// schedule the next refresh if one is configured
		SharedPreferences prefs = context.getSharedPreferences(
				Application.SETTINGS_NAME, Context.MODE_PRIVATE);
		// Milliseconds; the default 0 turns auto-refresh off.
		long refreshTime = prefs.getLong(Application.WIDGET_REFRESH_TIME, 0);
		Log.d(TAG, "refreshTime:" + refreshTime);
		if (refreshTime > 0) {
			Intent refreshIntent = new Intent(context, WidgetProvider.class);
			refreshIntent.setAction(ACTION_WIDGET_REFRESH);
			PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// One-shot and RTC, so it does not wake the device; each refresh re-arms it, so
			// 3600000 gives a new citation hourly. The same PendingIntent replaces any earlier
			// pending alarm.
			am.set(AlarmManager.RTC, System.currentTimeMillis() + refreshTime, refreshPendingIntent);
		}
	}




}
