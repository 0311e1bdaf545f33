package pk.branolia.texter.vo;

import android.net.Uri;

/**
 * One part of an outgoing MMS: its kind ("Text", "Image", "Audio", "Video"), MIME type, the
 * content Uri it is read from and its bytes once read.
 */
public class SentMMSVo {

	public String Name;
	public String MimeType;
	public byte[] Data;
	public Uri DataUri;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getMimeType() {
		return MimeType;
	}

	public void setMimeType(String mimeType) {
		MimeType = mimeType;
	}

	public byte[] getData() {
		return Data;
	}

	public void setData(byte[] data) {
		Data = data;
	}

	public Uri getDataUri() {
		return DataUri;
	}

}
