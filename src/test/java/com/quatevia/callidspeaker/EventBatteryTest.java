/*
 * Covers the calendar reminder and battery alert paths: a broadcast reaches a receiver, which
 * starts a speaking service, and the tests run that service, ready its engine and check the spoken
 * text and the overlay. Reminder text comes from a fake calendar provider whose rows are keyed by
 * path and selection values, so the key chosen shows which query the app made. The shared overlay
 * counter is reset before each test because it outlives a single test. Battery tests create the
 * level service, which listens for battery broadcasts, feed it levels and plug states, and check
 * which alerts start the battery speech service.
 */
package com.quatevia.callidspeaker;

import static com.quatevia.callidspeaker.utility.constant.IS_BATTERY_LEVEL_20;
import static com.quatevia.callidspeaker.utility.constant.IS_EVENT;
import static com.quatevia.callidspeaker.utility.constant.IS_EVENT_CONTENT;
import static com.quatevia.callidspeaker.utility.constant.MESSAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.quatevia.callidspeaker.service.BatterLevelService;
import com.quatevia.callidspeaker.service.TTSBattery;
import com.quatevia.callidspeaker.service.TTSService;
import com.quatevia.callidspeaker.utility.constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** J14: the event reminder, and J15: the battery alerts. */
public class EventBatteryTest extends AppTest {

	private FakeProvider calendar;

	@Before
	public void setUp() {
		// Every calendar query now goes to this fake; a query with no matching key returns an
		// empty cursor.
		calendar = Robolectric.setupContentProvider(FakeProvider.class, "com.android.calendar");
		// the count of shown overlays lives as long as the process
		constant.overlayCount = 0;
	}

	/**
	 * Robolectric registers the manifest's receivers by their actions alone, which a reminder with
	 * data does not match; so the receiver is resolved by the manifest's whole filter and handed
	 * the reminder, as Android does.
	 */
	private ServiceController<TTSService> remind() throws Exception {
		Intent reminder = new Intent("android.intent.action.EVENT_REMINDER", Uri.parse("content://com.android.calendar/1234"));
		// The first receiver whose manifest filter matches both the action and the content data is
		// the one that handles the reminder.
		ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(reminder, 0).get(0);
		((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, reminder);
		return runStartedService(TTSService.class);
	}

	@Test
	public void reminderSpeaksAndShowsTheEvent() throws Exception {
		// The plain events row and the alert row keyed by "1234" carry different titles, so
		// hearing the alert's title shows the service queried alerts with the reminder's last path
		// segment as its selection value.
		calendar.rows.put("/events", new Object[][] { { 1, "Gym", null, 0, 0, null } });
		calendar.rows.put("/calendar_alerts?1234", new Object[][] { { 1, "Dentist", null, 0, 0, null } });
		remind();
		TextToSpeech tts = initSpeech();
		assertEquals("Dentist", spoken(tts));
		View overlay = overlays().get(0);
		assertEquals("Event Title : Dentist", ((TextView) overlay.findViewById(R.id.tvEventTitle)).getText().toString());
		// A row whose description column is null shows "Not Available" in place of a description.
		assertEquals("Description : Not Available", ((TextView) overlay.findViewById(R.id.tvEventDesc)).getText().toString());

		overlay.performClick();
		// A tap on the overlay both removes it and stops the speech.
		assertTrue(overlays().isEmpty() && shadowOf(tts).isStopped());
		remind();
		// A second reminder after the tap shows exactly one overlay again, so dismissing did not
		// leave a stale overlay or a counter that blocks new ones.
		assertEquals(1, overlays().size());
	}

	@Test
	public void eventTextIsReadWhenSwitchedOn() throws Exception {
		pref().edit().putBoolean(IS_EVENT_CONTENT, true).commit();
		// Of two alert rows the last one is read, title first and then its description, with text
		// between them that the check does not fix.
		calendar.rows.put("/calendar_alerts?1234", new Object[][] { { 1, "Standup", "Daily", 0, 0, null }, { 1, "Review", "Bring notes", 0, 0, null } });
		remind();
		String text = spoken(initSpeech());
		assertTrue(text, text.startsWith("Review ") && text.endsWith(" Bring notes"));
	}

	@Test
	public void aLaterReminderReleasesTheEarlierEngineAndIsSilentWhenSwitchedOff() throws Exception {
		calendar.rows.put("/calendar_alerts?1234", new Object[][] { { 1, "Dentist", null, 0, 0, null } });
		ServiceController<TTSService> service = remind();
		TextToSpeech first = initSpeech();
		// With the event switch off, a second start of the same service must release the first
		// engine and leave the new one silent.
		pref().edit().putBoolean(IS_EVENT, false).commit();
		service.startCommand(0, 2);
		assertTrue(shadowOf(first).isShutdown());
		assertEquals("", spoken(initSpeech()));
	}

	private Intent battery(int level, int plugged) {
		// With a scale of 100 the level reads as a percentage; a plugged value of 0 means running
		// on battery.
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100).putExtra("plugged", plugged);
	}

	@Test
	public void batteryServiceAnnouncesADefaultLevel() {
		// Creating the level service registers its battery listener; the speech service is started
		// only from that listener.
		ServiceController<BatterLevelService> service = Robolectric.buildService(BatterLevelService.class).create();
		broadcast(battery(20, 0));
		ServiceController<TTSBattery> speech = runStartedService(TTSBattery.class);
		TextToSpeech tts = initSpeech();
		// Level 20 on battery is announced with the default settings; the same text is spoken and
		// shown in the overlay.
		assertEquals("Battery20", spoken(tts));
		View overlay = overlays().get(0);
		assertEquals("Battery20", ((TextView) overlay.findViewById(R.id.tvBatteryReader)).getText().toString());
		overlay.performClick();
		assertTrue(overlays().isEmpty());
		// A full battery on the charger starts the speech service again; feeding that new intent
		// to the running service must shut down the engine it made first.
		broadcast(battery(100, BatteryManager.BATTERY_PLUGGED_AC));
		speech.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertTrue(shadowOf(tts).isShutdown());

		// Once the level service is destroyed its listener is gone, so a level that alerted before
		// starts nothing.
		service.destroy();
		broadcast(battery(20, 0));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void batteryAlertsOnlyAtEnabledExactLevelsOrFullWhilePlugged() {
		Robolectric.buildService(BatterLevelService.class).create();
		// With level 20 switched off, neither 20, nor 19 (not an alert level), nor 100 on battery
		// may start the speech service.
		pref().edit().putBoolean(IS_BATTERY_LEVEL_20, false).commit();
		broadcast(battery(20, 0));
		broadcast(battery(19, 0));
		broadcast(battery(100, 0));
		assertNull(shadowOf(app).getNextStartedService());
		broadcast(battery(100, BatteryManager.BATTERY_PLUGGED_USB));
		assertEquals("Battery is full", shadowOf(app).getNextStartedService().getStringExtra(MESSAGE));
		// A second full-while-plugged broadcast right after the first starts nothing, so the full
		// alert is not repeated for the same state.
		broadcast(battery(100, BatteryManager.BATTERY_PLUGGED_USB));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
