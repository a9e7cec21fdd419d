/*
 * Holds shared string keys that serve as both SharedPreferences keys and intent extra names, each
 * equal to its own field name. It also holds a process-wide overlay counter and two readers that
 * turn the pitch and speed switches into TextToSpeech values. The services read their extras by
 * these keys and call getPitch and getSpeed before each utterance.
 */
package com.quatevia.callidspeaker.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class constant {
	
    /**
     * These are non-final statics, so reassigning one changes the key that every reader uses.
     */
    public static String	MESSAGE                 = "MESSAGE";
    public static String	SET_MESSAGE             = "SET_MESSAGE";
    
    public static String	BATTERY_LEVEL_25        = "BATTERY_LEVEL_25";
    public static String	BATTERY_LEVEL_20        = "BATTERY_LEVEL_20";
    public static String	BATTERY_LEVEL_15        = "BATTERY_LEVEL_15";
    public static String	BATTERY_LEVEL_10        = "BATTERY_LEVEL_10";
    public static String	BATTERY_LEVEL_5         = "BATTERY_LEVEL_5";
    
    public static String	IS_BATTERY_LEVEL_25     = "IS_BATTERY_LEVEL_25";
    public static String	IS_BATTERY_LEVEL_20     = "IS_BATTERY_LEVEL_20";
    public static String	IS_BATTERY_LEVEL_15     = "IS_BATTERY_LEVEL_15";
    public static String	IS_BATTERY_LEVEL_10     = "IS_BATTERY_LEVEL_10";
    public static String	IS_BATTERY_LEVEL_5      = "IS_BATTERY_LEVEL_5";
    
    public static String  IS_READ_SMS_CONTENT       = "IS_READ_SMS_CONTENT";
    public static String  IS_EVENT_CONTENT          = "IS_EVENT_CONTENT";
    public static String  IS_TAPE_TO_SILENT         = "IS_TAPE_TO_SILENT";
    public static String  IS_SHAKE_TO_SILENT        = "IS_SHAKE_TO_SILENT";
    
    public static String	IS_CALLER               = "IS_CALLER";
    public static String	IS_SMS                  = "IS_SMS";
    public static String	IS_EVENT                = "IS_EVENT";
    public static String	IS_BATTERY              = "IS_BATTERY";
    
    /**
     * The speed levels are separate boolean preferences, and getSpeed takes the first one that is
     * true, in the order listed.
     */
    public static String	IS_SPEED_VERY_SLOW      = "IS_SPEED_VERY_SLOW"; //0.1
    public static String	IS_SPEED_SLOW           = "IS_SPEED_SLOW"; //0.5
    public static String	IS_SPEED_NORMAL         = "IS_SPEED_NORMAL"; //1
    public static String	IS_SPEED_HIGH           = "IS_SPEED_HIGH"; //1.5
    public static String	IS_SPEED_VERY_HIGH      = "IS_SPEED_VERY_HIGH"; //2
    
    public static String	IS_PITCH_VERY_SLOW      = "IS_PITCH_VERY_SLOW"; //0.1
    public static String	IS_PITCH_SLOW           = "IS_PITCH_SLOW"; //0.5
    public static String	IS_PITCH_NORMAL         = "IS_PITCH_NORMAL"; //1
    public static String	IS_PITCH_FAST           = "IS_PITCH_FAST"; //1.5

    public static String	SET_RING_TONE_VOLUME    = "SET_RING_TONE_VOLUME";
    public static String	NAME_OF_EVENT           = "NAME_OF_EVENT";
    public static String	START_DATES             = "START_DATES";
    public static String	DESCRIPTIONS            = "DESCRIPTIONS";
    public static String	PHONE_NO                = "PHONE_NO";
    public static String	DISPLAY_NAME            = "DISPLAY_NAME";
    public static String	SMS_CONTENT             = "SMS_CONTENT";
    public static String	SET_SPEECH_VOLUME       = "SET_SPEECH_VOLUME";
    
    /**
     * Counts pending overlays, shared by TTSService and TTSBattery. It lives for the whole process
     * and is reset only by tapping the overlay.
     */
    public static int overlayCount=0;
    
    /**
     * Returns the pitch for the first true switch in the order very slow, slow, normal, fast.
     * IS_PITCH_NORMAL defaults to true, so with no stored settings the result is 1.0, and fast is
     * reached only if normal is stored as false. Example: fast set true while normal was never
     * stored gives 1.0, not 1.5.
     */
    public static float getPitch(Context context){
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
		  float num=0;
		  if(pref.getBoolean(constant.IS_PITCH_VERY_SLOW, false)){
			  num=0.1f;
		  }else if(pref.getBoolean(constant.IS_PITCH_SLOW, false)){
			  num=0.5f;
		  }else if(pref.getBoolean(constant.IS_PITCH_NORMAL, true)){
			  num=1f;
		  }else if(pref.getBoolean(constant.IS_PITCH_FAST, false)){
			  num=1.5f;
		  }
		  
		  // 0 is returned only when normal is stored as false and no other switch is true.
		  return num;
	  }
	  
/**
 * Follows the same first-true scheme as getPitch, with five levels up to 2.0. For setSpeechRate
 * 1.0 is normal speed, so 0.5 halves it and 2.0 doubles it.
 */
public static float getSpeed(Context context){
	SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
	float num=0;
	if(pref.getBoolean(constant.IS_SPEED_VERY_SLOW, false)){
		  num=0.1f;
	  }else if(pref.getBoolean(constant.IS_SPEED_SLOW, false)){
		  num=0.5f;
	  }else if(pref.getBoolean(constant.IS_SPEED_NORMAL, true)){
		  num=1f;
	  }else if(pref.getBoolean(constant.IS_SPEED_HIGH, false)){
		  num=1.5f;
	  }else if(pref.getBoolean(constant.IS_SPEED_VERY_HIGH, false)){
		  num=2f;
	  }
	  // Falls back to 0 when every switch, normal included, is stored as false.
	  return num;
}

}
