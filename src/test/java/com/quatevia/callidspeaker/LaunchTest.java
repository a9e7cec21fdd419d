package com.quatevia.callidspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quatevia.callidspeaker.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the launcher intent from the manifest opens the splash screen, whose Start opens the main screen. */
public class LaunchTest extends AppTest {

	@Test
	public void launcherOpensSplashAndStartOpensMain() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is read from the manifest, so the test follows whichever activity the
		// manifest names.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

		TextView header = splash.findViewById(R.id.tvHeaderTitle);
		TextView start = splash.findViewById(R.id.btnStart);
		assertTrue(header.isShown() && start.isShown());
		assertEquals("callidspeaker", header.getText().toString());
		// both carry the app font, which the framework's default is not
		assertEquals(header.getTypeface(), start.getTypeface());
		// A new TextView carries the framework's default typeface, so Start must differ from it.
		assertNotEquals(new TextView(splash).getTypeface(), start.getTypeface());

		start.performClick();
		// Robolectric only records the started intent; the main screen is not run.
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
