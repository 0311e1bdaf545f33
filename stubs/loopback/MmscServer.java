/*
 * Loopback replacement for the carrier's MMSC: an HTTP server on 127.0.0.1 that records each PDU
 * posted to it and answers with an m-send-conf (OMA-TS-MMS-ENC) carrying the request's transaction
 * id: status Ok for an m-send-req, message-format-corrupt for anything else. Point the APN settings
 * (pref prefsAPNSettingsMMSC) at getUrl().
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pk.com.google.android.mms.pdu.PduHeaders;

public class MmscServer extends LoopbackServer<byte[]> {

	private int messageCount;

	/** Starts the server on a free port of the loopback address. */
	public MmscServer() throws IOException {
	}

	@Override
	void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestMethod().equals("POST")) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		byte[] pdu = body(exchange);
		record(pdu);
		reply(exchange, "application/vnd.wap.mms-message", sendConf(pdu));
	}

	/** The MMSC address, e.g. "http://127.0.0.1:40123/mms". */
	public String getUrl() {
		return address("/mms");
	}

	/** m-send-conf: message type, the request's transaction id, version, response status, id. */
	private synchronized byte[] sendConf(byte[] request) {
		boolean sendReq = request.length > 3
				&& (request[0] & 0xFF) == PduHeaders.MESSAGE_TYPE
				&& (request[1] & 0xFF) == PduHeaders.MESSAGE_TYPE_SEND_REQ
				&& (request[2] & 0xFF) == PduHeaders.TRANSACTION_ID;
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(PduHeaders.MESSAGE_TYPE);
		reply.write(PduHeaders.MESSAGE_TYPE_SEND_CONF);
		reply.write(PduHeaders.TRANSACTION_ID);
		// The transaction id text runs from offset 3 to its 0 end.
		int end = 3;
		while (sendReq && end < request.length && request[end] != 0) {
			end++;
		}
		reply.write(request, 3, sendReq ? end - 3 : 0);
		reply.write(0);
		reply.write(PduHeaders.MMS_VERSION);
		reply.write(PduHeaders.MMS_VERSION_1_2);
		reply.write(PduHeaders.RESPONSE_STATUS);
		reply.write(sendReq ? PduHeaders.RESPONSE_STATUS_OK
				: PduHeaders.RESPONSE_STATUS_ERROR_MESSAGE_FORMAT_CORRUPT);
		if (sendReq) {
			byte[] id = ("M" + (++messageCount)).getBytes();
			reply.write(PduHeaders.MESSAGE_ID);
			reply.write(id, 0, id.length);
			reply.write(0);
		}
		return reply.toByteArray();
	}
}
