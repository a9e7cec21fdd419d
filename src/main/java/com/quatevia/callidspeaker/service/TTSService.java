/*
 * Announces an event from its start intent by speaking it and by showing its title, time and
 * description in a system overlay. handleCommand replaces the TextToSpeech engine, reads the three
 * extras, shows the overlay only when the shared overlayCount shows none is pending, and then sets
 * spokenText for the engine's onInit callback to speak. Tapping the overlay stops speech, resets
 * overlayCount and removes the view.
 */
package com.quatevia.callidspeaker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatevia.callidspeaker.R;
import com.quatevia.callidspeaker.utility.constant;

import java.util.Locale;

public class TTSService extends Service implements TextToSpeech.OnInitListener {

	private TextToSpeech mTts;
	/**
	 * Every command overwrites these. display copies the event fields into the views when the
	 * overlay is built, so a shown overlay keeps the first event's text while speech follows the
	 * newest event.
	 */
	private String spokenText = "", nameOfEvent = "", startDates = "",
			descriptions = "";
	private SharedPreferences pref;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent, startId);
		return START_NOT_STICKY;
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
		handleCommand(intent, startId);
	}

	public void handleCommand(Intent intent, int startId) {
		// Speech begins only in onInit, after spokenText has been set below. The engine of an
		// earlier event is released.
		if (mTts != null) {
			mTts.shutdown();
		}
		mTts = new TextToSpeech(this.getApplicationContext(), this);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		nameOfEvent = intent.getStringExtra(constant.NAME_OF_EVENT);
		startDates = intent.getStringExtra(constant.START_DATES);
		descriptions = intent.getStringExtra(constant.DESCRIPTIONS);
		
		// Only the first pending event shows the overlay
		constant.overlayCount = constant.overlayCount + 1;
		// Three events before any tap raise the count to 3. Only the first opens an overlay; the
		// other two are spoken but not shown. After a tap resets the count to 0, the next event
		// shows again.
		if (constant.overlayCount == 1) {
			display();
		}
		// IS_EVENT defaults to true. If it is false, nothing is spoken.
		spokenText = "";
		if (pref.getBoolean(constant.IS_EVENT, true)
				&& pref.getBoolean(constant.IS_EVENT_CONTENT, false)) {
			// With both switches on, the parts are joined by single spaces: "Meeting", "10:00" and
			// "Room 4" give "Meeting 10:00 Room 4". IS_EVENT_CONTENT defaults to false, so by
			// default only the name is spoken.
			spokenText = nameOfEvent + " " + startDates + " " + descriptions;
		} else if (pref.getBoolean(constant.IS_EVENT, true)) {
			spokenText = nameOfEvent;
		}
	}

	@Override
	public void onInit(int status) {
		// A failed init speaks nothing. The language result is ignored, and speakOut still runs.
		if (status == TextToSpeech.SUCCESS) {
			int result = mTts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Lanuage data is missing or the language is not supported.
			}
			speakOut();
		}
	}

	public void display() {
		final WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup mTopView = (ViewGroup) inflater.inflate(R.layout.event_reader, null);
		final LinearLayout linearLayout = mTopView.findViewById(R.id.ll);

		// Full-size window drawn above other apps that also receives outside-touch events.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);

		System.out.println("Event Reader");
		TextView tvEventTitle = mTopView.findViewById(R.id.tvEventTitle);
		TextView tvEventTime = mTopView.findViewById(R.id.tvEventTime);
		TextView tvEventDesc = mTopView.findViewById(R.id.tvEventDesc);

		tvEventTitle.setText("Event Title : " + nameOfEvent);

		tvEventTime.setText("Time : " + startDates);

		tvEventDesc.setText("Description : " + descriptions);

		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mTts != null) {
					mTts.stop();
				}

				// Resetting to 0 rather than decrementing clears every pending count at once, so
				// the next event opens a new overlay.
				constant.overlayCount = 0;
				wm.removeView(linearLayout);
			}
		});

		wm.addView(mTopView, params);
	}

	private void speakOut() {
		mTts.setPitch(constant.getPitch(this));
		mTts.setSpeechRate(constant.getSpeed(this));
		// QUEUE_FLUSH replaces anything still queued on this engine.
		mTts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null);
	}
}
