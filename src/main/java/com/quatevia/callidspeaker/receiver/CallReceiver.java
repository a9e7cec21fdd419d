/*
 * Announces callers when the caller option is on. For each phone-state broadcast it looks up the
 * incoming number in the contacts and gets a display name, or "Unknown" when no contact matches.
 * On ringing it starts TTSCallReceiverService with the name followed by a message from
 * preferences. When the call is answered or the line goes idle, it stops that service, which ends
 * the announcement.
 */
package com.quatevia.callidspeaker.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quatevia.callidspeaker.service.TTSCallReceiverService;
import com.quatevia.callidspeaker.utility.constant;

public class CallReceiver extends BroadcastReceiver {

	/**
	 * Overwritten on every lookup; it is only the carrier between the lookup and the ringing
	 * branch.
	 */
	private String ContactName = "";

	private SharedPreferences pref;

	@Override
	public void onReceive(Context mContext, Intent intent) {

		Bundle bundle = intent.getExtras();

		System.out.println("Call Receiver");
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (pref.getBoolean(constant.IS_CALLER, true)) {
			// A broadcast with no extras carries no state or number, so nothing is done.
			if (bundle == null) {
				return;
			} else {
				String state = bundle.getString(TelephonyManager.EXTRA_STATE);
				String incomingNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
				Log.i("TAG", "state :: " + state);

				// The number is encoded because it becomes a path segment of the phone lookup
				// URI.
				Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
				ContentResolver contentResolver = mContext.getContentResolver();
				Cursor c = contentResolver.query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);

				try {

					System.out.println("c.getCount() :: " + c.getCount());
					// When several contacts share the number, the first row's name is used.
					if (c.getCount() > 0) {
						c.moveToFirst();
						ContactName = c.getString(0);
					} else {
						ContactName = "Unknown";
					}
					System.out.println("Receiver ContactName :: " + ContactName);
					c.close();
				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					c.close();
				}

				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					Log.i("TAG", "EXTRA_STATE_RINGING");
					Intent in = new Intent(mContext, TTSCallReceiverService.class);
					// With contact "Alex" and the default message, the text sent is "Alex
					// Calling".
					in.putExtra(constant.MESSAGE, ContactName + " " + pref.getString(constant.SET_MESSAGE, "Calling"));

					mContext.startService(in);
				}
				// Stopping the service runs its onDestroy, which ends the repeating speech and
				// restores the ringer.
				if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					Log.i("TAG", "EXTRA_STATE_OFFHOOK");
					Intent in = new Intent(mContext, TTSCallReceiverService.class);
					mContext.stopService(in);
				}
				if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					Log.i("TAG", "EXTRA_STATE_IDLE");
					Intent in = new Intent(mContext, TTSCallReceiverService.class);
					mContext.stopService(in);
				}
			}
		}
	}
}
