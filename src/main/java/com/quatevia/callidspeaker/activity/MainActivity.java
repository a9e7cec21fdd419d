/*
 * Shows four toggles whose checked states mirror boolean preferences that count as on when the key
 * is absent, and writes each click back to the default shared preferences. onCreate must fetch the
 * preferences and bind the views before anything reads them, which is why defaultSettings runs
 * last. Turning the battery toggle on or off also starts or stops BatterLevelService, and
 * defaultSettings starts that service on every creation while its flag is on. The right menu icon
 * opens SettingsActivity, first showing an interstitial if one has loaded, in which case the ad's
 * close callback opens the settings. The left icon opens a store search.
 */
package com.quatevia.callidspeaker.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.quatevia.callidspeaker.R;
import com.quatevia.callidspeaker.service.BatterLevelService;
import com.quatevia.callidspeaker.utility.constant;

/**
 * MainActivity lets the user switch the caller, SMS, event and battery
 * announcements on and off
 */
public class MainActivity extends Activity implements View.OnClickListener {

	BroadcastReceiver receiver;

	private ImageView ivMenuLeft, ivMenuRight;

	private SharedPreferences pref;

	ToggleButton tbCallerOnOff,tbSMSOnOff,tbEventOnOff,tbBatteryOnOff;

	/**
	 * Remembers which click is waiting on the interstitial, so onAdClosed knows what to open next;
	 * it stays 0 until the right menu icon is clicked.
	 */
	private int id; // Interstitial OnClick

	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		loadAd();
		bindView();
		// Must run before addListener and defaultSettings, since every click handler and the
		// initial sync read pref.
		init();
		addListener();
		defaultSettings();
	}

	/**
	 * Bind UI View
	 */
	private void bindView() {

		ivMenuLeft = findViewById(R.id.ivMenuLeft);
		ivMenuRight = findViewById(R.id.ivMenuRight);
		tbCallerOnOff = findViewById(R.id.tbCallerOnOff);
		tbSMSOnOff = findViewById(R.id.tbSMSOnOff);
		tbEventOnOff = findViewById(R.id.tbEventOnOff);
		tbBatteryOnOff = findViewById(R.id.tbBatteryOnOff);
	}

	/**
	 * Adding Click listener
	 */
	private void addListener() {
		tbCallerOnOff.setOnClickListener(this);
		tbSMSOnOff.setOnClickListener(this);
		tbEventOnOff.setOnClickListener(this);
		tbBatteryOnOff.setOnClickListener(this);
		ivMenuRight.setOnClickListener(this);
		ivMenuLeft.setOnClickListener(this);
	}

	private void init() {
		pref = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * OnClick handler
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ivMenuLeft:
			loadMenu();
			break;

		case R.id.ivMenuRight:
			// Recorded before show so the close callback can open settings afterwards; with no
			// loaded ad, settings open at once instead.
			id = R.id.ivMenuRight;
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadSetting();
			break;

		case R.id.tbCallerOnOff:
			callerClicked();
			break;

		case R.id.tbSMSOnOff:
			smsClicked();
			break;
		case R.id.tbEventOnOff:
			eventClicked();
			break;
			
		case R.id.tbBatteryOnOff:
			batteryClicked();
			break;
		}
	}

	/**
	 * Goto publisher's apps list
	 */
	private void loadMenu() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=pub:Example Apps"));
		// Without a store app nothing opens.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goto Setting activity
	 */
	private void loadSetting() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Loads the native banner ad and the interstitial ad
	 */
	private void loadAd() {

		// Any failure during ad setup is printed and swallowed so the screen still opens; if the
		// interstitial was never built it stays null, which onClick checks for.
		try {
			NativeExpressAdView nAd = findViewById(R.id.adViewN);
			nAd.loadAd(new AdRequest.Builder().build());

			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admob_inter));

			// Begin loading your interstitial.
			interstitial.loadAd(new AdRequest.Builder().build());
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Only the right menu icon continues after the ad closes; closing it with any
					// other id does nothing.
					switch (id) {
					case R.id.ivMenuRight:
						loadSetting();
						break;
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flips the stored caller flag; an absent key reads as true, so the first click stores false.
	 * The toggle is set explicitly to the new value so the view and the preference stay in step,
	 * and commit writes synchronously.
	 */
	private void callerClicked() {

		SharedPreferences.Editor editor = pref.edit();
		
		if (pref.getBoolean(constant.IS_CALLER, true)) {

			tbCallerOnOff.setChecked(false);
			
			editor.putBoolean(constant.IS_CALLER, false);
			editor.commit();
		} else {

			tbCallerOnOff.setChecked(true);
			editor.putBoolean(constant.IS_CALLER, true);
			editor.commit();
		}
	}

	/**
	 * Same flip as callerClicked, applied to the SMS flag and its toggle.
	 */
	private void smsClicked() {

		SharedPreferences.Editor editor = pref.edit();

		if (pref.getBoolean(constant.IS_SMS, true)) {

			tbSMSOnOff.setChecked(false);
			editor.putBoolean(constant.IS_SMS, false);
			editor.commit();
		} else {
			tbSMSOnOff.setChecked(true);
			editor.putBoolean(constant.IS_SMS, true);
			editor.commit();
		}
	}

	/**
	 * Same flip as callerClicked, applied to the event flag and its toggle.
	 */
	private void eventClicked() {

		SharedPreferences.Editor editor = pref.edit();

		if (pref.getBoolean(constant.IS_EVENT, true)) {

			tbEventOnOff.setChecked(false);
			editor.putBoolean(constant.IS_EVENT, false);
			editor.commit();
		} else {
			tbEventOnOff.setChecked(true);
			editor.putBoolean(constant.IS_EVENT, true);
			editor.commit();
		}
	}
	
	
	/**
	 * Besides flipping the flag, this keeps the service in line with it: switching off stops
	 * BatterLevelService and switching on starts it.
	 */
	private void batteryClicked() {

		SharedPreferences.Editor editor = pref.edit();

		if (pref.getBoolean(constant.IS_BATTERY, true)) {

			tbBatteryOnOff.setChecked(false);
			editor.putBoolean(constant.IS_BATTERY, false);
			editor.commit();
			this.stopService(new Intent(this, BatterLevelService.class));
		} else {
			tbBatteryOnOff.setChecked(true);
			startService(new Intent(this, BatterLevelService.class));
			editor.putBoolean(constant.IS_BATTERY, true);
			editor.commit();
		}
	}

	/**
	 * Syncs each toggle with its preference, counting a missing key as on. Because this runs on
	 * every onCreate, a start request for BatterLevelService is sent again each time the activity
	 * is created while the battery flag is on.
	 */
	private void defaultSettings() {

		if (pref.getBoolean(constant.IS_CALLER, true)) {
			tbCallerOnOff.setChecked(true);
		} else {
			tbCallerOnOff.setChecked(false);
		}

		if (pref.getBoolean(constant.IS_SMS, true)) {
			tbSMSOnOff.setChecked(true);
		} else {
			tbSMSOnOff.setChecked(false);
		}

		if (pref.getBoolean(constant.IS_EVENT, true)) {
			tbEventOnOff.setChecked(true);
		} else {
			tbEventOnOff.setChecked(false);
		}
		
		if (pref.getBoolean(constant.IS_BATTERY, true)) {
			tbBatteryOnOff.setChecked(true);
			startService(new Intent(this, BatterLevelService.class));
		} else {
			tbBatteryOnOff.setChecked(false);
		}
	}
}
