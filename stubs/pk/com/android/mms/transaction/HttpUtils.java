/*
 * Stand-in for the phone MMS stack's pk.com.android.mms.transaction.HttpUtils (repackaged outside
 * code, not served): the HTTP exchange with the MMSC, a POST of a PDU or a GET of a message.
 */
package pk.com.android.mms.transaction;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HttpUtils {

	public static final int HTTP_POST_METHOD = 1;
	public static final int HTTP_GET_METHOD = 2;

	/**
	 * Posts pdu (method 1) to url, or gets url (method 2), through proxyHost:proxyPort when
	 * isProxySet, and returns the reply body. token names the transaction for the caller only.
	 * A reply status other than 200 throws IOException.
	 */
	public static byte[] httpConnection(Context context, long token, String url, byte[] pdu,
			int method, boolean isProxySet, String proxyHost, int proxyPort) throws IOException {
		URL address = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) (isProxySet
				? address.openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxyHost, proxyPort)))
				: address.openConnection());
		try {
			// Only Accept is set here, whereas AOSP's httpConnection also sends User-Agent and
			// Accept-Language headers.
			connection.setRequestProperty("Accept",
					"*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
			if (method == HTTP_POST_METHOD) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
				connection.setFixedLengthStreamingMode(pdu.length);
				OutputStream out = connection.getOutputStream();
				out.write(pdu);
				out.close();
			} else if (method == HTTP_GET_METHOD) {
				connection.setRequestMethod("GET");
			} else {
				// This stub throws here, whereas AOSP's httpConnection logs an unknown method and
				// returns null.
				throw new IllegalArgumentException("Unknown HTTP method: " + method);
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP error: " + status + " " + connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
