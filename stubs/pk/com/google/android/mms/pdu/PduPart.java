/*
 * Stand-in for the phone MMS stack's pk.com.google.android.mms.pdu.PduPart (repackaged outside
 * code, not served): one part of an MMS body, its name, content type and data.
 */
package pk.com.google.android.mms.pdu;

/**
 * Holds a part's name, content type and data as plain fields, storing null where Android's PduPart
 * throws.
 */
public class PduPart {

	private byte[] mName;
	private byte[] mContentType;
	private byte[] mData;

	public void setName(byte[] name) {
		mName = name;
	}

	public byte[] getName() {
		return mName;
	}

	public void setContentType(byte[] contentType) {
		mContentType = contentType;
	}

	public byte[] getContentType() {
		return mContentType;
	}

	public void setData(byte[] data) {
		mData = data;
	}

	public byte[] getData() {
		return mData;
	}
}
