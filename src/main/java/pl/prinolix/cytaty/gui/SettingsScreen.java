/*
 * Shows a single settings panel selected in onCreate and wires only that panel's buttons, plus the
 * header controls shared by every layout and an ad. onClick dispatches by comparing the clicked
 * view with stored fields; fields of panels not shown stay null and never match a real view.
 * Facebook actions create a FacebookConnector on demand, and its messages return through fbHandler
 * as toasts. The widget panel edits a refresh interval in minutes with a seek bar, saves it
 * through Application and schedules an immediate widget refresh broadcast through AlarmManager.
 */
package pl.prinolix.cytaty.gui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import pl.prinolix.cytaty.AdsManager;
import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.FacebookConnector;
import pl.prinolix.cytaty.R;
import pl.prinolix.cytaty.Utils;
import pl.prinolix.cytaty.WidgetProvider;

/**
 * Shows one of four panels chosen by the SETTINGS_TYPE extra; a missing extra falls back to SETTINGS_FB,
 * the Facebook panel. Only the chosen panel's controls are looked up, and the rest stay null.
 */
public class SettingsScreen extends Activity implements OnClickListener, OnSeekBarChangeListener {

	/**
	 * Intent extra key; its int value is one of the four constants below.
	 */
	public static final String SETTINGS_TYPE = "settings_type";
	public static final int SETTINGS_FB = 1;	
	public static final int SETTINGS_INFO = 2;	
	public static final int SETTINGS_FRIENDS = 3;
	public static final int SETTINGS_WIDGET = 4;
	
	// controls
	private ImageButton navLeftButton;
	private ImageButton navRightButton;
	private LinearLayout goToMainButton;

	private Button fbLikeButton;
	private Button fbLogoutButton;
	private FacebookConnector fbConnector;
	private Handler fbHandler;

	private Button infoLikeButton;
	
	private Button friendsFb;
	private Button friendsSms;
	private Button friendsEmail;

	private Button saveButton;
	private TextView widgetRefreshTimeText;
	private SeekBar widgetRefreshTimeSeek;
	
	private int minWidgetRefreshTime = 1;
	/**
	 * Upper end of the seek bar in minutes, so the range is 0 to 360, which is six hours.
	 */
	private int maxWidgetRefreshTime = 360;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// get type of the settings
		int settingsType = this.getIntent().getIntExtra(SETTINGS_TYPE, SETTINGS_FB);
		// handle with messages
        this.fbHandler = new Handler() {
        	public void handleMessage(Message msg) {
        		showMessage(msg.getData().getString(FacebookConnector.MESSAGE_KEY));
        	}
        };		
		// display proper content
		if(settingsType == SETTINGS_FB) {
			this.setContentView(Application.getInstance().getLayout(R.layout.settings_fb));
			// instance and add on click listener to like button
			this.fbLikeButton = (Button) this.findViewById(R.id.settingsFbLikeButton);
			this.fbLikeButton.setOnClickListener(this);
			// instance and add on click listener to logout button
			this.fbLogoutButton = (Button) this.findViewById(R.id.settingsFbLogoutButton);
			this.fbLogoutButton.setOnClickListener(this);
		}
		else if(settingsType == SETTINGS_INFO) {
			this.setContentView(Application.getInstance().getLayout(R.layout.settings_info));
			// instance and add on click listener to like button
			this.infoLikeButton = (Button) this.findViewById(R.id.settingsInfoLikeButton);
			this.infoLikeButton.setOnClickListener(this);
		}
		else if (settingsType == SETTINGS_FRIENDS) {
			this.setContentView(Application.getInstance().getLayout(R.layout.settings_friends));
			// instance and add on click listener, on facebook friends button
			this.friendsFb = (Button) this.findViewById(R.id.settingsFriendsFbButton);
			this.friendsFb.setOnClickListener(this);
			// instance and add on click listener, on email friends button
			this.friendsEmail = (Button) this.findViewById(R.id.settingsFriendsEmailButton);
			this.friendsEmail.setOnClickListener(this);
			// instance and add on click listener, on sms friends button
			this.friendsSms = (Button) this.findViewById(R.id.settingsFriendsSmsButton);
			this.friendsSms.setOnClickListener(this);
		}
		else if (settingsType == SETTINGS_WIDGET) {
			this.setContentView(Application.getInstance().getLayout(R.layout.settings_widget));
			// get last refresh time in minutes
			int widgetRefreshTime = (int) (Application.getInstance().getSettings().getLong(Application.WIDGET_REFRESH_TIME, 0) / (1000 * 60));
			// instance and add on click listener, on save button
			this.saveButton = (Button) this.findViewById(R.id.widgetConfigurationSave);
			this.saveButton.setOnClickListener(this);
			// text time info
			this.widgetRefreshTimeText = (TextView) this.findViewById(R.id.widgetRefreshTimeText);
			// With 90 minutes, formatTime yields "1 g. 30 min".
			this.widgetRefreshTimeText.setText(this.formatTime(widgetRefreshTime));
			// instance, set max and add change listener
			this.widgetRefreshTimeSeek = (SeekBar) this.findViewById(R.id.widgetConfigurationChooseTime);
			this.widgetRefreshTimeSeek.setMax(this.maxWidgetRefreshTime);
			// setMax runs before setProgress so that a stored value above the default maximum of
			// 100 is not clamped.
			this.widgetRefreshTimeSeek.setProgress(widgetRefreshTime);
			// The listener is attached last, so the initial setProgress does not trigger
			// onProgressChanged; the label was already set directly above.
			this.widgetRefreshTimeSeek.setOnSeekBarChangeListener(this);
		}
		// hide search button
		Button searchButton = (Button) this.findViewById(R.id.searchButton);
		// These header views are looked up whatever the panel type, so every panel layout must
		// contain searchButton, searchEditText, both navigation buttons, linearLayoutTopLogo,
		// titleTextView and adLayout.
		searchButton.setVisibility(View.INVISIBLE);
		EditText searchEdit = (EditText) this.findViewById(R.id.searchEditText);
		searchEdit.setVisibility(View.INVISIBLE);
		// instance and set listener for navigation
		this.navLeftButton = (ImageButton) this.findViewById(R.id.navigationButtonLeft);
		this.navLeftButton.setOnClickListener(this);
		this.navRightButton = (ImageButton) this.findViewById(R.id.navigationButtonRight);
		this.navRightButton.setOnClickListener(this);
		this.goToMainButton = (LinearLayout) this.findViewById(R.id.linearLayoutTopLogo);
		this.goToMainButton.setOnClickListener(this);
		// set title
		TextView titleText = (TextView) this.findViewById(R.id.titleTextView);
		// The header title is cleared with the empty string resource.
		titleText.setText(R.string.empty);
		// advertisement
		LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.adLayout);
		AdsManager adsManager = new AdsManager(this, adLayout);
		adsManager.startAd();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// flurry page view
		FlurryAgent.onPageView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void loadAd() {
		
	}

	public void onClick(View v) {
		if(v == this.navRightButton || v == this.navLeftButton) {
			// Both arrows only close this screen and return to the previous activity.
			this.finish();
		}
		else if(v == this.goToMainButton) {
			// Page 1 is the page MainScreen opens on when no start citation is given.
			Application.getInstance().getMainPager().setCurrentItem(1);
			this.finish();
		}
		else if(v == this.fbLikeButton) {
	        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_fb_fanpage)));
	        startActivity(page);			
		}
		else if(v == this.fbLogoutButton) {
			// A new connector is created for each click and reports through fbHandler.
			this.fbConnector = new FacebookConnector(this, this.fbHandler);
			this.fbConnector.logout();
		}
		else if(v == this.infoLikeButton) {
	        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_info_fanpage)));
	        startActivity(page);			
		}
		else if(v == this.friendsSms) {
			Utils.sendSms(this, getString(R.string.friends_sms_text));
		}
		else if(v == this.friendsEmail) {
			Utils.sendEmail(this, getString(R.string.friends_email_fb_text), getString(R.string.friends_email_subject), new String[] {});
		}
		else if(v == this.friendsFb) {
			this.fbConnector = new FacebookConnector(this, this.fbHandler);
			// The same friends_email_fb_text resource serves as the e-mail body and the wall post.
			this.fbConnector.postMessageOnWall(getString(R.string.friends_email_fb_text));
		}
		else if(v == this.saveButton){
			// keep progress
			Application.getInstance().setWidgetRefreshTime(this.widgetRefreshTimeSeek.getProgress());
			// refresh widget now
			Intent intent = new Intent(this, WidgetProvider.class);
            intent.setAction(WidgetProvider.ACTION_WIDGET_REFRESH);
            // Request code 0 with no flags returns the existing matching PendingIntent if there is
            // one, so repeated saves target the same broadcast.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
            // An RTC_WAKEUP alarm at the current time fires at once and wakes the device if
            // needed.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
            // finish
			this.finish();
		}
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for every change, so the label tracks the thumb while dragging.
		this.widgetRefreshTimeText.setText(this.formatTime(progress));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void showMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
	}
	
	/**
	 * Splits minutes into hours and remainder; 135 gives hours 2 and minutes 15, producing "2 g.
	 * 15 min".
	 */
	private String formatTime(int totalMinutes) {
		int minutes = totalMinutes % 60;
		int hours = totalMinutes / 60;
		return new StringBuilder().append(hours).append(" g. ").append(minutes).append(" min").toString();
	}
	
}
