package com.quatevia.callidspeaker.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Font and screen helpers shared by the screens.
 */
public class Utils {

	/**
	 * Gives a TextView (a Button is one) the app's heading typeface.
	 */
	public static void setFont(Context context, View view) {
		// Loads the font file from assets on every call, and the cast below throws if the view is
		// not a TextView.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans-Bold.ttf");
		((TextView) view).setTypeface(typeface);
	}

	/**
	 * The display width in pixels.
	 */
	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
