/*
 * Reads incoming SMS broadcasts when the SMS option is on. It builds a message from each PDU in
 * order, joins their bodies into one text and looks up each part's sender in the contacts. After
 * the last part, if any text was received, it starts TTSSMSService with the text, the contact name
 * and the number.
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
import android.telephony.gsm.SmsMessage;

import com.quatevia.callidspeaker.service.TTSSMSService;
import com.quatevia.callidspeaker.utility.constant;

public class IncomingSmsReceiver extends BroadcastReceiver {

	private String ContactName = "";

	SharedPreferences pref;

	private String displayName = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("onReceive == " + intent.getAction());
		pref = PreferenceManager.getDefaultSharedPreferences(context);

		if (pref.getBoolean(constant.IS_SMS, true)) {
			String str = "", phoneNumber = "";
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;
			if (bundle != null) {
				// A long message arrives as several PDUs in one broadcast, one for each part.
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					// The number and, below, the contact name are overwritten for each part, so
					// the values from the final PDU are the ones sent to the service.
					phoneNumber = msgs[i].getOriginatingAddress();
					// Bodies are appended with no separator, so the parts of a long message join
					// back into one text.
					str += msgs[i].getMessageBody();
					Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
					ContentResolver contentResolver = context.getContentResolver();
					Cursor c = contentResolver.query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);

					try {
						System.out.println("c.getCount() :: " + c.getCount());
						if (c.getCount() > 0) {
							c.moveToFirst();
							displayName = c.getString(0);

							ContactName = displayName;
						} else {
							// A number with no matching contact is announced as "Unknown".
							ContactName = "Unknown";
						}

						System.out.println("Receiver ContactName :: " + ContactName);
						System.out.println("Phone No :: " + phoneNumber);
						System.out.println("str :: " + str);

						c.close();
					} catch (Exception e) {
						e.printStackTrace();

					} finally {
						c.close();
					}
				}
				// A broadcast whose bodies are all empty starts no speech.
				if (!str.equals("")) {
					Intent intentSpeech = new Intent(context, TTSSMSService.class);
					// The leading newline comes before the body text in the extra passed to the
					// service.
					intentSpeech.putExtra(constant.SMS_CONTENT, "\n" + str);
					intentSpeech.putExtra(constant.DISPLAY_NAME, ContactName);
					intentSpeech.putExtra(constant.PHONE_NO, phoneNumber);
					context.startService(intentSpeech);
				}
			}
		}

	}
}
