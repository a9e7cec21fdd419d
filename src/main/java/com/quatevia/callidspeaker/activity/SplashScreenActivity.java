/*
 * Start screen with buttons to start the app, open the privacy policy and search the store, plus
 * three app images. Start leads to MainActivity, first showing an interstitial when one has
 * loaded; id tells the ad's close callback to continue there. Each app image's tag is read as the
 * store details id when it is clicked.
 */
package com.quatevia.callidspeaker.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.quatevia.callidspeaker.R;
import com.quatevia.callidspeaker.utility.Utils;

/**
 * SplashScreenActivity it will be displayed at the time of app start
 * 
 * SplashScreenActivity it give see My More Apps, Start App
 * 
 */
public class SplashScreenActivity extends Activity implements View.OnClickListener {

	/**
	 * Tag of the most recently clicked app image, set in onClick just before loadGet reads it.
	 */
	private String tag;
	
	private InterstitialAd interstitial;

	/**
	 * Records which click is waiting on the interstitial; 0 until Start is clicked.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		Utils.setFont(this,findViewById(R.id.tvHeaderTitle));
		Utils.setFont(this,findViewById(R.id.btnStart));
		loadAd();
		addListener();
	}

	/**
	 * Adding Click Listener
	 */
	private void addListener() {
		findViewById(R.id.btnStart).setOnClickListener(this);
		findViewById(R.id.btnPolicy).setOnClickListener(this);
		findViewById(R.id.btnMore).setOnClickListener(this);
		findViewById(R.id.imgApp1).setOnClickListener(this);
		findViewById(R.id.imgApp2).setOnClickListener(this);
		findViewById(R.id.imgApp3).setOnClickListener(this);
	}

	/**
	 * Loads the native banner ad and the interstitial ad
	 */
	public void loadAd() {

		NativeExpressAdView nAd = findViewById(R.id.adViewN);
		nAd.loadAd(new AdRequest.Builder().build());
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		// Begin loading your interstitial.
		interstitial.loadAd(new AdRequest.Builder().build());
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Only a pending Start continues to MainActivity once the ad closes.
				switch (id) {
				case R.id.btnStart:
					loadStart();
					break;
				}
			}
		});
	}

	private void loadPrivacy() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri
				.parse("https://docs.example/privacy-policy"));
		startActivity(intent);
	}

	/**
	 * OnClick handler 
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnStart:
			// Set before show so the close callback knows to open MainActivity; with no loaded ad
			// it opens at once.
			id = R.id.btnStart;
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadStart();
			break;

		case R.id.btnMore:
			loadGetMore();
			break;

		case R.id.btnPolicy:
			loadPrivacy();
			break;

		// The three app images land here, since they are the only other views given this listener;
		// each tag must be a String or the cast throws.
		default:
			tag = (String) v.getTag();
			loadGet();
			break;
		}

	}

	private void loadGet() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A null tag is concatenated as the text "null".
		intent.setData(Uri.parse("market://details?id=" + tag));
		// Without a store app nothing opens.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void loadGetMore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=pub:Example Apps"));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void loadStart() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

}
