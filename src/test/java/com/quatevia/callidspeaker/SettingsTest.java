/*
 * Exercises the Settings screen: each row opens a dialog, and the tests tap choices in it and
 * check the stored flags, the derived speed and pitch values, the row labels and the audio stream
 * volumes. The screen is built fresh for every test, because JUnit makes a new test instance for
 * each test method and the field initialisers run again. Speed and pitch dialogs behave as radio
 * groups: a tap checks one box, clears the others and stores that flag. The battery dialog and the
 * message dialog only store on OK, and Cancel keeps what was stored. The test-voice row is checked
 * to speak with the stored pitch and rate after the screen was paused and resumed.
 */
package com.quatevia.callidspeaker;

import static com.quatevia.callidspeaker.utility.constant.IS_BATTERY_LEVEL_20;
import static com.quatevia.callidspeaker.utility.constant.IS_BATTERY_LEVEL_25;
import static com.quatevia.callidspeaker.utility.constant.IS_BATTERY_LEVEL_5;
import static com.quatevia.callidspeaker.utility.constant.IS_EVENT_CONTENT;
import static com.quatevia.callidspeaker.utility.constant.IS_PITCH_FAST;
import static com.quatevia.callidspeaker.utility.constant.IS_READ_SMS_CONTENT;
import static com.quatevia.callidspeaker.utility.constant.IS_SHAKE_TO_SILENT;
import static com.quatevia.callidspeaker.utility.constant.IS_SPEED_VERY_HIGH;
import static com.quatevia.callidspeaker.utility.constant.IS_TAPE_TO_SILENT;
import static com.quatevia.callidspeaker.utility.constant.SET_MESSAGE;
import static com.quatevia.callidspeaker.utility.constant.SET_RING_TONE_VOLUME;
import static com.quatevia.callidspeaker.utility.constant.SET_SPEECH_VOLUME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quatevia.callidspeaker.activity.SettingsActivity;
import com.quatevia.callidspeaker.utility.constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J5 to J11: the Settings screen. */
public class SettingsTest extends AppTest {

	/**
	 * Setup runs the full create, start and resume path, so the screen's speech engine already
	 * exists when a test begins.
	 */
	private final ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
	private final SettingsActivity settings = screen.get();

	/**
	 * Taps a row and returns the dialog shown last, which is the one that row opened.
	 */
	private Dialog open(int row) {
		settings.findViewById(row).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static CheckBox box(Dialog dialog, int id) {
		return dialog.findViewById(id);
	}

	/** Taps one choice, which alone is then checked and stored; the others are cleared. */
	private void choose(Dialog dialog, int[] boxes, int chosen, String flag) {
		box(dialog, chosen).performClick();
		for (int id : boxes) {
			assertEquals(id == chosen, box(dialog, id).isChecked());
		}
		assertTrue(pref().getBoolean(flag, false));
	}

	@Test
	public void speedChoicesActAsRadioButtons() {
		Dialog dialog = open(R.id.rippleSetSpeed);
		assertTrue(box(dialog, R.id.cbNormal).isChecked());
		choose(dialog, new int[] { R.id.cbVerySlow, R.id.cbSlow, R.id.cbNormal, R.id.cbHigh, R.id.cbVeryHigh }, R.id.cbVeryHigh, IS_SPEED_VERY_HIGH);
		// Choosing very high stores its flag, and the derived speech rate becomes 2.
		assertEquals(2f, constant.getSpeed(app), 0);
		dialog.findViewById(R.id.btnSetSpeedOk).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pitchChoicesActAsRadioButtons() {
		Dialog dialog = open(R.id.rippleSetPitch);
		assertTrue(box(dialog, R.id.cbPitchNormal).isChecked());
		choose(dialog, new int[] { R.id.cbPitchVerySlow, R.id.cbPitchSlow, R.id.cbPitchNormal, R.id.cbPitchFast }, R.id.cbPitchFast, IS_PITCH_FAST);
		// Choosing fast pitch stores its flag, and the derived pitch becomes 1.5.
		assertEquals(1.5f, constant.getPitch(app), 0);
	}

	@Test
	public void wordsAfterTheNameAreStoredTrimmedAndDefaultToCalling() {
		Dialog dialog = open(R.id.rippleMsgAfterCallerName);
		// The default words are already stored by the time the dialog is open.
		assertEquals("Calling", pref().getString(SET_MESSAGE, null));
		((TextView) dialog.findViewById(R.id.etSetMessage)).setText("  is on the line ");
		// This dialog's OK button carries the battery dialog's id; the typed words are stored with
		// the spaces at both ends trimmed.
		dialog.findViewById(R.id.btnBatteryLevelOk).performClick();
		assertEquals("is on the line", pref().getString(SET_MESSAGE, null));

		dialog = open(R.id.rippleMsgAfterCallerName);
		((TextView) dialog.findViewById(R.id.etSetMessage)).setText("x");
		// Cancel throws away the edit and keeps the words stored before.
		dialog.findViewById(R.id.btnBatteryLevelCancel).performClick();
		assertEquals("is on the line", pref().getString(SET_MESSAGE, null));
	}

	@Test
	public void batteryLevelsAreStoredOnOkAndLabelled() {
		TextView label = settings.findViewById(R.id.tvBatteryLevel);
		// By default only level 20 is switched on, so the label shows that single level.
		assertEquals("20", label.getText().toString());
		// the first tap shows the interstitial, whose closing opens the dialog
		Dialog dialog = open(R.id.rippleBatteryLevel);
		box(dialog, R.id.cbBatteryLevel25).setChecked(true);
		box(dialog, R.id.cbBatteryLevel20).setChecked(false);
		box(dialog, R.id.cbBatteryLevel5).setChecked(true);
		dialog.findViewById(R.id.btnBatteryLevelOk).performClick();
		// The label joins the enabled levels with a dash, highest first: 25 and 5 give "25-5".
		assertEquals("25-5", label.getText().toString());
		assertTrue(pref().getBoolean(IS_BATTERY_LEVEL_25, false) && pref().getBoolean(IS_BATTERY_LEVEL_5, false));
		assertFalse(pref().getBoolean(IS_BATTERY_LEVEL_20, true));

		dialog = open(R.id.rippleBatteryLevel);
		box(dialog, R.id.cbBatteryLevel25).setChecked(false);
		dialog.findViewById(R.id.btnBatteryLevelCancel).performClick();
		// Cancel keeps the earlier choice, so 25 stays stored as on.
		assertTrue(pref().getBoolean(IS_BATTERY_LEVEL_25, false));

		dialog = open(R.id.rippleBatteryLevel);
		box(dialog, R.id.cbBatteryLevel25).setChecked(false);
		box(dialog, R.id.cbBatteryLevel5).setChecked(false);
		dialog.findViewById(R.id.btnBatteryLevelOk).performClick();
		// With every level cleared and OK tapped, the label turns into a prompt instead of a list.
		assertEquals("Select battery level", label.getText().toString());
	}

	@Test
	public void testVoiceSpeaksWithTheStoredPitchAndRateAfterTheScreenWasLeft() {
		// Fast pitch with normal pitch cleared and slow speed switched on are what the test voice
		// must use.
		pref().edit().putBoolean(IS_PITCH_FAST, true).putBoolean(constant.IS_PITCH_NORMAL, false).putBoolean(constant.IS_SPEED_SLOW, true).commit();
		// Readies the engine the screen made during setup, so the pause and resume below test that
		// this same engine is kept.
		TextToSpeech tts = initSpeech();
		screen.pause().resume();
		settings.findViewById(R.id.rippleTestVoice).performClick();
		assertFalse(shadowOf(tts).isShutdown());
		assertEquals("Text to speech", spoken(tts));
		// The engine keeps pitch and rate scaled by 100, so 150 is a pitch of 1.5 and 50 a rate of
		// 0.5.
		Bundle params = ReflectionHelpers.getField(tts, "mParams");
		assertEquals(150, params.getInt("pitch"));
		assertEquals(50, params.getInt("rate"));
	}

	@Test
	public void volumeBarsSetTheStreamsAboveTheirFloors() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Each row holds a bar's id, its stream and the lowest volume allowed as a percent of the
		// stream's maximum.
		int[][] bars = { { R.id.sbSetRingVolume, AudioManager.STREAM_RING, 30 }, { R.id.sbSetSpeechVolume, AudioManager.STREAM_MUSIC, 50 } };
		String[] keys = { SET_RING_TONE_VOLUME, SET_SPEECH_VOLUME };
		for (int i = 0; i < bars.length; i++) {
			SeekBar bar = settings.findViewById(bars[i][0]);
			int max = audio.getStreamMaxVolume(bars[i][1]);
			// Integer arithmetic: a maximum of 7 gives a ring floor of 7 * 30 / 100 = 2 and a
			// speech floor of 7 * 50 / 100 = 3.
			int floor = max * bars[i][2] / 100;
			// Moving a bar to the top sets the stream to its maximum; moving it to 0 is raised to
			// the floor, and the stored value matches the stream.
			for (int[] set : new int[][] { { max, max }, { 0, floor } }) {
				bar.setProgress(set[0]);
				assertEquals(set[1], audio.getStreamVolume(bars[i][1]));
				assertEquals(set[1], pref().getInt(keys[i], -1));
			}
		}
	}

	@Test
	public void switchesFlipTheirFlagsAndBackCloses() {
		int[] toggles = { R.id.tbTapToSilent, R.id.tbShakeToSilent, R.id.tbReadSMS, R.id.tbReadEventContent };
		String[] flags = { IS_TAPE_TO_SILENT, IS_SHAKE_TO_SILENT, IS_READ_SMS_CONTENT, IS_EVENT_CONTENT };
		for (int i = 0; i < toggles.length; i++) {
			ToggleButton toggle = settings.findViewById(toggles[i]);
			for (boolean on : new boolean[] { true, false }) {
				toggle.performClick();
				assertEquals(on, toggle.isChecked());
				// The default passed is the opposite of the expected value, so a flag that was
				// never written fails the check.
				assertEquals(on, pref().getBoolean(flags[i], !on));
			}
		}
		TextView smsLine = settings.findViewById(R.id.tvSetSMSContentState);
		TextView eventLine = settings.findViewById(R.id.tvSetEventContentState);
		// Every switch ended the loop off; one more tap turns both read switches on, and their
		// status lines must say so.
		settings.findViewById(R.id.tbReadSMS).performClick();
		settings.findViewById(R.id.tbReadEventContent).performClick();
		assertEquals("Read SMS Content is ON", smsLine.getText().toString());
		assertEquals("Read Event Content is ON", eventLine.getText().toString());

		// The back arrow finishes the screen.
		settings.findViewById(R.id.ivBack).performClick();
		assertTrue(settings.isFinishing());
	}
}
