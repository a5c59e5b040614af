/*
 * Builds a single SMS-DELIVER pdu byte by byte and sends it as the system SMS_RECEIVED broadcast,
 * so the app's own receiver parses it exactly as it would a real message. The sender's digits are
 * packed as semi-octets, and the body is carried as UTF-16 with its byte length.
 */
package com.melsatra.smartkheti.starter;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** Delivers an incoming SMS to the app as the phone would: an SMS_RECEIVED broadcast with pdus. */
public class Sms {

    /** One 3GPP SMS-DELIVER pdu (UCS-2 text, up to 70 characters), broadcast, main looper idled. */
    public static void deliver(String from, String body) {
        // The plus sign only chooses the address type below; just the digits go into the address
        // field.
        String digits = from.replace("+", "");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                   // no SMSC
        pdu.write(0x04);                                   // SMS-DELIVER
        // The address length counts digits, not bytes, so an odd count still reports the odd
        // number even though an F pads the last byte.
        pdu.write(digits.length());
        // A leading plus marks the address as international (0x91); otherwise 0x81 is used.
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        String d = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < d.length(); i += 2) {
            // Each pair of digits goes into one byte, low nibble first: digits 12345 become 12345F
            // and then the bytes 0x21, 0x43, 0xF5.
            pdu.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
        }
        pdu.write(0x00);                                   // protocol id
        pdu.write(0x08);                                   // UCS-2
        byte[] time = {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        pdu.write(time, 0, time.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The user data length is the UTF-16 byte count, two per character, so the body "Your OTP
        // is 1234" gives 32.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);

        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // pdus is an array of byte arrays, one per message part; a single part is sent here.
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper runs the receiver and anything it posts before deliver returns,
        // so callers can assert on its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
