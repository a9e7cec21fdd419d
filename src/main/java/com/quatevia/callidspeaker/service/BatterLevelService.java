/*
 * Keeps one BatteryReceiver registered for battery-changed broadcasts from onCreate until
 * onDestroy. Because the same receiver instance is kept for the whole period, its last-level and
 * plug-state fields persist between broadcasts.
 */
package com.quatevia.callidspeaker.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.quatevia.callidspeaker.receiver.BatteryReceiver;

public class BatterLevelService extends Service {
	BatteryReceiver batteryReceiver = new BatteryReceiver();

	@Override
	public IBinder onBind(Intent arg0) {
		System.out.println("BatterLevelService onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Battery-changed is a sticky broadcast, so registering also delivers the current battery
		// state to the receiver at once.
		registerReceiver(batteryReceiver, mIntentFilter);

	}

	private void onstop() {
		unregisterReceiver(batteryReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(batteryReceiver);
	};
}
