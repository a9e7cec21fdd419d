/*
 * Drives the incoming-call path end to end: a phone-state broadcast reaches the app's receiver,
 * which starts or stops the announcement service, and the test then runs that service, readies its
 * speech engine and checks what it says, the overlay it shows and the ringer and volume it leaves
 * behind. A fake contacts provider supplies the caller's name for one number. The call screen
 * activity is tested the same way for its repeated speech, its background loop ending on destroy
 * and shake-to-silent surviving a pause. The order in each test matters: preferences and sensors
 * are set before the ring, and the engine must be readied before anything is spoken.
 */
package com.quatevia.callidspeaker;

import static com.quatevia.callidspeaker.utility.constant.IS_SHAKE_TO_SILENT;
import static com.quatevia.callidspeaker.utility.constant.IS_TAPE_TO_SILENT;
import static com.quatevia.callidspeaker.utility.constant.MESSAGE;
import static com.quatevia.callidspeaker.utility.constant.SET_MESSAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.quatevia.callidspeaker.activity.call;
import com.quatevia.callidspeaker.service.TTSCallReceiverService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** J12: the caller announcement, and J16: the call screen. */
public class CallTest extends AppTest {

	private final AudioManager audio = app.getSystemService(AudioManager.class);

	@Before
	public void contacts() {
		// Registers the fake provider under the contacts authority; the row is keyed by path
		// alone, so it only answers a lookup made without selection arguments, and every other
		// number finds no row.
		Robolectric.setupContentProvider(FakeProvider.class, "com.android.contacts").rows.put("/phone_lookup/5551234", new Object[][] { { "Alice" } });
	}

	private void phoneState(String state, String number) {
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	/**
	 * Broadcasts a ring from the one known number and runs the service the receiver started,
	 * failing if it started a different class.
	 */
	private ServiceController<TTSCallReceiverService> ring() {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		return runStartedService(TTSCallReceiverService.class);
	}

	@Test
	public void ringingRepeatsTheCallerUntilIdle() throws Exception {
		ServiceController<TTSCallReceiverService> service = ring();
		TextToSpeech tts = initSpeech();
		// Clearing the last text and waiting for it again proves the announcement repeats rather
		// than being said once.
		awaitSpoken(tts, "Alice Calling");
		shadowOf(tts).clearLastSpokenText();
		awaitSpoken(tts, "Alice Calling");

		// Going idle must make the receiver stop the service; the check reads that stop request,
		// and destroy then plays Android's part of ending it.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234");
		assertEquals(TTSCallReceiverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Destroying the service leaves the ring volume at half its maximum, with integer
		// division: a maximum of 7 gives 3.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void unknownNumberAndStoredWords() {
		pref().edit().putString(SET_MESSAGE, "is on the line").commit();
		// This number has no contact row, so the name falls back to "Unknown" and the stored words
		// follow after one space; the text is read from the start intent without running the
		// service.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
		assertEquals("Unknown is on the line", shadowOf(app).getNextStartedService().getStringExtra(MESSAGE));
	}

	@Test
	public void offhookStopsTheAnnouncement() {
		// Off-hook alone, with no ring before it, must still send a stop for the announcement
		// service.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
		assertEquals(TTSCallReceiverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void tapOnTheOverlaySilencesTheRinger() {
		pref().edit().putBoolean(IS_TAPE_TO_SILENT, true).commit();
		ServiceController<TTSCallReceiverService> service = ring();
		// With tap-to-silent on, the ring puts up one overlay; a tap on it silences the ringer and
		// takes the overlay down, and destroying the service brings the normal ringer mode back.
		overlays().get(0).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertTrue(overlays().isEmpty());
		service.destroy();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void shakeSilencesTheRinger() throws Exception {
		// Set up before the ring so that the service finds the flag and an accelerometer when it
		// starts.
		SensorManager sensors = shakeToSilent();
		ServiceController<TTSCallReceiverService> service = ring();
		shake(sensors);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		service.destroy();
	}

	/** Shake-to-silent is on, and the phone has an accelerometer. */
	private SensorManager shakeToSilent() {
		pref().edit().putBoolean(IS_SHAKE_TO_SILENT, true).commit();
		SensorManager sensors = app.getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return sensors;
	}

	/** Android's part: the accelerometer reports a still phone, then a sharp move. */
	private static void shake(SensorManager sensors) throws InterruptedException {
		// Two readings, 0 and then 30 on every axis, make one large jump between them; the sleep
		// after each spaces them 150 ms apart instead of delivering both at once.
		for (float value : new float[] { 0, 30 }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { value, value, value }).build());
			Thread.sleep(150);
		}
	}

	/** Whether a thread still runs the call screen's code, such as its speech loop. */
	private static boolean callScreenLoopAlive() {
		// Scans every live thread's stack for a frame from a nested or anonymous class of the call
		// screen; frames of the activity class itself do not match, so the main thread running its
		// lifecycle is not counted.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(call.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void callScreenRepeatsTheTextUntilDestroyed() throws Exception {
		ActivityController<call> screen = Robolectric.buildActivity(call.class, new Intent(app, call.class).putExtra(MESSAGE, "Bob Calling")).setup();
		TextToSpeech tts = initSpeech();
		awaitSpoken(tts, "Bob Calling");
		// The speech loop runs on a thread of its own, so it must be found running before the
		// screen goes away.
		assertTrue(callScreenLoopAlive());
		screen.pause().stop().destroy();
		assertTrue(shadowOf(tts).isShutdown());
		// Gives the loop up to 2.5 seconds to notice the destroy and end before the check that no
		// thread still runs it.
		Thread.sleep(2500);
		assertFalse(callScreenLoopAlive());

		// An intent carrying "IS_Destory" set to true makes the screen finish itself during setup,
		// without a message.
		assertTrue(Robolectric.buildActivity(call.class, new Intent(app, call.class).putExtra("IS_Destory", true)).setup().get().isFinishing());
	}

	@Test
	public void callScreenShakeSilencesAfterAPauseUntilDestroyed() throws Exception {
		SensorManager sensors = shakeToSilent();
		ActivityController<call> screen = Robolectric.buildActivity(call.class, new Intent(app, call.class).putExtra(MESSAGE, "Bob Calling")).setup();
		// The pause and resume check that shake listening still works after the screen returns to
		// the front, and destroy must restore the normal ringer.
		screen.pause().resume();
		shake(sensors);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		screen.pause().stop().destroy();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}
}
