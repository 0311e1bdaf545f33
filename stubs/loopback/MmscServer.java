/*
 * Loopback replacement for the carrier's MMSC: an HTTP server on 127.0.0.1 that records each PDU
 * posted to it and answers with an m-send-conf (OMA-TS-MMS-ENC) carrying the request's transaction
 * id: status Ok for an m-send-req, message-format-corrupt for anything else. Point the APN settings
 * (pref prefsAPNSettingsMMSC) at getUrl(). It delivers a posted m-send-req as the MMSC does to its
 * recipient: getLocation gives the message's content location (a notification's ct_l), where a GET
 * answers the m-retrieve-conf; any other location answers 404.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pk.com.android.mms.transaction.TransactionService;
import pk.com.google.android.mms.pdu.PduHeaders;

public class MmscServer extends LoopbackServer<byte[]> {

	private int messageCount;
	private final List<Long> postedAt = Collections.synchronizedList(new ArrayList<Long>());
	private final Map<String, byte[]> messages = Collections.synchronizedMap(new HashMap<String, byte[]>());

	/** Starts the server on a free port of the loopback address. */
	public MmscServer() throws IOException {
	}

	@Override
	void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestMethod().equals("GET")) {
			byte[] message = messages.get(exchange.getRequestURI().getPath());
			if (message == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			} else {
				reply(exchange, "application/vnd.wap.mms-message", message);
			}
			return;
		}
		if (!exchange.getRequestMethod().equals("POST")) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		byte[] pdu = body(exchange);
		postedAt.add(System.currentTimeMillis());
		record(pdu);
		reply(exchange, "application/vnd.wap.mms-message", sendConf(pdu));
	}

	/** The MMSC address, e.g. "http://127.0.0.1:40123/mms". */
	public String getUrl() {
		return address("/mms");
	}

	/**
	 * The content location of the index-th PDU posted (an m-send-req), e.g.
	 * "http://127.0.0.1:40123/mms/0", as the MMSC delivers it from the phone number from.
	 */
	public String getLocation(int index, String from) throws IOException {
		// The m-retrieve-conf is stored only when this is called for that index, so a GET before
		// then gets 404; a carrier MMSC makes each posted message retrievable and sends its
		// recipients a notification on its own.
		String path = "/mms/" + index;
		messages.put(path, retrieveConf(getReceived().get(index), postedAt.get(index), from));
		return address(path);
	}

	/**
	 * m-retrieve-conf of an m-send-req: its headers (To, Subject if any) with message type 132 and
	 * From the sender's address (the MMSC fills it in) followed by the Date it was posted, then its
	 * Content-Type and parts as they came.
	 */
	private static byte[] retrieveConf(byte[] request, long date, String from) throws IOException {
		ByteArrayOutputStream conf = new ByteArrayOutputStream();
		TransactionService.Reader header = new TransactionService.Reader(request);
		int pos = 0;
		while (pos < request.length) {
			int field = request[pos] & 0xFF;
			if (field == PduHeaders.CONTENT_TYPE) {
				conf.write(request, pos, request.length - pos);
				break;
			}
			header.pos = pos + 1;
			header.skipValue();
			int end = header.pos;
			if (field == PduHeaders.MESSAGE_TYPE) {
				conf.write(field);
				conf.write(PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF);
			} else if (field == PduHeaders.FROM) {
				// Value length, address-present token, the address as text (a phone number
				// fits a short length).
				byte[] address = (from + "/TYPE=PLMN").getBytes(StandardCharsets.US_ASCII);
				conf.write(field);
				conf.write(address.length + 2);
				conf.write(PduHeaders.FROM_ADDRESS_PRESENT_TOKEN);
				conf.write(address, 0, address.length);
				conf.write(0);
				// Long-integer: the count of octets, then the seconds, most significant first.
				long seconds = date / 1000;
				int octets = 0;
				for (long s = seconds; s != 0; s >>>= 8) {
					octets++;
				}
				conf.write(PduHeaders.DATE);
				conf.write(octets);
				for (int i = octets - 1; i >= 0; i--) {
					conf.write((int) (seconds >>> (8 * i)));
				}
			} else {
				conf.write(request, pos, end - pos);
			}
			pos = end;
		}
		return conf.toByteArray();
	}

	/** m-send-conf: message type, the request's transaction id, version, response status, id. */
	private synchronized byte[] sendConf(byte[] request) {
		// Any m-send-req that starts with message type and transaction id is answered Ok without
		// looking at its recipients, size or content, where a carrier MMSC can answer with an
		// error status.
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
