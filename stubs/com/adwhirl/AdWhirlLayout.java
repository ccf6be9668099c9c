package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the AdWhirl ad service: a plain empty view that takes what the code sets.
 */
public class AdWhirlLayout extends RelativeLayout {

	/**
	 * Called back by the ad service.
	 */
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	private AdWhirlInterface adWhirlInterface;

	/**
	 * The key is ignored and no ad is fetched, unlike the AdWhirl library.
	 */
	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		this.adWhirlInterface = adWhirlInterface;
	}
}
