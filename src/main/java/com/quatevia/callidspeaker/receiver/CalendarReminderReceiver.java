/*
 * Speaks calendar reminders when the event option is on. For a reminder broadcast, it queries the
 * calendar alerts whose alarm time matches the reminder and keeps the title and description of the
 * last row returned. It then starts TTSService with those two values and the current time
 * formatted as text.
 */
package com.quatevia.callidspeaker.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.quatevia.callidspeaker.service.TTSService;
import com.quatevia.callidspeaker.utility.constant;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarReminderReceiver extends BroadcastReceiver {
	/**
	 * If the query returns no rows, title and description keep the values they already held, which
	 * start out empty.
	 */
	private String title = "";
	private String description = "";
	SharedPreferences pref;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println("Calender Event is call");
		pref = PreferenceManager.getDefaultSharedPreferences(context);

		if (pref.getBoolean(constant.IS_EVENT, true)) {

			if (intent.getAction().equalsIgnoreCase("android.intent.action.EVENT_REMINDER")) {

				System.out.println("Event is genreator");
				ContentResolver cr = context.getContentResolver();

				// The reminder's data ends in its alarm time, which picks the reminded event's alerts.
				Cursor cursor = cr.query(Uri.parse("content://com.android.calendar/calendar_alerts"), new String[] { "calendar_id", "title", "description",
						"dtstart", "dtend", "eventLocation" }, "alarmTime=?", new String[] { intent.getData().getLastPathSegment() }, null);

				// A new cursor stands before the first row, so the loop below visits every row; when
				// several events share the alarm time, the last one is spoken.
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						title = cursor.getString(1);
						description = cursor.getString(2);
					}
				}

				// The description column can be null for an event without one; the placeholder
				// makes sure the service gets text.
				if (description == null) {
					description = "Not Available";
				}
				System.out.println("Title :: " + title + "\nDescription :: " + description);

				cursor.close();

				Intent intentSpeech = new Intent(context, TTSService.class);
				intentSpeech.putExtra(constant.NAME_OF_EVENT, title);
				// The start date sent is the time the broadcast is handled, not the dtstart
				// column, which the query fetches but the loop does not read.
				intentSpeech.putExtra(constant.START_DATES, getDate());
				intentSpeech.putExtra(constant.DESCRIPTIONS, description);

				context.startService(intentSpeech);

			}
		}
	}

	public static String getDate() {
		// Gives the full weekday name, a comma, a two-digit day, the full month name, a four-digit
		// year and 24-hour time, using the default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE,dd MMMM yyyy HH:mm:ss");
		return dateFormat.format(new Date());

	}

}
