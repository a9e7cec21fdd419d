/*
 * Reads an incoming text message aloud and shows it in a system overlay with a reply box. Each
 * start command shuts down the previous TextToSpeech engine, builds a new one, reads the number,
 * contact name and message body from the intent, and composes spokenText for the engine's onInit
 * callback, which calls speakOut. The overlay shows the number and body. Its Cancel, Reply and
 * background taps stop speech and remove it, and Reply sends the typed text to the sender through
 * SmsManager.
 */
package com.quatevia.callidspeaker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatevia.callidspeaker.R;
import com.quatevia.callidspeaker.utility.constant;

import java.util.Locale;

public class TTSSMSService extends Service implements TextToSpeech.OnInitListener {

	private TextToSpeech mTts;
	private SharedPreferences pref;
	/**
	 * Each command overwrites these per-message values, and speakOut and sendSMS read them later.
	 * A newer message therefore replaces what is spoken, and any open overlay's Reply goes to the
	 * phoneNo held at tap time.
	 */
	private String spokenText="",phoneNo="",Contact_Name="",Sms_Content="";
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent, startId);
		// The system will not recreate the service after killing it unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// stop ends any speech in progress before shutdown releases the engine.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent, startId);
	}
	
	public void handleCommand(Intent intent, int startId) {
		// A new engine is made for every command, and the earlier one is released. Speech starts
		// only from onInit, so spokenText must be set in this method.
		if (mTts != null) {
			mTts.shutdown();
		}
		mTts = new TextToSpeech(this.getApplicationContext(), this);
		pref=PreferenceManager.getDefaultSharedPreferences(this);
		
		phoneNo = intent.getStringExtra(constant.PHONE_NO);

		Contact_Name = intent.getStringExtra(constant.DISPLAY_NAME);

		Sms_Content = intent.getStringExtra(constant.SMS_CONTENT);
				
		// Reading the body needs both switches. IS_SMS defaults to true and IS_READ_SMS_CONTENT to
		// false, so by default only the caller part from validNumber is spoken.
		boolean isSms=pref.getBoolean(constant.IS_SMS, true);
		boolean isReadContent=pref.getBoolean(constant.IS_READ_SMS_CONTENT, false);
		if(isSms && isReadContent){
			// The body is appended directly to validNumber's result, which ends with a space only
			// on its digit path; on the name-only path the body follows the name with no gap.
			spokenText=validNumber()+Sms_Content;
			
		}else{
			spokenText=validNumber();
		}
		
		// The overlay text is the raw number immediately followed by the body, with no separator.
		display(phoneNo+Sms_Content);
	}
	
	@Override
	public void onInit(int status) {
		// A failed init speaks nothing, but the overlay stays up.
		if (status == TextToSpeech.SUCCESS) {
			int result = mTts.setLanguage(Locale.US);
			// The language result does not block speech: speakOut runs even when US English is
			// missing or unsupported.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Lanuage data is missing or the language is not supported.
			} 
			speakOut();
		} 
	}
	
	
	public void display(String sms) {
		final WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated without a parent because the view is added straight to the window manager
		// below.
		ViewGroup mTopView = (ViewGroup) inflater.inflate(R.layout.sms_reader_dialog, null);
		final LinearLayout linearLayout = mTopView.findViewById(R.id.ll);
		
		// TYPE_SYSTEM_ALERT places the window above other apps, and FLAG_WATCH_OUTSIDE_TOUCH
		// delivers outside-touch events. This three-argument constructor sizes the window to match
		// its parent.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		
		TextView tvSmsReader = mTopView.findViewById(R.id.tvSmsReader);
		final EditText etTextMsg = mTopView.findViewById(R.id.etTextMsg);
		TextView tvSmsCancel = mTopView.findViewById(R.id.tvSmsCancel);
		TextView tvSmsReply = mTopView.findViewById(R.id.tvSmsReply);
		
		tvSmsReader.setText(sms);
		
		tvSmsCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTts != null) {mTts.stop();}
				wm.removeView(linearLayout);
			}
		});	
		
		tvSmsReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The first tap only reveals the text box. A message is sent on a later tap once
				// the box holds non-blank text, and the overlay stays open until then.
				etTextMsg.setVisibility(View.VISIBLE);
				if (mTts != null) {mTts.stop();}
				if (etTextMsg.getText().toString().trim().length() != 0) {
					Log.i("TAG", "etTextMsg");
					sendSMS(etTextMsg.getText().toString().trim());
					wm.removeView(linearLayout);
								
				}
			}
		});
		
		
		// Tapping the background dismisses the overlay like Cancel, without sending.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTts != null) {mTts.stop();}
				wm.removeView(linearLayout);
			}
		});
		
		
		wm.addView(mTopView, params);
	}
	
	private void speakOut() {
		mTts.setPitch(constant.getPitch(this));
		
		mTts.setSpeechRate(constant.getSpeed(this));
		// QUEUE_FLUSH drops anything still queued on this engine before speaking.
		mTts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	private void sendSMS(String message) {
		try {
			
			// The "+" is dropped only for the digit check: the reply goes to the whole number, with
			// its country code of any length. Example: "+911234567890" is checked as "911234567890".
			String digits=phoneNo.replace("+", "");
			
			// Any non-digit character left after dropping the plus sign blocks the send and shows
			// a toast instead.
			if (isInteger(digits)) {
				SmsManager sm = SmsManager.getDefault();
				sm.sendTextMessage(phoneNo, null, message, null, null);
				Toast.makeText(getApplicationContext(), "Message Sent",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Invalid Number",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Base-10 check, applied to phone numbers after their plus sign is removed or blanked.
	 */
	public static boolean isInteger(String str) {
		return isInteger(str, 10);
	}

	/**
	 * Accepts an optional leading minus followed by characters that Character.digit maps into the
	 * radix. An empty string or a lone minus gives false. Examples: "-12" is true and "1-2" is
	 * false; "12a" is false in base 10 but true in base 16.
	 */
	public static boolean isInteger(String str, int radix) {
		boolean result = false;
		if (!str.isEmpty()) {
			for (int i = 0; i < str.length(); i++) {
				if (i == 0 && str.charAt(i) == '-') {
					if (str.length() == 1)
						return result;
					else
						continue;
				}
				if (Character.digit(str.charAt(i), radix) < 0)
					return result;
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Builds the spoken caller text and also stores it in spokenText. The plus sign becomes a
	 * space: trim removes it for the check, but it stays in the character loop and so adds leading
	 * empty entries to the split.
	 */
	private String validNumber() {
		String result="";
		String str_no;
		String no=phoneNo.replace("+", " ");
        if (isInteger(no.trim())) {
                StringBuilder sb = new StringBuilder();

                String str_Sep = "";
                String str_one = "", str_two = "", str_three = "", str_four = "", str_five = "", str_six = "", str_seven = "",  str_eight = "",  str_nine = "",  str_ten = "";
                // Space out the digits so each one is spoken separately
                for (char c : no.toCharArray()) {
                        sb.append(str_Sep).append(c);
                        str_Sep = " ";
                }
                String str_num = sb.toString();
                String[] splits = str_num.split( " " );
                // Only a split with more than 13 entries yields digits, taken from entries 4 to
                // 13. "+911234567890" becomes "  9 1 1 2 3 4 5 6 7 8 9 0", which splits into two
                // empty entries and then twelve digits. Entries 4 to 13 are therefore 1 through 0,
                // the ten digits after the country code. A plain "1234567890" splits into only 10
                // entries and leaves every slot empty.
                if (splits.length > 13) {
                        str_one = splits[4]; str_two = splits[5]; str_three = splits[6]; str_four = splits[7]; str_five = splits[8]; str_six = splits[9]; str_seven = splits[10]; str_eight = splits[11]; str_nine = splits[12]; str_ten = splits[13]; }
                // With every slot empty this is ten spaces, so only the name is heard.
                str_no =str_one+" "+str_two+" "+str_three+" "+str_four+" "+str_five+" "+str_six+" "+str_seven+" "+str_eight+" "+str_nine+" "+str_ten+" ";
                result = Contact_Name + " " + str_no;
                spokenText=result;
                return result;
        }else{
        	// A number that fails the check, such as one containing letters, speaks only the
        	// contact name.
        	result=Contact_Name ;
        	spokenText=result;
        	return result;
        }
}

}
