package com.quatevia.callidspeaker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatevia.callidspeaker.R;
import com.quatevia.callidspeaker.utility.constant;

import java.util.Locale;

/**
 * Speaks a battery message and shows it in a system overlay until the user taps it.
 */
public class TTSBattery extends Service implements OnInitListener {

	private TextToSpeech mTts;

	private String spokenText = "";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("onCreate");
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("onStart");
		handleCommand(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent, startId);
		// Not restarted after being killed, since a lost battery message is not worth replaying.
		return START_NOT_STICKY;
	}

	/**
	 * Handles starting the service.
	 * 
	 * @param intent
	 * @param startId
	 */
	public void handleCommand(Intent intent, int startId) {

		// A new engine is created per command, and the earlier one is released; speech happens in
		// onInit once it is ready.
		if (mTts != null) {
			mTts.shutdown();
		}
		mTts = new TextToSpeech(getApplicationContext(), this);

		spokenText = intent.getStringExtra(constant.MESSAGE);
		// The shared counter keeps only one overlay on screen; later messages are spoken but not
		// displayed until a tap resets it to 0.
		constant.overlayCount++;
		if (constant.overlayCount == 1)
			display(spokenText);

	}

	// Implements TextToSpeech.OnInitListener.
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS) {
			// Set preferred language to US english.
			// Note that a language may not be available, and the result will
			// indicate this.
			int result = mTts.setLanguage(Locale.US);
			// Speech still goes ahead when US English is unavailable.
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Language data is missing or the language is not supported.

			}
			speakOut();
		}
	}

	public void display(String str) {
		final WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final ViewGroup mTopView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.battery_reader,
				null);
		final LinearLayout linearLayout = mTopView.findViewById(R.id.ll);
		TextView tvBatteryReader = mTopView.findViewById(R.id.tvBatteryReader);
		tvBatteryReader.setText(str);

		// A system alert window needs overlay permission so it can appear over other apps.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mTts != null)
					mTts.stop();
				// Resetting the counter lets the next battery message show a new overlay.
				constant.overlayCount = 0;
				wm.removeView(linearLayout);
			}
		});
		wm.addView(mTopView, params);

	}

	private void speakOut() {
		mTts.setPitch(constant.getPitch(this));
		mTts.setSpeechRate(constant.getSpeed(this));
		mTts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null);
	}
}
