/*
 * Builds the bytes of one incoming GSM text and wraps them in the SMS_RECEIVED intent with a 3gpp
 * format extra, so a receiver can parse it as it would a real delivery. deliver builds the bytes
 * and received wraps them.
 */
package pk.branolia.texter.devicestore;

import android.content.Intent;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;

/**
 * The SMS_RECEIVED broadcast the phone sends for an incoming text: one GSM SMS-DELIVER PDU
 * (3GPP TS 23.040: no SMSC, originating address, GSM 7-bit body). Keep bodies to letters, digits,
 * space and . , ? ! which the GSM alphabet codes as ASCII does.
 */
public final class SmsPdu {

    private SmsPdu() {
    }

    public static Intent received(String from, String body) {
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{deliver(from, body)})
                .putExtra("format", "3gpp");
    }

    public static byte[] deliver(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                               // no SMSC address
        out.write(0x04);                               // SMS-DELIVER, no more messages
        String digits = from.replace("+", "");
        // The address length counts digits, not bytes, and leaves out the + sign, which only sets
        // the type byte below.
        out.write(digits.length());
        out.write(from.startsWith("+") ? 0x91 : 0x81); // international or unknown numbering
        // An odd digit count takes an F filler nibble, and each pair is written low digit first:
        // 12345 becomes the bytes 0x21 0x43 0xF5.
        String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        out.write(0x00);                               // protocol id
        out.write(0x00);                               // GSM 7-bit default alphabet
        out.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00}, 0, 7); // 2025-01-01 12:00:00
        // The user data length counts characters, which equals septets only for the basic
        // characters the class note allows.
        out.write(body.length());                      // septets
        int bits = 0;
        int acc = 0;
        for (char c : body.toCharArray()) {
            // Septets are packed low bit first. For "hi", 'h' (0x68) fills 7 bits, then 'i'
            // shifted by 7 makes 14 bits (0x34E8). Byte 0xE8 goes out, and 6 bits (0x34) are left.
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Leftover bits become one final partial byte, so "hi" ends with 0x34. Nothing more is
        // written when the bit count is a multiple of 8.
        if (bits > 0) {
            out.write(acc);
        }
        return out.toByteArray();
    }
}
