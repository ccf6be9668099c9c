package com.adserver.adview;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Moblivi ad server's view: a plain empty view that takes what the code sets.
 */
public class AdServerView extends View {
	private boolean contentAlignment;

	/**
	 * Site and zone are ignored and no ad is shown.
	 */
	public AdServerView(Context context, int site, int zone) {
		super(context);
	}

	public void setContentAlignment(boolean contentAlignment) {
		this.contentAlignment = contentAlignment;
	}
}
