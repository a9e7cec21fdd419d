/*
 * Announces an incoming caller repeatedly and lets the user silence the ringer. Each start command
 * replaces the speech engine, stores the message and the current ringer mode, and may show a tap
 * overlay and register for accelerometer readings, depending on preferences. When the engine
 * reports ready, onInit starts a thread that speaks the message every two seconds while isRinging
 * is true. A tap on the overlay or a strong enough shake sets the ringer to silent. onDestroy, run
 * when the call is answered or ends, clears isRinging and restores the ring settings. It also
 * removes the overlay and releases the engine and the sensor.
 */
package com.quatevia.callidspeaker.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quatevia.callidspeaker.R;
import com.quatevia.callidspeaker.utility.constant;

import java.util.Locale;

public class TTSCallReceiverService extends Service implements OnInitListener, SensorListener {
	private TextToSpeech mTts;

	private SharedPreferences pref;

	private String spokenText = "";

	/**
	 * The field is static, so it holds the most recent overlay layout across service instances.
	 */
	private static LinearLayout linearLayout;

	private WindowManager wm;

	/**
	 * Volatile because onDestroy clears it on the main thread while the speaking thread reads it
	 * in its loop.
	 */
	private volatile boolean isRinging = true;

	/** The ringer mode before the ring, given back when a tap or a shake silenced it. */
	private int ringerMode;

	private SensorManager sensorMgr;

	/** time of the last accepted accelerometer reading */
	private long lastUpdate = -1;

	private float x, y, z;

	private float last_x, last_y, last_z;

	/**
	 * Compared with the scaled speed worked out in onSensorChanged.
	 */
	private static final int SHAKE_THRESHOLD = 800;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRinging = false;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// The ring volume is set to half its maximum, truncated: a maximum of 7 gives (int) 3.5 =
		// 3.
		int newVolume = (int) (maxVolume * 0.5f);
		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, newVolume, 0);
		// The saved mode is restored only while the ringer is still silent; any other mode at this
		// point is left as it is.
		if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
			mAudioManager.setRingerMode(ringerMode);

		if (pref.getBoolean(constant.IS_TAPE_TO_SILENT, false)) {

			// The overlay is removed only if it is still shown, since a tap or a shake may already
			// have removed it.
			if (linearLayout.isShown())
				wm.removeView(linearLayout);

		}
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
			sensorMgr = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent, startId);
		return START_NOT_STICKY;
	}

	/**
	 * Handles starting the service.
	 * 
	 * @param intent
	 * @param startId
	 */
	public void handleCommand(Intent intent, int startId) {

		// The engine of an earlier command is released.
		if (mTts != null) {
			mTts.shutdown();
		}
		mTts = new TextToSpeech(getApplicationContext(), this);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// speakOut reads this field later, on the speaking thread.
		spokenText = intent.getStringExtra(constant.MESSAGE);

		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		/* Read the current ringer volume */
		int currentRingerVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		// The mode is saved before a tap or a shake can silence the ringer, so onDestroy can
		// restore it.
		ringerMode = mAudioManager.getRingerMode();

		if (pref.getBoolean(constant.IS_TAPE_TO_SILENT, false))
			display();

		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);

		if (pref.getBoolean(constant.IS_SHAKE_TO_SILENT, false)) {
			// Register The Sensor
			boolean accelSupported = sensorMgr.registerListener(TTSCallReceiverService.this, SensorManager.SENSOR_ACCELEROMETER,
					SensorManager.SENSOR_DELAY_GAME);

			// registerListener returns false when the device has no accelerometer.
			if (!accelSupported) {
				sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
				// no accelerometer on this device
			}

		}

	}

	public void display() {
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final ViewGroup mTopView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.call_display_screen, null);
		// The same layout is used by the tap listener, by the shake handler and by onDestroy to
		// remove the overlay.
		linearLayout = mTopView.findViewById(R.id.ll);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		linearLayout.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				if (pref.getBoolean(constant.IS_TAPE_TO_SILENT, false)) {

					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

					// Tapping silences the ringer and removes the overlay, but the spoken
					// announcement keeps repeating until the service is destroyed.
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}
				wm.removeView(linearLayout);

			}
		});
		wm.addView(mTopView, params);

	}

	// Implements TextToSpeech.OnInitListener.
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS) {
			// Set preferred language to US english.
			// Note that a language may not be available, and the result will
			// indicate this.
			int result = mTts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Language data is missing or the language is not supported.

			}
			// Repeat the announcement every two seconds while the phone rings.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Each pass speaks with QUEUE_FLUSH, so a message longer than two seconds is
					// cut off and restarted on the next pass.
					while (isRinging) {
						speakOut();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();

		}
	}

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			new Thread(new Runnable() {

				@Override
				public void run() {
					while (isRinging) {
						System.out.println("Handler Message");
						speakOut();
						messageHandler.sendEmptyMessage(0);
					}
				}
			}).start();

		}
	};

	@SuppressWarnings("deprecation")

	protected void onPause() {
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
			sensorMgr = null;
		}
	}

	private void speakOut() {
		// Pitch and rate are read again for every repetition, so a change to these settings
		// applies from the next repetition.
		mTts.setPitch(constant.getPitch(this));
		mTts.setSpeechRate(constant.getSpeed(this));
		mTts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null);

	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			long curTime = System.currentTimeMillis();
			// only allow one update every 100ms.
			if ((curTime - lastUpdate) > 100) {
				long diffTime = (curTime - lastUpdate);
				lastUpdate = curTime;

				x = values[SensorManager.DATA_X];
				y = values[SensorManager.DATA_Y];
				z = values[SensorManager.DATA_Z];

				// The change in the sum of the three axes is divided by the elapsed time and
				// multiplied by 10000. For example, a change of 10 over 120 ms gives 10 / 120 *
				// 10000 ≈ 833, which is above 800 and counts as a shake.
				float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

				if (speed > SHAKE_THRESHOLD) {
					// shake detected: silence the ringer
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

					// A shake also removes the tap overlay when that option is on.
					if (pref.getBoolean(constant.IS_TAPE_TO_SILENT, false)) {

						if (linearLayout.isShown())
							wm.removeView(linearLayout);

					}
				}
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
	}

}
