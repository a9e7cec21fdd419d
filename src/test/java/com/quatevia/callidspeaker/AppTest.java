package com.quatevia.callidspeaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** What the tests share: Android's part of each job, played as the system would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected final Application app = RuntimeEnvironment.getApplication();

	protected SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Sends a broadcast to the app's receivers and lets them run. */
	protected void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Receivers run on the main looper, so it is idled before the test looks at what they did.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service that the app started last, as Android would, and checks its class. */
	protected <T extends Service> ServiceController<T> runStartedService(Class<T> type) {
		// Takes the oldest start request not yet read; if none is pending, the intent is null and
		// the next line fails.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Start id 1 stands for a first start; tests pass 2 to deliver a later command to the same
		// service.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/** The speech engine made last reports that it is ready. */
	protected static TextToSpeech initSpeech() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	protected static String spoken(TextToSpeech tts) {
		return shadowOf(tts).getLastSpokenText();
	}

	/** Waits for a speech loop on its own thread to say the text. */
	protected static void awaitSpoken(TextToSpeech tts, String text) throws InterruptedException {
		// Polls up to 60 times at 50 ms, about three seconds, then lets the assert report what was
		// spoken instead.
		for (int i = 0; i < 60 && !text.equals(spoken(tts)); i++) {
			Thread.sleep(50);
		}
		assertEquals(text, spoken(tts));
	}

	/** The overlays that the app has put on the screen. */
	protected List<View> overlays() {
		// The shadow keeps every view added through the window manager and drops the ones removed.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}
}
