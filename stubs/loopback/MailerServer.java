/*
 * Loopback replacement for the mail-sending server the app calls (the pinbox PIN mails, the
 * forgot-PIN recovery mail and the auto-backup mail): an HTTP server on 127.0.0.1 that takes the
 * request's "emaildata" JSON from the form body of a POST or, failing that, from the query of a
 * GET, records it, and answers {"result_code":"200"} when it is a JSON object whose "emaildata"
 * names an "email", {"result_code":"400"} otherwise. Point the pref prefsMailerUrl at getUrl().
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;

public class MailerServer extends LoopbackServer<JSONObject> {

	/** Starts the server on a free port of the loopback address. */
	public MailerServer() throws IOException {
	}

	@Override
	void handle(HttpExchange exchange) throws IOException {
		String emaildata = field(new String(body(exchange), "UTF-8"), "emaildata");
		if (emaildata == null || emaildata.isEmpty()) {
			emaildata = field(exchange.getRequestURI().getRawQuery(), "emaildata");
		} else if (!emaildata.startsWith("{")) {
			// the auto-backup mail url-encodes its JSON before posting it as the form field
			emaildata = URLDecoder.decode(emaildata, "UTF-8");
		}
		JSONObject request = jsonRequest(emaildata, "emaildata", "email");
		if (request != null) {
			record(request);
		}
		replyResultCode(exchange, request != null);
	}

	/**
	 * The mailer address, e.g. "http://127.0.0.1:40123/sendemail/?emaildata=": a GET client
	 * appends its encoded JSON, a POST client sends it as the form field "emaildata".
	 */
	public String getUrl() {
		return address("/sendemail/?emaildata=");
	}
}
