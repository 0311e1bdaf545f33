/*
 * Stand-in for the phone MMS stack's pk.com.google.android.mms.pdu.PduHeaders (repackaged outside
 * code, not served): the codes of the OMA MMS encapsulation (OMA-TS-MMS-ENC) and of WSP
 * (WAP-230-WSP) that PduComposer writes and the MMS transaction code reads.
 */
package pk.com.google.android.mms.pdu;

/**
 * Holds the MMS header, message-type, status and WSP codes as constants, and maps well-known
 * content-type codes to names both ways through one sparse table, where an unlisted code gives
 * null and an unlisted type gives -1.
 */
public class PduHeaders {

	// MMS header fields: the field's assigned number with the high bit set.
	public static final int CONTENT_TYPE = 0x84;
	public static final int DATE = 0x85;
	public static final int FROM = 0x89;
	public static final int MESSAGE_ID = 0x8B;
	public static final int MESSAGE_TYPE = 0x8C;
	public static final int MMS_VERSION = 0x8D;
	public static final int RESPONSE_STATUS = 0x92;
	public static final int SUBJECT = 0x96;
	public static final int TO = 0x97;
	public static final int TRANSACTION_ID = 0x98;

	// X-Mms-Message-Type values.
	public static final int MESSAGE_TYPE_SEND_REQ = 0x80;
	public static final int MESSAGE_TYPE_SEND_CONF = 0x81;
	public static final int MESSAGE_TYPE_RETRIEVE_CONF = 0x84;

	// From: the sender's address is filled in by the MMSC (insert-address-token) or given.
	public static final int FROM_ADDRESS_PRESENT_TOKEN = 0x80;
	public static final int FROM_INSERT_ADDRESS_TOKEN = 0x81;

	// X-Mms-MMS-Version 1.2 as a short integer: major version in bits 4-6, minor in bits 0-3.
	public static final int MMS_VERSION_1_2 = 0x92;

	// X-Mms-Response-Status values.
	public static final int RESPONSE_STATUS_OK = 0x80;
	public static final int RESPONSE_STATUS_ERROR_MESSAGE_FORMAT_CORRUPT = 0x83;

	// WSP part headers and content-type parameters (well-known codes with the high bit set).
	public static final int PART_CONTENT_LOCATION = 0x8E;
	public static final int PART_CONTENT_ID = 0xC0;
	public static final int PARAM_CHARSET = 0x81;
	public static final int PARAM_NAME = 0x85;

	// Character set UTF-8 (IANA MIBenum 106) as a short integer.
	public static final int CHARSET_UTF_8 = 0xEA;

	// WSP well-known content types (OMNA WSP content type numbers) the app sends or receives.
	private static final String[] WELL_KNOWN_TYPES = new String[0x34];
	static {
		WELL_KNOWN_TYPES[0x03] = "text/plain";
		WELL_KNOWN_TYPES[0x06] = "text/x-vCalendar";
		WELL_KNOWN_TYPES[0x07] = "text/x-vCard";
		WELL_KNOWN_TYPES[0x1D] = "image/gif";
		WELL_KNOWN_TYPES[0x1E] = "image/jpeg";
		WELL_KNOWN_TYPES[0x1F] = "image/tiff";
		WELL_KNOWN_TYPES[0x20] = "image/png";
		WELL_KNOWN_TYPES[0x21] = "image/vnd.wap.wbmp";
		WELL_KNOWN_TYPES[0x23] = "application/vnd.wap.multipart.mixed";
		WELL_KNOWN_TYPES[0x33] = "application/vnd.wap.multipart.related";
	}

	/** The content type of a well-known code (without the high bit), or null when not listed. */
	public static String wellKnownType(int code) {
		return code < WELL_KNOWN_TYPES.length ? WELL_KNOWN_TYPES[code] : null;
	}

	/** The well-known code (without the high bit) of a content type, or -1 when it has none. */
	public static int wellKnownCode(String type) {
		for (int i = 0; i < WELL_KNOWN_TYPES.length; i++) {
			if (type.equalsIgnoreCase(WELL_KNOWN_TYPES[i])) {
				return i;
			}
		}
		return -1;
	}
}
