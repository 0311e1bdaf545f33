/*
 * Stand-in for the phone MMS stack's pk.com.google.android.mms.pdu.PduComposer (repackaged outside
 * code, not served): encodes a SendReq as an m-send-req PDU, written from the OMA MMS
 * encapsulation (OMA-TS-MMS-ENC) and the WSP encoding rules (WAP-230-WSP).
 */
package pk.com.google.android.mms.pdu;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class PduComposer {

	private final SendReq mRequest;

	/**
	 * The context is ignored here, whereas AOSP's composer uses its content resolver to read part
	 * data.
	 */
	public PduComposer(Context context, SendReq request) {
		mRequest = request;
	}

	/**
	 * The m-send-req: message type, transaction id and version first, From filled in by the MMSC,
	 * one To per recipient, and Content-Type last, followed by the multipart body.
	 */
	public byte[] make() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(PduHeaders.MESSAGE_TYPE);
		out.write(PduHeaders.MESSAGE_TYPE_SEND_REQ);
		out.write(PduHeaders.TRANSACTION_ID);
		writeText(out, mRequest.getTransactionId().getBytes(StandardCharsets.US_ASCII));
		out.write(PduHeaders.MMS_VERSION);
		out.write(PduHeaders.MMS_VERSION_1_2);
		out.write(PduHeaders.FROM);
		out.write(1);
		out.write(PduHeaders.FROM_INSERT_ADDRESS_TOKEN);
		// No Subject, Cc, Bcc or other optional headers are written here, whereas AOSP's composer
		// copies those the request carries.
		for (EncodedStringValue to : mRequest.getTo()) {
			out.write(PduHeaders.TO);
			writeEncodedString(out, address(to.getString()).getBytes(StandardCharsets.UTF_8));
		}
		out.write(PduHeaders.CONTENT_TYPE);
		// The content type is always multipart.mixed with no start or type parameter, whereas AOSP
		// writes the request's own content type.
		out.write(0x80 | PduHeaders.wellKnownCode("application/vnd.wap.multipart.mixed"));

		PduBody body = mRequest.getBody();
		int count = body == null ? 0 : body.getPartsNum();
		writeUintvar(out, count);
		for (int i = 0; i < count; i++) {
			writePart(out, body.getPart(i), i);
		}
		return out.toByteArray();
	}

	/** A phone number is sent as digits with its type, "+15550001/TYPE=PLMN"; an e-mail as is. */
	private static String address(String address) {
		if (address.contains("@") || address.contains("/TYPE=")) {
			return address;
		}
		return address.replaceAll("[^0-9+*#]", "") + "/TYPE=PLMN";
	}

	/** A multipart entry: headers length, data length, content type, part headers, data. */
	private static void writePart(ByteArrayOutputStream out, PduPart part, int index) {
		String type = new String(part.getContentType(), StandardCharsets.US_ASCII);
		byte[] name = part.getName();
		// Only getData is read, so a part with no data goes out empty, whereas AOSP reads such a
		// part from its data URI.
		byte[] data = part.getData() == null ? new byte[0] : part.getData();

		ByteArrayOutputStream headers = new ByteArrayOutputStream();
		writeContentType(headers, type, name);
		// Content-Location comes from the name or the index, and Content-ID from the index,
		// whereas AOSP uses the part's own values.
		headers.write(PduHeaders.PART_CONTENT_LOCATION);
		writeText(headers, name != null ? name
				: ("part" + index).getBytes(StandardCharsets.US_ASCII));
		// Content-ID is a quoted string: a '"' before the text.
		headers.write(PduHeaders.PART_CONTENT_ID);
		headers.write('"');
		writeText(headers, ("<part" + index + ">").getBytes(StandardCharsets.US_ASCII));

		writeUintvar(out, headers.size());
		writeUintvar(out, data.length);
		out.write(headers.toByteArray(), 0, headers.size());
		out.write(data, 0, data.length);
	}

	/**
	 * The media type alone (well-known code or text) when it has no parameters, otherwise the
	 * general form: value length, media type, charset (UTF-8 for text parts), name.
	 */
	private static void writeContentType(ByteArrayOutputStream out, String type, byte[] name) {
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		int code = PduHeaders.wellKnownCode(type);
		if (code >= 0) {
			value.write(0x80 | code);
		} else {
			writeText(value, type.getBytes(StandardCharsets.US_ASCII));
		}
		int mediaLength = value.size();
		// Only text parts get a charset, and it is always UTF-8, whereas AOSP writes the part's
		// own charset.
		if (type.toLowerCase().startsWith("text/")) {
			value.write(PduHeaders.PARAM_CHARSET);
			value.write(PduHeaders.CHARSET_UTF_8);
		}
		if (name != null) {
			value.write(PduHeaders.PARAM_NAME);
			writeText(value, name);
		}
		if (value.size() > mediaLength) {
			writeValueLength(out, value.size());
		}
		out.write(value.toByteArray(), 0, value.size());
	}

	/** Encoded-string-value with its charset: value length, charset, text. */
	private static void writeEncodedString(ByteArrayOutputStream out, byte[] text) {
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		value.write(PduHeaders.CHARSET_UTF_8);
		writeText(value, text);
		writeValueLength(out, value.size());
		out.write(value.toByteArray(), 0, value.size());
	}

	/** Text-string: the octets and a 0 end; a first octet of 128 or more is quoted with 127. */
	private static void writeText(ByteArrayOutputStream out, byte[] text) {
		if (text.length > 0 && (text[0] & 0xFF) >= 0x80) {
			out.write(0x7F);
		}
		out.write(text, 0, text.length);
		out.write(0);
	}

	/** Value-length: one octet up to 30, otherwise 31 and a uintvar. */
	private static void writeValueLength(ByteArrayOutputStream out, int length) {
		if (length <= 30) {
			out.write(length);
		} else {
			out.write(31);
			writeUintvar(out, length);
		}
	}

	/** Uintvar: 7 bits an octet, most significant first, the high bit set on all but the last. */
	private static void writeUintvar(ByteArrayOutputStream out, int value) {
		byte[] octets = new byte[5];
		int start = octets.length - 1;
		octets[start] = (byte) (value & 0x7F);
		for (value >>>= 7; value != 0; value >>>= 7) {
			octets[--start] = (byte) (0x80 | (value & 0x7F));
		}
		out.write(octets, start, octets.length - start);
	}
}
