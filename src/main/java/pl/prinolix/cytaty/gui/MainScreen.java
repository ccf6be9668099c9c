/*
 * Hosts the main ViewPager, starting on page 0 when a positive citation id arrives in the intent
 * and on page 1 otherwise. It stores the pager and adapter in the Application singleton, where
 * SettingsScreen's logo button calls getMainPager() to move it. Each creation starts an ad and
 * advances two persisted launch counters; when a counter equals its maximum from resources, a
 * delayed reminder dialog is posted through reminderHandler. Views tagged with a target page index
 * drive navigation through onClick, and the options menu opens TemplateChangeScreen or
 * SettingsScreen with a panel type. onDestroy closes the shared database and removes any pending
 * reminder callbacks.
 */
package pl.prinolix.cytaty.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;

import pl.prinolix.cytaty.AdsManager;
import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.R;

public class MainScreen extends Activity implements OnClickListener {

	private static final String TAG = MainScreen.class.getSimpleName();
	
	// main pager
	private MainPagerAdapter mainAdapter;
	private ViewPager mainPager;
	
	// for resolving start citation id
	private int startCitationIntId = 0;

	// for reminder dialogs
	private static final int REMINDER_AM = 1;
	private static final int REMINDER_FB = 2;
	private Handler reminderHandler;
	/**
	 * Stays null unless the AM counter equalled its maximum in onCreate; the same holds for
	 * reminderFB with the FB counter.
	 */
	private Runnable reminderAM;
	private Runnable reminderFB;

	/**
	 * A non-numeric START_CITATION_ID extra makes Integer.parseInt throw in this method; a value
	 * of zero or less is ignored and the default 0 kept.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set main content view
		setContentView(R.layout.main);
		// initialize application
		Application.init(getApplicationContext());
		// get starting citation
		String startCitationId = getIntent().getStringExtra(Application.START_CITATION_ID);
		// try to parse
		if(startCitationId != null && Integer.parseInt(startCitationId) > 0)
			this.startCitationIntId = Integer.parseInt(startCitationId);
		// set view pager
		this.mainAdapter = new MainPagerAdapter(this, this.startCitationIntId);
		this.mainPager = (ViewPager) findViewById(R.id.mainpager);
		// The adapter also receives the start id; the page chosen below is 0 with a start citation
		// and 1 without one.
		this.mainPager.setAdapter(this.mainAdapter);
		// set start
		if(this.startCitationIntId > 0)
			this.mainPager.setCurrentItem(0);
		else
			this.mainPager.setCurrentItem(1);
		// store global
		Application.getInstance().setMainPagerAdapter(mainAdapter);
		// Stored globally so SettingsScreen can return the pager to page 1 without holding a
		// reference to this activity.
		Application.getInstance().setMainPager(mainPager);
		// advertisement
		LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.adLayout);
		// The ad is placed inside the adLayout container of the main layout.
		AdsManager adsManager = new AdsManager(MainScreen.this, adLayout);
		adsManager.startAd();
		// initialize reminder handlers
		reminderHandler = new Handler();
		// values and counters
		int reminderAMMax = Integer.parseInt(getString(R.string.REMINDER_AM_MAX));
		int reminderFBMax = Integer.parseInt(getString(R.string.REMINDER_FB_MAX));
		// A missing counter reads as 1. With a maximum of 3: launch one reads 1 and stores 2,
		// launch two reads 2 and stores 3, launch three reads 3, posts the reminder and stores 4,
		// and later launches read 4 and change nothing.
		int reminderAMCount = Application.getInstance().getSettings().getInt(Application.REMINDER_AM_COUNT, 1);
		int reminderFBCount = Application.getInstance().getSettings().getInt(Application.REMINDER_FB_COUNT, 1);
		// reminder dialog
		Log.d(TAG, "reminder:"+reminderAMMax+" "+reminderAMCount+" "+reminderFBMax+" "+reminderFBCount);
		// reminder AM
		if(reminderAMCount == reminderAMMax) {
			// Posting through the handler runs showReminderDialog on the UI thread after
			// REMINDER_DELAY_TIME, parsed as milliseconds.
			reminderAM = new Runnable() { public void run() { showReminderDialog(REMINDER_AM); } };
			reminderHandler.postDelayed(reminderAM, Long.parseLong(getString(R.string.REMINDER_DELAY_TIME)));
		}
		// The test is <= and not <, so the counter moves one step past the maximum and then
		// freezes, and the reminder fires only once unless the dialog's later button rewrites the
		// counter.
		if(reminderAMCount <= reminderAMMax) {
			reminderAMCount = reminderAMCount + 1;
			Application.getInstance().setSettingsInt(Application.REMINDER_AM_COUNT, reminderAMCount);
		}
		// reminder FB
		if(reminderFBCount == reminderFBMax) {
			// Same scheme as the AM reminder, with its own counter and maximum but the same delay.
			reminderFB = new Runnable() { public void run() { showReminderDialog(REMINDER_FB); } };
			reminderHandler.postDelayed(reminderFB, Long.parseLong(getString(R.string.REMINDER_DELAY_TIME)));
		}
		if(reminderFBCount <= reminderFBMax) {
			reminderFBCount = reminderFBCount + 1;
			Application.getInstance().setSettingsInt(Application.REMINDER_FB_COUNT, reminderFBCount);
		}		
	}
	
	public void loadAd() {
	}

	/**
	 * Only views carrying a tag under navigation_tag_nextpage react; the tag must be a decimal
	 * String page index, and untagged views are ignored.
	 */
	public void onClick(View v) {
		// get next id
		if(v.getTag(R.string.navigation_tag_nextpage) != null) {
			String goToId = (String) v.getTag(R.string.navigation_tag_nextpage);
			this.mainPager.setCurrentItem(Integer.parseInt(goToId));
		}
	}
	
	@Override
	protected void onStart() {
		// Flurry counts a page view each time the activity becomes visible.
		super.onStart();
		// flurry page view
		FlurryAgent.onPageView();
	}

	@Override
	protected void onDestroy() {
		// The database is held by the Application singleton and is closed when this main screen is
		// destroyed.
		super.onDestroy();
		// close database
		if(Application.getInstance().getDatabase() != null)
			Application.getInstance().getDatabase().close();
		// remove reminder handlers
		reminderHandler.removeCallbacks(reminderAM);
		// Removing the pending runnables stops a reminder dialog from being shown after the
		// activity is gone.
		reminderHandler.removeCallbacks(reminderFB);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_options, menu);
        // Returning true makes the inflated options menu visible.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
	        case R.id.templates_menu: {
	        	Intent templates = new Intent(this, TemplateChangeScreen.class);
	        	startActivity(templates);
	            return true;
	        }
            // The four settings entries open the same SettingsScreen and differ only in the
            // SETTINGS_TYPE extra, which selects the panel layout.
            case R.id.facebook_menu: {
            	Intent settingsFb = new Intent(this, SettingsScreen.class);
            	settingsFb.putExtra(SettingsScreen.SETTINGS_TYPE, SettingsScreen.SETTINGS_FB);
            	startActivity(settingsFb);
                return true;
            }
            case R.id.info_menu: {
            	Intent settingsInfo = new Intent(this, SettingsScreen.class);
            	settingsInfo.putExtra(SettingsScreen.SETTINGS_TYPE, SettingsScreen.SETTINGS_INFO);
            	startActivity(settingsInfo);
                return true;
            }
            case R.id.friends_menu: {
            	Intent settingsFriends = new Intent(this, SettingsScreen.class);
            	settingsFriends.putExtra(SettingsScreen.SETTINGS_TYPE, SettingsScreen.SETTINGS_FRIENDS);
            	startActivity(settingsFriends);
                return true;
            }	
            case R.id.widget_menu: {
            	Intent settingsWidget = new Intent(this, SettingsScreen.class);
            	settingsWidget.putExtra(SettingsScreen.SETTINGS_TYPE, SettingsScreen.SETTINGS_WIDGET);
            	startActivity(settingsWidget);
                return true;
            }	
            default:
                // Any unhandled item id is passed to the default Activity handling.
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * REMINDER_AM selects the rank texts and link, and any other type the Facebook ones. The
     * positive button opens a URL from resources with ACTION_VIEW, the neutral one rewrites the
     * counter, and the negative one only dismisses, leaving the counter past its maximum so the
     * reminder does not return.
     */
    private void showReminderDialog(final int type) {
    	Log.d(TAG, "showReminderDialog");
		// dialog components
    	int positiveTextId;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// building dialog
    	if(type == REMINDER_AM) {
    		builder.setMessage(R.string.reminder_am_text);
    		positiveTextId = R.string.reminder_am_rank_button_text;
    	}
    	else {
    		builder.setMessage(R.string.reminder_fb_text);
    		positiveTextId = R.string.reminder_fb_like_button_text;
    	}
    	builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				// open reminder link or fan page
				if(type == REMINDER_AM) {
			        Intent step = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.reminder_am_link)));
			        startActivity(step);
				}
				else {    
			        Intent step = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_fb_fanpage)));
			        startActivity(step);
				}
				dialog.dismiss();
			}
		});
    	builder.setNeutralButton(R.string.reminder_later_button_text, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				// reset counter so the reminder shows again later
				if(type == REMINDER_AM) {
					// Worked example with an AM maximum of 3: the value 2 is read at the next
					// launch and stored as 3, and the launch after that reads 3 and posts the
					// reminder again. If the maximum were below 2, the reminder would never
					// return.
					Application.getInstance().setSettingsInt(Application.REMINDER_AM_COUNT, 2);
				}
				else {
					// The FB counter restarts at 4, so with an FB maximum of 5 the reminder comes
					// back on the second launch after this one.
					Application.getInstance().setSettingsInt(Application.REMINDER_FB_COUNT, 4);
				}
				dialog.dismiss();
			}
		});
    	builder.setNegativeButton(R.string.reminder_cancel_button_text, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		// The title and icon are set on the created dialog rather than on the builder.
		alert.setTitle(R.string.app_name);
		alert.setIcon(R.drawable.icon);
		alert.show();
    }

}
