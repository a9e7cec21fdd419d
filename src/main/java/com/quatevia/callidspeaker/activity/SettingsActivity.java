/*
 * Lets the user change the settings for the call speaking features and saves each choice in the
 * default shared preferences. onCreate runs loadAd, bindView, addListener, init and settings in
 * that order. Views are bound before listeners attach. init must set pref, the audio manager and
 * the seek bar limits before settings copies stored values and current stream volumes into the
 * widgets. Toggles, volume bars and the speed and pitch checkboxes save as soon as they change,
 * while the message and battery dialogs save only on OK. The battery dialog opens either directly
 * or after an interstitial ad is closed, and a TextToSpeech engine made in init speaks a test
 * phrase with the stored pitch and speed.
 */
package com.quatevia.callidspeaker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gc.materialdesign.views.LayoutRipple;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nineoldandroids.view.ViewHelper;
import com.quatevia.callidspeaker.R;
import com.quatevia.callidspeaker.utility.Utils;
import com.quatevia.callidspeaker.utility.constant;

import java.util.Locale;

/**
 * Serves as the one click listener for every ripple row, every toggle and the back icon, and as
 * the init listener of its own TextToSpeech engine, so onClick dispatches by view id and onInit by
 * status.
 */
public class SettingsActivity extends Activity implements View.OnClickListener,
		TextToSpeech.OnInitListener {

	private LinearLayout llSetSpeed, llSetPitch, llMsgAfterCallerName,
			llBatteryLevel, llTestVoice;
	private SeekBar sbSetSpeechVolume, sbSetRingVolume;
	private ToggleButton tbTapToSilent, tbShakeToSilent, tbReadSMS,
			tbReadEventContent;
	private ImageView ivBack;
	private SharedPreferences pref;
	private TextView tvSetSMSContentState, tvSetEventContentState,
			tvBatteryLevel;
	/**
	 * Parts of the battery label joined by selectBatteryLevel; each call sets all five again, so
	 * no value from an earlier call can leak into the next label.
	 */
	private String str_Batter_level_10 = "", str_Batter_level_15 = "",
			str_Batter_level_20 = "", str_Batter_level_25 = "",
			str_Batter_level_5 = "";
	/**
	 * Loaded once in loadAd; its close callback opens the battery dialog.
	 */
	private InterstitialAd interstitial;
	private int id;
	private AudioManager mAudioManager;
	/**
	 * Lowest allowed ring and media stream indexes, worked out in init from each stream's maximum;
	 * they stay zero until init runs.
	 */
	private int minRingVolume = 0;
	private int minSpeechVolume = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// The order matters: setContentView must come first so findViewById finds the layout,
		// bindView must fill the fields before addListener and settings use them, and init must
		// set pref, mAudioManager and the bars' maxima and listeners before settings reads and
		// sets them.
		loadAd();
		bindView();
		addListener();
		init();
		settings();
	}

	private void bindView() {
		llSetSpeed = findViewById(R.id.llSetSpeed);
		llSetPitch = findViewById(R.id.llSetPitch);
		llMsgAfterCallerName = findViewById(R.id.llMsgAfterCallerName);
		llBatteryLevel = findViewById(R.id.llBatteryLevel);
		llTestVoice = findViewById(R.id.llTestVoice);

		sbSetSpeechVolume = findViewById(R.id.sbSetSpeechVolume);
		sbSetRingVolume = findViewById(R.id.sbSetRingVolume);

		tbTapToSilent = findViewById(R.id.tbTapToSilent);
		tbShakeToSilent = findViewById(R.id.tbShakeToSilent);
		tbReadSMS = findViewById(R.id.tbReadSMS);
		tbReadEventContent = findViewById(R.id.tbReadEventContent);

		ivBack = findViewById(R.id.ivBack);

		tvSetSMSContentState = findViewById(R.id.tvSetSMSContentState);
		tvSetEventContentState = findViewById(R.id.tvSetEventContentState);
		tvBatteryLevel = findViewById(R.id.tvBatteryLevel);
	}

	/**
	 * Requests the native banner and the interstitial when the screen is created, which gives the
	 * interstitial time to load before the battery row is tapped; onClick checks isLoaded and
	 * opens the dialog directly when it is not ready.
	 */
	public void loadAd() {
		NativeExpressAdView nAd = findViewById(R.id.adViewN);
		nAd.loadAd(new AdRequest.Builder().build());

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		interstitial.loadAd(new AdRequest.Builder().build());
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// onClick shows the ad in place of the dialog, so the dialog is opened here once
				// the user closes the ad.
				setBatteryLevel();

			}

		});
	}

	/**
	 * Gives each of the five rows a centred ripple and sends their clicks, along with those of the
	 * four toggles and the back icon, to onClick.
	 */
	private void addListener() {
		/** main layout **/
		LayoutRipple layoutRipple = findViewById(R.id.rippleSetSpeed);
		setOriginRiple(layoutRipple);
		// The listener goes on the ripple wrapper, so onClick switches on the ripple ids, not the
		// inner row ids.
		findViewById(R.id.rippleSetSpeed).setOnClickListener(this);

		layoutRipple = findViewById(R.id.rippleSetPitch);
		setOriginRiple(layoutRipple);
		findViewById(R.id.rippleSetPitch).setOnClickListener(this);

		layoutRipple = findViewById(R.id.rippleMsgAfterCallerName);
		setOriginRiple(layoutRipple);
		findViewById(R.id.rippleMsgAfterCallerName).setOnClickListener(this);

		layoutRipple = findViewById(R.id.rippleBatteryLevel);
		setOriginRiple(layoutRipple);
		findViewById(R.id.rippleBatteryLevel).setOnClickListener(this);

		layoutRipple = findViewById(R.id.rippleTestVoice);
		setOriginRiple(layoutRipple);
		findViewById(R.id.rippleTestVoice).setOnClickListener(this);

		tbTapToSilent.setOnClickListener(this);
		tbShakeToSilent.setOnClickListener(this);
		tbReadSMS.setOnClickListener(this);
		tbReadEventContent.setOnClickListener(this);

		ivBack.setOnClickListener(this);

	}

	/**
	 * Centres the ripple on the row's first child. The work is posted so it runs after layout;
	 * before layout getWidth and getHeight return zero and the origin would sit at the child's
	 * top-left corner. For a child at x 40 with width 300 the x origin is 40 + 150 = 190; the
	 * halving is integer division, so a width of 301 also adds 150.
	 */
	private void setOriginRiple(final LayoutRipple layoutRipple) {
		layoutRipple.post(new Runnable() {
			@Override
			public void run() {
				View v = layoutRipple.getChildAt(0);
				layoutRipple.setxRippleOrigin(ViewHelper.getX(v)
						+ v.getWidth() / 2);
				layoutRipple.setyRippleOrigin(ViewHelper.getY(v)
						+ v.getHeight() / 2);
				layoutRipple.setRippleColor(Color.parseColor("#5A009688")); // Optional
				layoutRipple.setRippleSpeed(30); // Optional
			}
		});
	}

	/**
	 * Made in init with this activity as its init listener; it can speak only after onInit reports
	 * success, and onDestroy shuts it down.
	 */
	private TextToSpeech tts;

	private void init() {

		Utils.setFont(this, findViewById(R.id.tvHeading));
		// Every read and write in this class goes to this one default preference store.
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		tts = new TextToSpeech(this, this);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Giving each bar its stream's maximum index makes a bar position equal a stream volume
		// index, so progress values pass straight to setStreamVolume and back.
		sbSetRingVolume.setMax(mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_RING));
		sbSetSpeechVolume.setMax(mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		// volumes below these floors are not allowed
		minRingVolume = (int) (mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_RING) * 0.30f);
		// With a ring maximum of 7 the floor above is (int) 2.1 = 2; with a music maximum of 15
		// this speech floor is (int) 7.5 = 7, because the cast cuts off the fraction.
		minSpeechVolume = (int) (mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.50f);

		sbSetRingVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// A hint toast appears each time the user starts to drag the bar.
				Toast.makeText(
						SettingsActivity.this,
						getResources().getString(R.string.toast_volume_ringer_text),
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// fromUser is not checked, so this also runs when settings sets the starting
				// progress. If the screen opens with the ring volume below the floor, both the
				// stream and the stored value are raised to the floor.
				if (progress < minRingVolume) {
					// Snapping the bar back saves and applies the floor, not the lower value; any
					// change notice from this setProgress carries the floor, which is not below
					// it, so it goes to the else branch and does not loop.
					sbSetRingVolume.setProgress(minRingVolume);
					SharedPreferences.Editor edit = pref.edit();
					edit.putInt(constant.SET_RING_TONE_VOLUME, minRingVolume);
					edit.commit();
					// Flag 0 changes the volume without showing the system volume panel or playing
					// a sound.
					mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
							minRingVolume, 0);

				} else {
					// At or above the floor the chosen index is saved and applied as it is; commit
					// writes synchronously before the stream changes.
					SharedPreferences.Editor edit = pref.edit();
					edit.putInt(constant.SET_RING_TONE_VOLUME, progress);
					edit.commit();
					mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
							progress, 0);
				}

			}
		});

		sbSetSpeechVolume
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						Toast.makeText(
								SettingsActivity.this,
								getResources().getString(R.string.toast_volume_speech_text),
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Same clamp, save and apply rule as the ring bar, here for the media
						// stream and the speech volume key.
						if (progress < minSpeechVolume) {
							sbSetSpeechVolume.setProgress(minSpeechVolume);
							SharedPreferences.Editor edit = pref.edit();
							edit.putInt(constant.SET_SPEECH_VOLUME,
									minSpeechVolume);
							edit.commit();
							mAudioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, minSpeechVolume,
									0);

						} else {
							SharedPreferences.Editor edit = pref.edit();
							edit.putInt(constant.SET_SPEECH_VOLUME, progress);
							edit.commit();
							mAudioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id: the four toggles go to methods that flip a stored
		// flag, and the rows open dialogs or speak.
		switch (v.getId()) {
		case R.id.ivBack:
			SettingsActivity.this.finish();
			break;
		case R.id.tbTapToSilent:
			tapeToSilent();
			break;
		case R.id.rippleSetSpeed:
			setSpeedDialog();
			break;
		case R.id.rippleSetPitch:
			setPitchDialog();
			break;
		case R.id.rippleTestVoice:
			speakText();
			break;
		case R.id.tbShakeToSilent:
			shakeToSilent();
			break;
		case R.id.rippleMsgAfterCallerName:
			setMessageDialog();
			break;

		case R.id.tbReadSMS:
			readSmsContent();
			break;
		case R.id.tbReadEventContent:
			readEventContent();
			break;
		case R.id.rippleBatteryLevel:
			id = R.id.rippleBatteryLevel;
			// show the interstitial first if ready; the dialog opens when it closes
			if (interstitial != null) {
				if (interstitial.isLoaded()) {
					interstitial.show();
				} else {
					// With no loaded ad the dialog opens at once, so the row still works when the
					// ad is slow or fails to load.
					setBatteryLevel();

				}
			} else {
				setBatteryLevel();

			}

			break;
		default:
			break;
		}
	}

	/**
	 * The engine is stopped and released when the screen is destroyed, as it is created only once,
	 * in init.
	 */
	@Override
	public void onDestroy() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Pitch and rate are read from the stored choices on every call, so changes made in the speed
	 * and pitch dialogs are heard on the next test; QUEUE_FLUSH drops any phrase still queued, so
	 * repeated taps restart the phrase rather than stacking it.
	 */
	public void speakText() {
		String toSpeak = "Text to speech";
		tts.setPitch(constant.getPitch(this));
		tts.setSpeechRate(constant.getSpeed(this));
		tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * The toggle has already switched itself by the time onClick runs. This method ignores that
	 * state, flips the stored flag instead and then sets the toggle to the new stored value, so
	 * widget and preference end up equal even if they differed before.
	 */
	private void tapeToSilent() {
		SharedPreferences.Editor editor = pref.edit();
		boolean isOn = pref.getBoolean(constant.IS_TAPE_TO_SILENT, false);

		if (isOn) {
			tbTapToSilent.setChecked(false);
			editor.putBoolean(constant.IS_TAPE_TO_SILENT, false);
			editor.commit();
		} else {
			tbTapToSilent.setChecked(true);
			editor.putBoolean(constant.IS_TAPE_TO_SILENT, true);
			editor.commit();

		}

	}

	/**
	 * Same stored-flag flip as tapeToSilent, for the shake setting.
	 */
	private void shakeToSilent() {
		SharedPreferences.Editor editor = pref.edit();
		boolean isOn = pref.getBoolean(constant.IS_SHAKE_TO_SILENT, false);

		if (isOn) {
			tbShakeToSilent.setChecked(false);
			editor.putBoolean(constant.IS_SHAKE_TO_SILENT, false);
			editor.commit();

		} else {
			tbShakeToSilent.setChecked(true);
			editor.putBoolean(constant.IS_SHAKE_TO_SILENT, true);
			editor.commit();
		}

	}

	/**
	 * Edits the phrase kept under SET_MESSAGE; a typed change is saved only when OK is pressed.
	 */
	private void setMessageDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.msg_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog is the device width divided by 1.2, about 83 percent; a width of 1080 gives
		// 900.
		dialog.getWindow().setLayout(
				(int) (Utils.getDeviceWidth(this) / 1.2),
				LayoutParams.WRAP_CONTENT);

		final EditText etSetMessage = dialog
				.findViewById(R.id.etSetMessage);
		final SharedPreferences.Editor editor = pref.edit();
		Button btnOk = dialog.findViewById(R.id.btnBatteryLevelOk);
		Button btnCancel = dialog
				.findViewById(R.id.btnBatteryLevelCancel);

		// A stored message is shown with the cursor at its end. With none stored, the field stays
		// empty with a hint and "Calling" is saved at once as the default, so a value is stored
		// even if the user cancels.
		if (!"".equals(pref.getString(constant.SET_MESSAGE, ""))) {
			etSetMessage.setText(pref.getString(constant.SET_MESSAGE, ""));
			etSetMessage.setSelection(etSetMessage.getText().length());
		} else {
			etSetMessage.setHint("Enter Message");
			editor.putString(constant.SET_MESSAGE, "Calling");

			editor.commit();
		}

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The text is trimmed before saving, so "  Hello  " is stored as "Hello"; an empty
				// field stores an empty string, which the next opening of the dialog replaces with
				// "Calling".
				editor.putString(constant.SET_MESSAGE, etSetMessage.getText()
						.toString().trim());

				editor.commit();
				dialog.dismiss();

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * The five checkboxes act as a single choice: each click stores all five speed flags with only
	 * its own set true and commits at once, so the choice holds even without OK. The dialog is not
	 * cancelable, so OK is the only way to close it.
	 */
	private void setSpeedDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.set_speed_dialog);
		dialog.getWindow().setLayout(
				(int) (Utils.getDeviceWidth(this) / 1.2),
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button btnOk = dialog.findViewById(R.id.btnSetSpeedOk);

		final CheckBox cbVerySlow, cbSlow, cbNormal, cbHigh, cbVeryHigh;

		cbVerySlow = dialog.findViewById(R.id.cbVerySlow);
		cbSlow = dialog.findViewById(R.id.cbSlow);
		cbNormal = dialog.findViewById(R.id.cbNormal);
		cbHigh = dialog.findViewById(R.id.cbHigh);
		cbVeryHigh = dialog.findViewById(R.id.cbVeryHigh);
		final SharedPreferences.Editor edit = pref.edit();

		// The first stored true flag wins, checked from very slow upward. Normal defaults to true,
		// so with nothing stored Normal is checked, and the High and Very high branches are
		// reached only after Normal has been stored as false.
		if (pref.getBoolean(constant.IS_SPEED_VERY_SLOW, false)) {
			cbVerySlow.setChecked(true);
		} else if (pref.getBoolean(constant.IS_SPEED_SLOW, false)) {
			cbSlow.setChecked(true);
		} else if (pref.getBoolean(constant.IS_SPEED_NORMAL, true)) {
			cbNormal.setChecked(true);
		} else if (pref.getBoolean(constant.IS_SPEED_HIGH, false)) {
			cbHigh.setChecked(true);
		} else if (pref.getBoolean(constant.IS_SPEED_VERY_HIGH, false)) {
			cbVeryHigh.setChecked(true);
		}

		cbVerySlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putBoolean(constant.IS_SPEED_VERY_SLOW, true);
				edit.putBoolean(constant.IS_SPEED_SLOW, false);
				edit.putBoolean(constant.IS_SPEED_NORMAL, false);
				edit.putBoolean(constant.IS_SPEED_HIGH, false);
				edit.putBoolean(constant.IS_SPEED_VERY_HIGH, false);
				edit.commit();

				// Checking the box again undoes the automatic uncheck a CheckBox does when its
				// checked box is clicked, so tapping the current choice cannot clear it.
				cbVerySlow.setChecked(true);
				cbSlow.setChecked(false);
				cbNormal.setChecked(false);
				cbHigh.setChecked(false);
				cbVeryHigh.setChecked(false);

			}
		});

		cbSlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putBoolean(constant.IS_SPEED_VERY_SLOW, false);
				edit.putBoolean(constant.IS_SPEED_SLOW, true);
				edit.putBoolean(constant.IS_SPEED_NORMAL, false);
				edit.putBoolean(constant.IS_SPEED_HIGH, false);
				edit.putBoolean(constant.IS_SPEED_VERY_HIGH, false);
				edit.commit();

				cbVerySlow.setChecked(false);
				cbSlow.setChecked(true);
				cbNormal.setChecked(false);
				cbHigh.setChecked(false);
				cbVeryHigh.setChecked(false);

			}
		});

		cbNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				edit.putBoolean(constant.IS_SPEED_VERY_SLOW, false);
				edit.putBoolean(constant.IS_SPEED_SLOW, false);
				edit.putBoolean(constant.IS_SPEED_NORMAL, true);
				edit.putBoolean(constant.IS_SPEED_HIGH, false);
				edit.putBoolean(constant.IS_SPEED_VERY_HIGH, false);
				edit.commit();

				cbVerySlow.setChecked(false);
				cbSlow.setChecked(false);
				cbNormal.setChecked(true);
				cbHigh.setChecked(false);
				cbVeryHigh.setChecked(false);

			}
		});

		cbHigh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				edit.putBoolean(constant.IS_SPEED_VERY_SLOW, false);
				edit.putBoolean(constant.IS_SPEED_SLOW, false);
				edit.putBoolean(constant.IS_SPEED_NORMAL, false);
				edit.putBoolean(constant.IS_SPEED_HIGH, true);
				edit.putBoolean(constant.IS_SPEED_VERY_HIGH, false);
				edit.commit();

				cbVerySlow.setChecked(false);
				cbSlow.setChecked(false);
				cbNormal.setChecked(false);
				cbHigh.setChecked(true);
				cbVeryHigh.setChecked(false);

			}
		});

		cbVeryHigh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				edit.putBoolean(constant.IS_SPEED_VERY_SLOW, false);
				edit.putBoolean(constant.IS_SPEED_SLOW, false);
				edit.putBoolean(constant.IS_SPEED_NORMAL, false);
				edit.putBoolean(constant.IS_SPEED_HIGH, false);
				edit.putBoolean(constant.IS_SPEED_VERY_HIGH, true);
				edit.commit();

				cbVerySlow.setChecked(false);
				cbSlow.setChecked(false);
				cbNormal.setChecked(false);
				cbHigh.setChecked(false);
				cbVeryHigh.setChecked(true);

			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * Works like the speed dialog for the four pitch flags, saving on each click, but this dialog
	 * stays cancelable; the choice is already stored when it closes.
	 */
	private void setPitchDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.set_pitch_dialog);
		dialog.getWindow().setLayout(
				(int) (Utils.getDeviceWidth(this) / 1.2),
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final CheckBox cbPitchVerySlow, cbPitchSlow, cbPitchNormal, cbPitchFast, cbVeryHigh;

		cbPitchVerySlow = dialog.findViewById(R.id.cbPitchVerySlow);
		cbPitchSlow = dialog.findViewById(R.id.cbPitchSlow);
		cbPitchNormal = dialog.findViewById(R.id.cbPitchNormal);
		cbPitchFast = dialog.findViewById(R.id.cbPitchFast);
		cbVeryHigh = dialog.findViewById(R.id.cbVeryHigh);
		final SharedPreferences.Editor edit = pref.edit();

		// Same first-true-wins chain as the speed dialog, with Normal defaulting to true, so an
		// empty store checks Normal.
		if (pref.getBoolean(constant.IS_PITCH_VERY_SLOW, false)) {
			cbPitchVerySlow.setChecked(true);
		} else if (pref.getBoolean(constant.IS_PITCH_SLOW, false)) {
			cbPitchSlow.setChecked(true);
		} else if (pref.getBoolean(constant.IS_PITCH_NORMAL, true)) {
			cbPitchNormal.setChecked(true);
		} else if (pref.getBoolean(constant.IS_PITCH_FAST, false)) {
			cbPitchFast.setChecked(true);
		}

		cbPitchVerySlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putBoolean(constant.IS_PITCH_VERY_SLOW, true);
				edit.putBoolean(constant.IS_PITCH_SLOW, false);
				edit.putBoolean(constant.IS_PITCH_NORMAL, false);
				edit.putBoolean(constant.IS_PITCH_FAST, false);
				edit.commit();

				cbPitchVerySlow.setChecked(true);
				cbPitchSlow.setChecked(false);
				cbPitchNormal.setChecked(false);
				cbPitchFast.setChecked(false);

			}
		});

		cbPitchSlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putBoolean(constant.IS_PITCH_VERY_SLOW, false);
				edit.putBoolean(constant.IS_PITCH_SLOW, true);
				edit.putBoolean(constant.IS_PITCH_NORMAL, false);
				edit.putBoolean(constant.IS_PITCH_FAST, false);
				edit.commit();

				cbPitchVerySlow.setChecked(false);
				cbPitchSlow.setChecked(true);
				cbPitchNormal.setChecked(false);
				cbPitchFast.setChecked(false);

			}
		});

		cbPitchNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putBoolean(constant.IS_PITCH_VERY_SLOW, false);
				edit.putBoolean(constant.IS_PITCH_SLOW, false);
				edit.putBoolean(constant.IS_PITCH_NORMAL, true);
				edit.putBoolean(constant.IS_PITCH_FAST, false);
				edit.commit();

				cbPitchVerySlow.setChecked(false);
				cbPitchSlow.setChecked(false);
				cbPitchNormal.setChecked(true);
				cbPitchFast.setChecked(false);

			}
		});

		cbPitchFast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				edit.putBoolean(constant.IS_PITCH_VERY_SLOW, false);
				edit.putBoolean(constant.IS_PITCH_SLOW, false);
				edit.putBoolean(constant.IS_PITCH_NORMAL, false);
				edit.putBoolean(constant.IS_PITCH_FAST, true);
				edit.commit();

				cbPitchVerySlow.setChecked(false);
				cbPitchSlow.setChecked(false);
				cbPitchNormal.setChecked(false);
				cbPitchFast.setChecked(true);

			}
		});

		Button btnOk = dialog.findViewById(R.id.btnPitchOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * Unlike speed and pitch, the five levels are independent, so any number may be checked.
	 * Nothing is stored until OK, which writes all five flags from the boxes and then rebuilds the
	 * label; Cancel leaves the stored levels as they were.
	 */
	private void setBatteryLevel() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.battery_level_dialog);
		dialog.getWindow().setLayout(
				(int) (Utils.getDeviceWidth(this) / 1.2),
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final CheckBox cbBatteryLevel25, cbBatteryLevel20, cbBatteryLevel15, cbBatteryLevel10, cbBatteryLevel5;

		cbBatteryLevel25 = dialog
				.findViewById(R.id.cbBatteryLevel25);
		cbBatteryLevel20 = dialog
				.findViewById(R.id.cbBatteryLevel20);
		cbBatteryLevel15 = dialog
				.findViewById(R.id.cbBatteryLevel15);
		cbBatteryLevel10 = dialog
				.findViewById(R.id.cbBatteryLevel10);
		cbBatteryLevel5 = dialog.findViewById(R.id.cbBatteryLevel5);
		Button btnOk = dialog.findViewById(R.id.btnBatteryLevelOk);
		Button btnCancel = dialog
				.findViewById(R.id.btnBatteryLevelCancel);
		final SharedPreferences.Editor edit = pref.edit();

		if (pref.getBoolean(constant.IS_BATTERY_LEVEL_25, false)) {
			cbBatteryLevel25.setChecked(true);
		}
		// Level 20 defaults to true here and in selectBatteryLevel, so with nothing stored the box
		// for 20 is checked and the label reads "20".
		if (pref.getBoolean(constant.IS_BATTERY_LEVEL_20, true)) {
			cbBatteryLevel20.setChecked(true);
		}
		if (pref.getBoolean(constant.IS_BATTERY_LEVEL_15, false)) {
			cbBatteryLevel15.setChecked(true);
		}
		if (pref.getBoolean(constant.IS_BATTERY_LEVEL_10, false)) {
			cbBatteryLevel10.setChecked(true);
		}
		if (pref.getBoolean(constant.IS_BATTERY_LEVEL_5, false)) {
			cbBatteryLevel5.setChecked(true);
		}

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (cbBatteryLevel25.isChecked()) {
					edit.putBoolean(constant.IS_BATTERY_LEVEL_25, true);
					edit.commit();
				} else {
					edit.putBoolean(constant.IS_BATTERY_LEVEL_25, false);
					edit.commit();
				}

				if (cbBatteryLevel20.isChecked()) {
					edit.putBoolean(constant.IS_BATTERY_LEVEL_20, true);
					edit.commit();
				} else {
					edit.putBoolean(constant.IS_BATTERY_LEVEL_20, false);
					edit.commit();
				}

				if (cbBatteryLevel15.isChecked()) {
					edit.putBoolean(constant.IS_BATTERY_LEVEL_15, true);
					edit.commit();
				} else {
					edit.putBoolean(constant.IS_BATTERY_LEVEL_15, false);
					edit.commit();
				}

				if (cbBatteryLevel10.isChecked()) {
					edit.putBoolean(constant.IS_BATTERY_LEVEL_10, true);
					edit.commit();
				} else {
					edit.putBoolean(constant.IS_BATTERY_LEVEL_10, false);
					edit.commit();
				}

				if (cbBatteryLevel5.isChecked()) {
					edit.putBoolean(constant.IS_BATTERY_LEVEL_5, true);
					edit.commit();
				} else {
					edit.putBoolean(constant.IS_BATTERY_LEVEL_5, false);
					edit.commit();
				}

				// The label is rebuilt only after the flags are committed, because
				// selectBatteryLevel reads them back from pref.
				selectBatteryLevel();
				dialog.dismiss();

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	// builds a label such as "25-20-5" from the selected battery levels
	private void selectBatteryLevel() {
		if (pref.getBoolean(constant.IS_BATTERY_LEVEL_25, false)) {
			str_Batter_level_25 = "25";
		} else {
			str_Batter_level_25 = "";
		}
		// A level gets a leading dash when any higher level is selected. Only the first selected
		// level has no dash, so each test looks for an undashed value above it. With 20 and 5
		// selected, 20 becomes "20", 15 and 10 stay empty, and 5 sees "20" and becomes "-5",
		// giving "20-5".
		if (pref.getBoolean(constant.IS_BATTERY_LEVEL_20, true)) {
			if (str_Batter_level_25.equals("25")) {
				str_Batter_level_20 = "-20";
			} else {
				str_Batter_level_20 = "20";
			}
		} else {
			str_Batter_level_20 = "";
		}
		if (pref.getBoolean(constant.IS_BATTERY_LEVEL_15, false)) {
			if (str_Batter_level_25.equals("25")
					|| str_Batter_level_20.equals("20")) {
				str_Batter_level_15 = "-15";
			} else {
				str_Batter_level_15 = "15";
			}
		} else {
			str_Batter_level_15 = "";
		}
		if (pref.getBoolean(constant.IS_BATTERY_LEVEL_10, false)) {
			if (str_Batter_level_25.equals("25")
					|| str_Batter_level_20.equals("20")
					|| str_Batter_level_15.equals("15")) {
				str_Batter_level_10 = "-10";
			} else {
				str_Batter_level_10 = "10";
			}
		} else {
			str_Batter_level_10 = "";
		}
		if (pref.getBoolean(constant.IS_BATTERY_LEVEL_5, false)) {
			if (str_Batter_level_25.equals("25")
					|| str_Batter_level_20.equals("20")
					|| str_Batter_level_15.equals("15")
					|| str_Batter_level_10.equals("10")) {
				str_Batter_level_5 = "-5";
			} else {
				str_Batter_level_5 = "5";
			}
		} else {
			str_Batter_level_5 = "";
		}

		// These defaults match the ones above, so the placeholder text appears only when all five
		// flags are stored as false.
		if (pref.getBoolean(constant.IS_BATTERY_LEVEL_25, false)
				|| pref.getBoolean(constant.IS_BATTERY_LEVEL_20, true)
				|| pref.getBoolean(constant.IS_BATTERY_LEVEL_15, false)
				|| pref.getBoolean(constant.IS_BATTERY_LEVEL_10, false)
				|| pref.getBoolean(constant.IS_BATTERY_LEVEL_5, false)) {
			tvBatteryLevel.setText(str_Batter_level_25 + str_Batter_level_20
					+ str_Batter_level_15 + str_Batter_level_10
					+ str_Batter_level_5);
		} else {
			tvBatteryLevel.setText("Select battery level");
		}
	}

	/**
	 * Same stored-flag flip as tapeToSilent, and it also sets the status line under the toggle to
	 * match.
	 */
	private void readSmsContent() {
		SharedPreferences.Editor editor = pref.edit();
		boolean isOn = pref.getBoolean(constant.IS_READ_SMS_CONTENT, false);
		if (isOn) {

			tbReadSMS.setChecked(false);
			tvSetSMSContentState.setText("Read SMS Content is OFF");
			editor.putBoolean(constant.IS_READ_SMS_CONTENT, false);
			editor.commit();
		} else {
			tbReadSMS.setChecked(true);
			editor.putBoolean(constant.IS_READ_SMS_CONTENT, true);
			editor.commit();

			tvSetSMSContentState.setText("Read SMS Content is ON");

		}
	}

	/**
	 * The same flip for the event setting and its status line.
	 */
	private void readEventContent() {
		SharedPreferences.Editor editor = pref.edit();
		boolean isOn = pref.getBoolean(constant.IS_EVENT_CONTENT, false);
		if (isOn) {

			tbReadEventContent.setChecked(false);
			tvSetEventContentState.setText("Read Event Content is OFF");
			editor.putBoolean(constant.IS_EVENT_CONTENT, false);
			editor.commit();

		} else {
			tbReadEventContent.setChecked(true);
			tvSetEventContentState.setText("Read Event Content is ON");
			editor.putBoolean(constant.IS_EVENT_CONTENT, true);
			editor.commit();

		}
	}

	/**
	 * Copies the stored flags into the toggles and status lines, and the live stream volumes into
	 * the bars.
	 */
	private void settings() {
		if (pref.getBoolean(constant.IS_READ_SMS_CONTENT, false)) {
			tbReadSMS.setChecked(true);
			tvSetSMSContentState.setText("Read SMS Content is ON");
		} else {
			tbReadSMS.setChecked(false);
			tvSetSMSContentState.setText("Read SMS Content is OFF");
		}

		if (pref.getBoolean(constant.IS_EVENT_CONTENT, false)) {
			tbReadEventContent.setChecked(true);
			tvSetEventContentState.setText("Read Event Content is ON");
		} else {
			tbReadEventContent.setChecked(false);
			tvSetEventContentState.setText("Read Event Content is OFF");
		}

		if (pref.getBoolean(constant.IS_TAPE_TO_SILENT, false)) {
			tbTapToSilent.setChecked(true);
		} else {
			tbTapToSilent.setChecked(false);
		}

		if (pref.getBoolean(constant.IS_SHAKE_TO_SILENT, false)) {
			tbShakeToSilent.setChecked(true);
		} else {
			tbShakeToSilent.setChecked(false);
		}

		selectBatteryLevel();

		// Moving the bar here runs the listener set in init, which saves the current volume under
		// the volume key and raises it to the floor if it is below, so just opening the screen can
		// change the device volume.
		sbSetRingVolume.setProgress(mAudioManager
				.getStreamVolume(AudioManager.STREAM_RING));
		sbSetSpeechVolume.setProgress(mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));

	}

	@Override
	public void onInit(int initStatus) {

		if (initStatus == TextToSpeech.SUCCESS) {
			// The language is set when US English, or English at least, is available. Otherwise
			// the engine keeps its default language.
			if (tts.isLanguageAvailable(Locale.US) >= TextToSpeech.LANG_AVAILABLE)
				tts.setLanguage(Locale.US);
		}

	}
}
