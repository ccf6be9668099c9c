/*
 * Configuration screen shown when a home-screen widget is added: the user picks a refresh interval
 * from a spinner. Creation first reports cancellation and reads the widget id from the launching
 * intent, closing at once if none was given. Saving writes the chosen interval in milliseconds to
 * the shared settings and returns the same widget id with an OK result.
 */
package pl.prinolix.cytaty.gui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;

import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.R;

public class WidgetConfiguration extends Activity implements View.OnClickListener {

	private Button saveButton;
	private Spinner timeSpinner;
	/**
	 * Spinner labels; each entry pairs by index with timeValuesArray, so the two arrays must keep
	 * the same length and order.
	 */
	public static final String[] timeNameArray = {
		"5 minut", "10 minut", "30 minut", "60 minut", "120 minut", "6 godzin", "12 godzin"		
	};
	/**
	 * Intervals in milliseconds, e.g. index 2 gives 1800000 = 30 × 60 × 1000, matching the "30
	 * minut" label.
	 */
	public static final long[] timeValuesArray = {
		300000, 600000, 1800000, 3600000, 7200000, 21600000, 43200000		
	};
	int myWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that leaving by back or by the early finish below reports a cancel and the
		// widget host drops the new widget.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_configuration);
		saveButton = (Button) findViewById(R.id.widgetConfigurationSave);
		saveButton.setOnClickListener(this);					
		timeSpinner = (Spinner) findViewById(R.id.widgetConfigurationChooseTime);
    	ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, timeNameArray);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	timeSpinner.setAdapter(adapter);
    	timeSpinner.setSelection(0);
    	// get data from intent
    	Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            myWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                AppWidgetManager.INVALID_APPWIDGET_ID);
        }
     // Finish activity if no valid id is passed in intent
        if (myWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
	}
	
	@Override
    protected void onStart() {
	   super.onStart();	   
	   FlurryAgent.onPageView();
    }
	
	public void onClick(View view) {
		if ( view == saveButton ) {
			// The position indexes both arrays; for example, position 3 stores 3600000, which is
			// one hour.
			int pos = timeSpinner.getSelectedItemPosition();
			if ( pos != AdapterView.INVALID_POSITION ) {
				SharedPreferences.Editor settings = getSharedPreferences(Application.SETTINGS_NAME, MODE_PRIVATE).edit();
				// A single settings key shared by the application, so it holds one interval
				// whatever widget id is being configured.
				settings.putLong(Application.WIDGET_REFRESH_TIME, timeValuesArray[pos]);
				// commit writes synchronously, so the interval is saved before the OK result is
				// sent.
				settings.commit();
				// Make sure we pass back the original appWidgetId
	            Intent resultValue = new Intent();
	            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, myWidgetId);
	            setResult(RESULT_OK, resultValue);
	            finish();
			}
		}
	}
}
