/*
 * Stand-in for the phone MMS stack's pk.com.android.mms.transaction.TransactionService (repackaged
 * outside code, not served). The app starts it with "uri" (a received MMS notification in
 * content://mms) and "type" 1 to download that message: it gets the message from the notification's
 * content location (column ct_l) through the APN settings' proxy, and stores the m-retrieve-conf
 * (OMA-TS-MMS-ENC) as the row's sender, subject and parts.
 */
package pk.com.android.mms.transaction;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import pk.com.android.mms.util.DownloadManager;
import pk.com.google.android.mms.pdu.PduHeaders;

public class TransactionService extends Service {

	private static final int TYPE_RETRIEVE = 1;

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Only type 1 with a uri is handled here, whereas AOSP's service also handles
		// notification, send and read-report transactions.
		if (intent != null && intent.getIntExtra("type", -1) == TYPE_RETRIEVE
				&& intent.getStringExtra("uri") != null) {
			final Uri uri = Uri.parse(intent.getStringExtra("uri"));
			DownloadManager.init(this);
			// The HTTP request blocks, so it runs off the main thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						retrieve(uri);
					} catch (Exception e) {
						Log.e("TransactionService", "Retrieving " + uri + " failed", e);
						// 0: no download under way, the row still offers a retry.
						DownloadManager.getInstance().markState(uri, 0);
					}
					stopSelf(startId);
				}
			}).start();
		} else {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void retrieve(Uri uri) throws IOException {
		String location = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { "ct_l" }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				location = cursor.getString(0);
			}
			cursor.close();
		}
		if (location == null) {
			throw new IOException("No content location");
		}

		// The proxy of the APN settings, as SendMMSService reads them; "Not Set" is no proxy.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// AOSP reads the MMS proxy and port from the current APN in the telephony carriers table,
		// not from app preferences.
		String proxy = prefs.getString("prefsAPNSettingsProxy", "Not Set");
		int port = -1;
		try {
			port = Integer.parseInt(prefs.getString("prefsAPNSettingsPort", "Not Set"));
		} catch (NumberFormatException e) {
		}
		boolean proxySet = proxy.length() > 0 && !proxy.equalsIgnoreCase("Not Set") && port > 0;
		byte[] pdu = HttpUtils.httpConnection(this, -1L, location, null,
				HttpUtils.HTTP_GET_METHOD, proxySet, proxy, port);

		// No m-acknowledge-ind goes back to the MMSC here, whereas AOSP's retrieve transaction
		// sends one after storing the message.
		store(uri, new Reader(pdu));
	}

	/** Stores the m-retrieve-conf's From, Subject and Date into the row, its parts as part rows. */
	private void store(Uri uri, Reader pdu) throws IOException {
		// The notification row itself is filled in here, whereas AOSP persists the retrieved
		// message through PduPersister as a new inbox message.
		String id = uri.getLastPathSegment();
		ContentValues message = new ContentValues();
		String from = null;
		String[] contentType = null;
		while (contentType == null && pdu.more()) {
			int field = pdu.octet();
			switch (field) {
			case PduHeaders.MESSAGE_TYPE:
				if (pdu.octet() != PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF) {
					throw new IOException("Not an m-retrieve-conf");
				}
				break;
			case PduHeaders.FROM:
				int end = pdu.valueLength();
				end += pdu.pos;
				if (pdu.octet() == PduHeaders.FROM_ADDRESS_PRESENT_TOKEN) {
					from = pdu.encodedString();
				}
				pdu.pos = end;
				break;
			case PduHeaders.SUBJECT:
				message.put("sub", pdu.encodedString());
				// UTF-8 is recorded whatever charset the PDU gave, whereas AOSP keeps the charset
				// each header carries.
				message.put("sub_cs", 106);
				break;
			case PduHeaders.DATE:
				message.put("date", pdu.longInteger());
				break;
			case PduHeaders.CONTENT_TYPE:
				contentType = pdu.contentType();
				break;
			default:
				if (field < 0x80) {
					// An application header: its name and value are both text.
					pdu.pos--;
					pdu.text();
				}
				pdu.skipValue();
			}
		}
		if (contentType == null) {
			throw new IOException("No content type");
		}

		if (contentType[0].startsWith("application/vnd.wap.multipart.")) {
			int count = pdu.uintvar();
			for (int i = 0; i < count; i++) {
				int headersLength = pdu.uintvar();
				int dataLength = pdu.uintvar();
				int headersEnd = pdu.pos + headersLength;
				String[] partType = pdu.contentType();
				String location = null;
				String contentId = null;
				while (pdu.pos < headersEnd) {
					int header = pdu.octet();
					if (header == PduHeaders.PART_CONTENT_LOCATION) {
						location = pdu.text();
					} else if (header == PduHeaders.PART_CONTENT_ID) {
						contentId = pdu.text();
					} else {
						if (header < 0x80) {
							pdu.pos--;
							pdu.text();
						}
						pdu.skipValue();
					}
				}
				pdu.pos = headersEnd;
				storePart(id, partType, location, contentId, pdu.bytes(dataLength));
			}
		} else {
			storePart(id, contentType, null, null, pdu.bytes(pdu.buf.length - pdu.pos));
		}

		if (from != null) {
			ContentValues addr = new ContentValues();
			addr.put("address", from.replace("/TYPE=PLMN", ""));
			addr.put("charset", 106);
			addr.put("type", PduHeaders.FROM);
			getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), addr);
		}
		message.put("m_type", PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF);
		message.put("ct_t", contentType[0]);
		getContentResolver().update(uri, message, null, null);
	}

	private void storePart(String id, String[] type, String location, String contentId, byte[] data)
			throws IOException {
		ContentValues part = new ContentValues();
		part.put("mid", id);
		part.put("ct", type[0]);
		part.put("name", type[1]);
		// Every part is marked UTF-8 here, whereas AOSP stores the part's own charset.
		part.put("chset", 106);
		part.put("cl", location);
		part.put("cid", contentId);
		if (type[0].startsWith("text/")) {
			part.put("text", new String(data, StandardCharsets.UTF_8));
		}
		Uri res = getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), part);
		if (!type[0].startsWith("text/")) {
			OutputStream out = getContentResolver().openOutputStream(res);
			out.write(data);
			out.close();
		}
	}

	/** Reads the WSP encoded values of a PDU from pos on. */
	public static class Reader {
		final byte[] buf;
		public int pos;

		public Reader(byte[] buf) {
			this.buf = buf;
		}

		boolean more() {
			return pos < buf.length;
		}

		int octet() throws IOException {
			if (pos >= buf.length) {
				throw new IOException("PDU ends early");
			}
			return buf[pos++] & 0xFF;
		}

		byte[] bytes(int length) throws IOException {
			if (pos + length > buf.length) {
				throw new IOException("PDU ends early");
			}
			pos += length;
			return Arrays.copyOfRange(buf, pos - length, pos);
		}

		int uintvar() throws IOException {
			int value = 0;
			int octet;
			do {
				octet = octet();
				value = (value << 7) | (octet & 0x7F);
			} while ((octet & 0x80) != 0);
			return value;
		}

		/** Value-length: an octet up to 30, or 31 and a uintvar. */
		int valueLength() throws IOException {
			int length = octet();
			if (length < 31) {
				return length;
			}
			if (length == 31) {
				return uintvar();
			}
			throw new IOException("Not a value length: " + length);
		}

		/** Text-string or quoted string, without its leading quote and its 0 end. */
		String text() throws IOException {
			if (pos < buf.length && (buf[pos] == 0x7F || buf[pos] == '"')) {
				pos++;
			}
			int start = pos;
			while (octet() != 0) {
			}
			return new String(buf, start, pos - 1 - start, StandardCharsets.UTF_8);
		}

		/** Short-integer (one octet of 128 or more) or long-integer (length, then octets). */
		long longInteger() throws IOException {
			int first = octet();
			if (first >= 0x80) {
				return first & 0x7F;
			}
			long value = 0;
			for (int i = 0; i < first; i++) {
				value = (value << 8) | octet();
			}
			return value;
		}

		/** Encoded-string-value: a text, or length, charset and text (taken as UTF-8). */
		String encodedString() throws IOException {
			if ((buf[pos] & 0xFF) >= 32) {
				return text();
			}
			int end = valueLength();
			end += pos;
			longInteger();
			String text = text();
			pos = end;
			return text;
		}

		/** Skips one value, whatever its kind, by its first octet. */
		public void skipValue() throws IOException {
			int first = buf[pos] & 0xFF;
			if (first < 32) {
				int length = valueLength();
				pos += length;
			} else if (first < 128) {
				text();
			} else {
				pos++;
			}
		}

		/** Content-type-value: { media type, name parameter or null }. */
		String[] contentType() throws IOException {
			String[] type = new String[2];
			int first = buf[pos] & 0xFF;
			int end = -1;
			if (first < 32) {
				end = valueLength();
				end += pos;
				first = buf[pos] & 0xFF;
			}
			if (first >= 0x80) {
				pos++;
				type[0] = PduHeaders.wellKnownType(first & 0x7F);
			} else if (first < 32) {
				longInteger();
			} else {
				type[0] = text();
			}
			if (type[0] == null) {
				type[0] = "application/octet-stream";
			}
			while (pos < end) {
				int parameter = buf[pos] & 0xFF;
				if (parameter == PduHeaders.PARAM_NAME) {
					pos++;
					type[1] = text();
				} else {
					if (parameter >= 0x80) {
						pos++;
					} else {
						text();
					}
					skipValue();
				}
			}
			if (end >= 0) {
				pos = end;
			}
			return type;
		}
	}
}
