package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner, which no registry serves: a blank view, as there is no
 * ad network.
 */
public class NativeExpressAdView extends View {

	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Checks no ad size or unit ID.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
