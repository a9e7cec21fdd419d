/*
 * Delivers an SMS as the platform would, as a received broadcast with two PDUs, runs the service
 * the receiver started and checks the speech, the overlay text and the reply path. The sender's
 * name comes from a fake contacts provider, and each test looks at the first overlay put on
 * screen. The reply button works in two steps: the first tap shows the text field, and a later tap
 * sends its trimmed text to the sender through the platform SMS manager, which the tests read back
 * from its shadow. A non-numeric sender is refused with a toast, and a second message releases the
 * first message's speech engine.
 */
package com.quatevia.callidspeaker;

import static com.quatevia.callidspeaker.utility.constant.DISPLAY_NAME;
import static com.quatevia.callidspeaker.utility.constant.IS_READ_SMS_CONTENT;
import static com.quatevia.callidspeaker.utility.constant.PHONE_NO;
import static com.quatevia.callidspeaker.utility.constant.SMS_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.quatevia.callidspeaker.service.TTSSMSService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** J13: the SMS announcement, its overlay and the reply. */
public class SmsTest extends AppTest {

	private FakeProvider contacts;

	@Before
	public void setUp() {
		// Gives each test an empty contacts provider; a sender with no row is spoken as "Unknown".
		contacts = Robolectric.setupContentProvider(FakeProvider.class, "com.android.contacts");
		// the shadow of the one SmsManager outlives a test
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/** A GSM SMS-DELIVER PDU from +911234567890 with the text in UCS-2. */
	private static byte[] pdu(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] { 0, 4, 12, (byte) 0x91, 0x19, 0x21, 0x43, 0x65, (byte) 0x87, 0x09, 0, 8, 0x62, 0x10, 0x10, 0, 0, 0, 0 });
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The length byte counts bytes of the UTF-16BE text, two per character, so "Hello " gives
		// 12.
		pdu.write(body.length);
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	private void sms() {
		// The two PDUs arrive in one broadcast and form one message whose parts are joined: "Hello
		// there".
		broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu("Hello "), pdu("there") }));
	}

	private TextView receive() {
		sms();
		runStartedService(TTSSMSService.class);
		// The reader line of the first overlay that the service put on screen.
		return overlays().get(0).findViewById(R.id.tvSmsReader);
	}

	@Test
	public void smsIsSpokenShownAndAnswered() {
		// The lookup key keeps the leading plus, since the full sender number is looked up.
		contacts.rows.put("/phone_lookup/+911234567890", new Object[][] { { "Bob" } });
		TextView reader = receive();
		// With text reading off, only the name is spoken, then each of the last ten digits
		// followed by a space.
		assertEquals("Bob 1 2 3 4 5 6 7 8 9 0 ", spoken(initSpeech()));
		// The overlay shows the sender's number, a line break and the joined text.
		assertEquals("+911234567890\nHello there", reader.getText().toString());

		View overlay = overlays().get(0);
		TextView field = overlay.findViewById(R.id.etTextMsg);
		// The first reply tap only shows the text field and sends nothing.
		overlay.findViewById(R.id.tvSmsReply).performClick();
		assertEquals(View.VISIBLE, field.getVisibility());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		// The second tap sends the trimmed text to the sender's number, shows a toast and takes
		// the overlay down.
		field.setText(" On my way ");
		overlay.findViewById(R.id.tvSmsReply).performClick();
		assertEquals("+911234567890", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("On my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("Message Sent", ShadowToast.getTextOfLatestToast());
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void textIsReadWhenSwitchedOnUnknownSenderAndCancel() {
		pref().edit().putBoolean(IS_READ_SMS_CONTENT, true).commit();
		receive();
		TextToSpeech tts = initSpeech();
		// With text reading on, the text follows the digits after a line break; no contact row
		// gives "Unknown".
		assertEquals("Unknown 1 2 3 4 5 6 7 8 9 0 \nHello there", spoken(tts));
		overlays().get(0).findViewById(R.id.tvSmsCancel).performClick();
		// Cancel removes the overlay and stops the speech.
		assertTrue(overlays().isEmpty() && shadowOf(tts).isStopped());
	}

	@Test
	public void replyToANameIsRefused() {
		// The service is started directly with a sender made of letters and text that starts with
		// a line break, as the receiver builds it.
		Intent sms = new Intent(app, TTSSMSService.class).putExtra(PHONE_NO, "BANK").putExtra(DISPLAY_NAME, "Unknown").putExtra(SMS_CONTENT, "\nCode 1");
		Robolectric.buildService(TTSSMSService.class, sms).create().startCommand(0, 1);
		// The sender has no digits and text reading is off, so only the name is spoken.
		assertEquals("Unknown", spoken(initSpeech()));
		View overlay = overlays().get(0);
		overlay.findViewById(R.id.tvSmsReply).performClick();
		((TextView) overlay.findViewById(R.id.etTextMsg)).setText("Stop");
		overlay.findViewById(R.id.tvSmsReply).performClick();
		// A reply to a sender that is not a number is refused with a toast, and nothing is sent.
		assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void aSecondSmsReleasesTheFirstSpeechEngine() {
		sms();
		ServiceController<TTSSMSService> service = runStartedService(TTSSMSService.class);
		TextToSpeech first = initSpeech();
		sms();
		// Handing the second message's intent to the running service must shut down the engine
		// made for the first.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertTrue(shadowOf(first).isShutdown());
	}
}
