/*
 * Screen that repeatedly speaks the text passed in its intent, with optional tap-to-silence and
 * shake-to-silence. onCreate creates the speech engine, and its onInit callback launches a
 * background thread that speaks the text every two seconds until onDestroy sets is_destroy. When
 * its preference is on, a system alert overlay silences the ringer on tap. When the shake
 * preference is on, accelerometer readings silence the ringer on a strong enough shake, and
 * onPause and onResume unregister and re-register that listener. onDestroy sets the ring stream to
 * half its maximum, restores the saved ringer mode if the ringer was silenced, removes the overlay
 * and shuts down the engine.
 */
package com.quatevia.callidspeaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.quatevia.callidspeaker.R;
import com.quatevia.callidspeaker.utility.constant;

import java.util.Locale;

public class call extends Activity implements TextToSpeech.OnInitListener,SensorListener {

	private InterstitialAd interstitial;

	private WindowManager wm;

	private SharedPreferences pref;

	private TextToSpeech mTts = null;

	/**
	 * Text read on each pass of the speech loop, taken from the MESSAGE extra; getStringExtra
	 * gives null when that extra is absent.
	 */
	private String spokenText = "";

	private boolean isRinging = true;

	/**
	 * volatile because the speech thread polls it while the UI thread sets it.
	 */
	private volatile boolean is_destroy = false;

	/** The ringer mode when the screen opened, given back when a tap or a shake silenced it. */
	private int ringerMode;

	private SensorManager sensorMgr;

	/**
	 * Previous accelerometer reading; it is compared with the next one to measure a shake.
	 */
	private float last_x;

	private float last_y;

	private float last_z;

	/**
	 * Time of the last processed reading in ms; with -1 the first interval spans the whole clock,
	 * so the first speed is close to zero.
	 */
	private long lastUpdate = -1;

	private float x, y, z;

	/**
	 * Smallest speed, in the units onSensorChanged computes, that counts as a shake.
	 */
	private static final int SHAKE_THRESHOLD = 800;

	private int streamVolume = 0;

	/**
	 * Clickable root of the overlay; the tap, shake and destroy paths all remove it from the
	 * window manager.
	 */
	private static LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call);

		loadAd();
		mTts = new TextToSpeech(getApplicationContext(), this);

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		Intent intent = getIntent();

		spokenText = intent.getStringExtra(constant.MESSAGE);

		// An intent with IS_Destory set finishes the screen, yet the rest of onCreate still runs
		// before the activity goes away.
		is_destroy = intent.getBooleanExtra("IS_Destory", false);

		if (is_destroy) {
			finish();
		}

		if (pref.getBoolean(constant.IS_TAPE_TO_SILENT, false)) {
			display();
		}

		// Saved before any tap or shake can silence the ringer, so onDestroy can restore it.
		ringerMode = ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode();

		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);

		if (pref.getBoolean(constant.IS_SHAKE_TO_SILENT, false)) {

			// registerListener returns false when the device has no accelerometer.
			boolean accelSupported = sensorMgr.registerListener(this,
					SensorManager.SENSOR_ACCELEROMETER,
					SensorManager.SENSOR_DELAY_GAME);

			if (!accelSupported) {
				// no accelerometer on this device
				sensorMgr.unregisterListener(this,
						SensorManager.SENSOR_ACCELEROMETER);
			}
		}

	}

	/**
	 * Loads the native banner ad and the interstitial ad
	 */
	private void loadAd() {

		NativeExpressAdView nAd = findViewById(R.id.adViewN);
		nAd.loadAd(new AdRequest.Builder().build());

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		// Begin loading your interstitial.
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * This method for display tape to silent option
	 */
	public void display() {

		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		ViewGroup mTopView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.call_display_screen, null);

		linearLayout = mTopView.findViewById(R.id.ll);

		// A system alert window drawn over other apps, translucent and told about touches outside
		// its bounds.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT // Transparent
		);

		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				System.out.println("pref.getBoolean(constant.IS_TAPE_TO_SILENT, false) :: "+pref.getBoolean(constant.IS_TAPE_TO_SILENT, false));
				// Checked again at tap time, so if the option is off by then the tap only
				// dismisses the overlay.
				if (pref.getBoolean(constant.IS_TAPE_TO_SILENT, false)) {
					AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}

				wm.removeView(linearLayout);
			}
		});

		wm.addView(mTopView, params);

	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {

		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			long curTime = System.currentTimeMillis();

			// only allow one update every 100ms.
			if ((curTime - lastUpdate) > 100) {
				// Speed is the change in the sum of the three axes per ms, times 10000: a change
				// of 10 over 101 ms gives about 990, above 800, while a change of 2 gives about
				// 198.
				long diffTime = (curTime - lastUpdate);
				lastUpdate = curTime;

				x = values[SensorManager.DATA_X];
				y = values[SensorManager.DATA_Y];
				z = values[SensorManager.DATA_Z];

				float speed = Math.abs(x + y + z - last_x - last_y - last_z)
						/ diffTime * 10000;

				if (speed > SHAKE_THRESHOLD) {
					
					AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

					// The overlay exists only when the tap option is on, because only then did
					// onCreate call display.
					if (pref.getBoolean(constant.IS_TAPE_TO_SILENT, false)) {
						if (linearLayout.isShown()) {

							wm.removeView(linearLayout);
						}
					}

				}

				// Stored only for processed readings, so the next comparison covers the same
				// interval as diffTime.
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}

	}

	/** Loading Resource related to Speechview setting */
	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {

			// A missing or unsupported US voice is only logged; the loop starts anyway.
			int result = mTts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {

				System.out.println("This Language is not supported");

			}
			
			// The loop runs on its own thread because it sleeps between passes.
			new Thread(new Runnable() {

				public void run() {

					while (!is_destroy) {

						System.out.println("isRinging");

						try {

							speakOut();

							Thread.sleep(2000);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(this,
					SensorManager.SENSOR_ACCELEROMETER);
			// Set to null so onDestroy does not unregister a second time; onResume registers again.
			sensorMgr = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only after onPause: onCreate has registered already.
		if (sensorMgr == null && pref.getBoolean(constant.IS_SHAKE_TO_SILENT, false)) {
			sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** Speaking out method for speechview */
	private void speakOut() {

		// Pitch and speed are read before each utterance, so changed settings apply on the next
		// two-second pass, and QUEUE_FLUSH drops any utterance still playing.
		mTts.setPitch(constant.getPitch(this));
		mTts.setSpeechRate(constant.getSpeed(this));

		mTts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null);
	}

	/** Releases the overlay, speech engine and sensor listener */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Ends the speech loop started in onInit.
		is_destroy = true;
		// Reset the ring volume to half of its maximum
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// For example, a maximum of 7 gives (int) 3.5 = 3.
		int minRingVolume = (int) (0.5f * mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_RING));

		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, minRingVolume,
				0);
		// Only a silent ringer is switched back, to the mode saved in onCreate.
		if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
			mAudioManager.setRingerMode(ringerMode);

		if (pref.getBoolean(constant.IS_TAPE_TO_SILENT, false)) {
			if (linearLayout.isShown()) {

				wm.removeView(linearLayout);
			}
		}

		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		
		
		// sensorMgr is null after onPause, so this unregisters only when the listener is still
		// registered.
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(this,
					SensorManager.SENSOR_ACCELEROMETER);
			sensorMgr = null;
		}

	}

	
	
	/**
	 * These key handlers only log the event action and then use the default handling.
	 */
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		System.out.println("onKeyMultiple :: "+event.getAction());
		return super.onKeyMultiple(keyCode, repeatCount, event);

	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keyCode :: "+event.getAction());
		return super.onKeyDown(keyCode, event);

	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		System.out.println("onKeyUp :: "+event.getAction());
		return super.onKeyUp(keyCode, event);

	
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		System.out.println("onKeyLongPress :: "+event.getAction());
		return super.onKeyLongPress(keyCode, event);

	}
	
}
