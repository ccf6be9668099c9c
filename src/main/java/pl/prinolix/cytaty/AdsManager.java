/*
 * Adds banner ad views to a LinearLayout supplied by the calling activity. startAd adds an AdWhirl
 * layout, registering this object as its callback target, while showMobliviAds adds an
 * AdServerView that fills the width and wraps its height. Both append to the same base layout, so
 * calling both stacks two ad views.
 */
package pl.prinolix.cytaty;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adserver.adview.AdServerView;
import com.adwhirl.AdWhirlLayout;

public class AdsManager implements AdWhirlLayout.AdWhirlInterface {
	private static final String TAG = AdsManager.class.getSimpleName();
	private LinearLayout baseLayout;
	private Activity act;
	
	public AdsManager(Activity act, LinearLayout baseLayout) {
		this.baseLayout = baseLayout;
		this.act = act;
	}
	
	public void startAd() {
		Log.d(TAG, "startAd");
		
		// Ads are toggled by a string resource, and only the exact value "1" enables them; any
		// other value skips the ad entirely.
		if (act.getString(R.string.ADS_ON).equals("1") ) {
			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(act, act.getString(R.string.ADWHIRL_APP_ID));
			// AdWhirl reports back through adWhirlGeneric, which here only logs.
			adWhirlLayout.setAdWhirlInterface(this);

			// Created but never applied; the ad view is added with default params
			RelativeLayout.LayoutParams paramsAdWhirl = new RelativeLayout.LayoutParams(320, 50);
			baseLayout.addView(adWhirlLayout);
		}
	}

	@Override
	public void adWhirlGeneric() {
		Log.d(TAG, "adWhirlGeneric");

	}
	
	public void showMobliviAds() {
		Log.d(TAG, "showMobliviAds");
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		AdServerView adserverView = new AdServerView(act, 19125, 85825);
		adserverView.setLayoutParams(params);
		adserverView.setBackgroundColor(Color.TRANSPARENT);
		adserverView.setContentAlignment(true);
		baseLayout.addView(adserverView);
	}
}
