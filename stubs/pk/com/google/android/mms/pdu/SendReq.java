/*
 * Stand-in for the phone MMS stack's pk.com.google.android.mms.pdu.SendReq (repackaged outside
 * code, not served): the fields of an m-send-req, its transaction id, recipients and body.
 */
package pk.com.google.android.mms.pdu;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only transaction id, recipients and body, while Android's SendReq constructor also sets
 * message type, version and From.
 */
public class SendReq {

	private final String mTransactionId;
	private final List<EncodedStringValue> mTo = new ArrayList<EncodedStringValue>();
	private PduBody mBody;

	public SendReq() {
		// Unique per request: the clock in hex, e.g. 255 ms gives "Tff".
		mTransactionId = "T" + Long.toHexString(System.currentTimeMillis());
	}

	public String getTransactionId() {
		return mTransactionId;
	}

	public void addTo(EncodedStringValue to) {
		mTo.add(to);
	}

	public List<EncodedStringValue> getTo() {
		return mTo;
	}

	public void setBody(PduBody body) {
		mBody = body;
	}

	public PduBody getBody() {
		return mBody;
	}
}
