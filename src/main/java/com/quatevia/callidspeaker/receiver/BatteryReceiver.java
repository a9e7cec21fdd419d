/*
 * Turns battery-changed broadcasts into spoken alerts when the battery option is on. It converts
 * the level and scale extras to a percentage and ignores a broadcast whose percentage and plug
 * state match the previous one. It starts TTSBattery with a message when the percentage equals a
 * threshold enabled in preferences, or reaches 100 while on AC or USB power. The last-seen state
 * lives in instance fields, so repeats are filtered only while the same receiver instance keeps
 * getting the broadcasts.
 */
package com.quatevia.callidspeaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.quatevia.callidspeaker.service.TTSBattery;
import com.quatevia.callidspeaker.utility.constant;

public class BatteryReceiver extends BroadcastReceiver {
	SharedPreferences pref;

	/** Level and plug state of the last broadcast, so that an alert is given once per change. */
	private int lastLevel = -1;
	private boolean lastPlugged;

	@Override
	public void onReceive(Context context, Intent intent) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (pref.getBoolean(constant.IS_BATTERY, true)) {
			Intent i = new Intent(context, TTSBattery.class);
			boolean isPlugged = isPluggedIn(intent);

			int level = -1;

			int rawlevel = intent.getIntExtra("level", -1);

			int scale = intent.getIntExtra("scale", -1);

			// If either extra is missing, level stays -1 and matches no alert below.
			if (rawlevel >= 0 && scale > 0) {
				// Multiplying before dividing keeps precision under integer division: rawlevel 37
				// with scale 50 gives 3700 / 50 = 74, and rawlevel 1 with scale 3 gives 33.
				level = (rawlevel * 100) / scale;

			}
			String str_msg = String.valueOf(level);

			// The broadcast repeats for voltage and temperature changes too.
			if (level == lastLevel && isPlugged == lastPlugged) {
				return;
			}
			lastLevel = level;
			lastPlugged = isPlugged;

			// Only the first matching branch fires, and only on an exact percentage, so a drop
			// straight from 21 to 19 gives no alert at 20. Only the 20 threshold is on by default,
			// and the message joins word and number with no space, for example "Battery20".
			if (pref.getBoolean(constant.IS_BATTERY_LEVEL_25, false) && level == 25) {
				System.out.println("level == 25");
				i.putExtra(constant.MESSAGE, "Battery" + str_msg);
				context.startService(i);
			} else if (pref.getBoolean(constant.IS_BATTERY_LEVEL_20, true) && level == 20) {
				System.out.println("level == 20");
				i.putExtra(constant.MESSAGE, "Battery" + str_msg);
				context.startService(i);
			} else if (pref.getBoolean(constant.IS_BATTERY_LEVEL_15, false) && level == 15) {
				System.out.println("level == 15");
				i.putExtra(constant.MESSAGE, "Battery" + str_msg);
				context.startService(i);
			} else if (pref.getBoolean(constant.IS_BATTERY_LEVEL_10, false) && level == 10) {
				System.out.println("level == 10");
				i.putExtra(constant.MESSAGE, "Battery" + str_msg);
				context.startService(i);
			} else if (pref.getBoolean(constant.IS_BATTERY_LEVEL_5, false) && level == 5) {
				System.out.println("level == 5");
				i.putExtra(constant.MESSAGE, "Battery" + str_msg);
				context.startService(i);
			} else if (isPlugged && level == 100) {
				System.out.println("level == 100");
				i.putExtra(constant.MESSAGE, "Battery is full");
				context.startService(i);
			}
		}
	}

	/**
	 * Returns true only for the AC and USB plug values; a missing extra (-1) or any other value
	 * gives false.
	 */
	private boolean isPluggedIn(Intent intent) {
		int plugged = intent.getIntExtra("plugged", -1);
		boolean isPlugged;

		if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
			isPlugged = true;
		} else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
			isPlugged = true;
		} else {
			isPlugged = false;
		}
		return isPlugged;
	}

}
