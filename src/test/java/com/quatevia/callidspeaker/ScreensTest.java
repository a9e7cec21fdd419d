/*
 * Opens the splash and main screens in Robolectric, taps their links, switches and menus, and
 * checks the intents each tap sends or the preference flag it writes. Link taps are checked by
 * reading the next started activity intent, which must be a view intent, and returning its data.
 * Once the shadow application is told to check activities, intents that no installed activity
 * handles are not started, which stands in for a phone without a store app. Each main switch is
 * checked to start on, flip off and come back on, with the stored flag following it.
 */
package com.quatevia.callidspeaker;

import static com.quatevia.callidspeaker.utility.constant.IS_BATTERY;
import static com.quatevia.callidspeaker.utility.constant.IS_CALLER;
import static com.quatevia.callidspeaker.utility.constant.IS_EVENT;
import static com.quatevia.callidspeaker.utility.constant.IS_SMS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ToggleButton;

import com.quatevia.callidspeaker.activity.MainActivity;
import com.quatevia.callidspeaker.activity.SettingsActivity;
import com.quatevia.callidspeaker.activity.SplashScreenActivity;
import com.quatevia.callidspeaker.service.BatterLevelService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J2: the splash links, J3: the main switches, J4: the main menus. */
public class ScreensTest extends AppTest {

	/**
	 * Takes the next activity the screen started, so each call consumes one started intent, in the
	 * order the taps sent them.
	 */
	private static String viewed(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void splashLinksOpenPolicyPublisherAndEachApp() {
		Activity splash = Robolectric.setupActivity(SplashScreenActivity.class);
		splash.findViewById(R.id.btnPolicy).performClick();
		assertEquals("https://docs.example/privacy-policy", viewed(splash));
		splash.findViewById(R.id.btnMore).performClick();
		assertEquals("market://search?q=pub:Example Apps", viewed(splash));
		int[] images = { R.id.imgApp1, R.id.imgApp2, R.id.imgApp3 };
		// The three app images map in order to app ids ending in 1, 2 and 3.
		for (int i = 0; i < images.length; i++) {
			splash.findViewById(images[i]).performClick();
			assertEquals("market://details?id=com.example.app" + (i + 1), viewed(splash));
		}
		// a phone with no store app: the store links do nothing
		shadowOf(app).checkActivities(true);
		// With no activity able to handle the links, these taps must return without an exception.
		splash.findViewById(R.id.btnMore).performClick();
		splash.findViewById(R.id.imgApp1).performClick();
	}

	@Test
	public void switchesFlipTheirFlagsAndBatteryRunsItsService() {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		// Creating the main screen starts the battery level service before any switch is touched.
		assertEquals(BatterLevelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		int[] toggles = { R.id.tbCallerOnOff, R.id.tbSMSOnOff, R.id.tbEventOnOff, R.id.tbBatteryOnOff };
		String[] flags = { IS_CALLER, IS_SMS, IS_EVENT, IS_BATTERY };
		for (int i = 0; i < toggles.length; i++) {
			ToggleButton toggle = main.findViewById(toggles[i]);
			for (boolean on : new boolean[] { true, false }) {
				assertEquals(on, toggle.isChecked());
				// A missing flag reads as on here, so the first pass holds before anything is
				// stored.
				assertEquals(on, pref().getBoolean(flags[i], true));
				toggle.performClick();
			}
			// The reread defaults to false, so it only passes if the second click really wrote
			// true.
			assertTrue(toggle.isChecked() && pref().getBoolean(flags[i], false));
		}
		// Turning the battery switch off stopped the level service and turning it back on started
		// it again.
		assertEquals(BatterLevelService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(BatterLevelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void menusOpenTheStoreAndSettingsAfterTheAd() {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ivMenuLeft).performClick();
		assertEquals("market://search?q=pub:Example Apps", viewed(main));
		// The second left-menu tap, with no store app present, must not throw; the right menu then
		// still opens Settings.
		shadowOf(app).checkActivities(true);
		main.findViewById(R.id.ivMenuLeft).performClick();
		main.findViewById(R.id.ivMenuRight).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
