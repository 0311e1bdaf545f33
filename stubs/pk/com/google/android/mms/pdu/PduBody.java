/*
 * Stand-in for the phone MMS stack's pk.com.google.android.mms.pdu.PduBody (repackaged outside
 * code, not served): the parts of an MMS body, in order.
 */
package pk.com.google.android.mms.pdu;

import java.util.ArrayList;
import java.util.List;

public class PduBody {

	/**
	 * No lookup by content id or location is kept here, unlike AOSP's PduBody.
	 */
	private final List<PduPart> mParts = new ArrayList<PduPart>();

	public void addPart(PduPart part) {
		mParts.add(part);
	}

	public int getPartsNum() {
		return mParts.size();
	}

	public PduPart getPart(int index) {
		return mParts.get(index);
	}
}
