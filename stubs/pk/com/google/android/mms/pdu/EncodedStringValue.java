/*
 * Stand-in for the phone MMS stack's pk.com.google.android.mms.pdu.EncodedStringValue (repackaged
 * outside code, not served): an MMS header text with its character set, here always UTF-8.
 */
package pk.com.google.android.mms.pdu;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EncodedStringValue {

	private final String mText;

	/**
	 * The charset is always UTF-8 here, whereas AOSP's class also has a constructor that takes and
	 * keeps a charset.
	 */
	public EncodedStringValue(String text) {
		mText = text;
	}

	/** The character set as an IANA MIBenum (106, UTF-8). */
	public int getCharacterSet() {
		return 106;
	}

	public byte[] getTextString() {
		return mText.getBytes(StandardCharsets.UTF_8);
	}

	public String getString() {
		return mText;
	}

	/**
	 * Splits a ';'-separated list of addresses, e.g. "+15550001;+15550002", into one value each;
	 * blank entries are skipped. Null when the list holds no address.
	 */
	public static EncodedStringValue[] extract(String src) {
		if (src == null) {
			return null;
		}
		List<EncodedStringValue> values = new ArrayList<EncodedStringValue>();
		for (String address : src.split(";")) {
			if (address.trim().length() > 0) {
				values.add(new EncodedStringValue(address.trim()));
			}
		}
		return values.isEmpty() ? null : values.toArray(new EncodedStringValue[values.size()]);
	}
}
