/*
 * Lets the user pick one of three display templates by tapping its button, with the currently
 * stored template drawn in its highlighted "hover" background. Creating the screen reads the saved
 * template index from the application settings and starts an ad in the ad area. A tap stores the
 * new choice through the application singleton, asks it to refresh the main pager, and closes the
 * screen.
 */
package pl.prinolix.cytaty.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import pl.prinolix.cytaty.AdsManager;
import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.R;

public class TemplateChangeScreen extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Application.getInstance().getLayout(R.layout.template_change));
		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.title_template_change);
		Button searchButton = (Button)findViewById(R.id.searchButton);
		// The shared layout carries a search bar that has no use on this screen, so it is hidden
		// while still taking up its space.
		searchButton.setVisibility(View.INVISIBLE);
		EditText searchEditText = (EditText)findViewById(R.id.searchEditText);
		searchEditText.setVisibility(View.INVISIBLE);
		Button buttonTemplate0 = (Button)findViewById(R.id.buttonTemplate0);
		buttonTemplate0.setOnClickListener(this);
		Button buttonTemplate1 = (Button)findViewById(R.id.buttonTemplate1);
		buttonTemplate1.setOnClickListener(this);
		Button buttonTemplate2 = (Button)findViewById(R.id.buttonTemplate2);
		buttonTemplate2.setOnClickListener(this);
		// Index 0, 1 and 2 map to the first, second and third button. Any other stored value
		// matches no case, so all three keep the backgrounds from the layout.
		switch(Application.getInstance().getSettings().getInt(Application.CURRENT_TEMPLATE, 0)) {
			case 0:
				buttonTemplate0.setBackgroundResource(R.drawable.temp3_hover);
				buttonTemplate1.setBackgroundResource(R.drawable.temp2);
				buttonTemplate2.setBackgroundResource(R.drawable.temp4);
			break;
			case 1:
				buttonTemplate0.setBackgroundResource(R.drawable.temp3);
				buttonTemplate1.setBackgroundResource(R.drawable.temp2_hover);
				buttonTemplate2.setBackgroundResource(R.drawable.temp4);
			break;
			case 2:
				buttonTemplate0.setBackgroundResource(R.drawable.temp3);
				buttonTemplate1.setBackgroundResource(R.drawable.temp2);
				buttonTemplate2.setBackgroundResource(R.drawable.temp4_hover);
			break;
		}
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.adLayout);
    	AdsManager adsManager = new AdsManager(this, adLayout);
    	adsManager.startAd();
	}

	@Override
    protected void onStart() {
	   super.onStart();	   
	   FlurryAgent.onPageView();
    }  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void loadAd() {
    	
    }

	@Override
	public void onClick(View v) {
		// Only the three template buttons have this listener, so one case always replaces the -1.
		int selectedTemplate = -1;
		switch(v.getId()) {
		case R.id.buttonTemplate0: 
			selectedTemplate = 0;
			break;
		case R.id.buttonTemplate1: 
			selectedTemplate = 1;
			break;
		case R.id.buttonTemplate2: 
			selectedTemplate = 2;
			break;
		}
		// The template is stored before the pager refresh and before finish, so the main screen is
		// refreshed after the choice has been saved.
		Application.getInstance().setCurrentTemplate(selectedTemplate);
		Application.getInstance().refreshMainPagerAdapter();
		finish();
	} 
}
