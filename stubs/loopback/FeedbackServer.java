/*
 * Loopback replacement for the feedback server that FeedbackActivity calls: an HTTP server on
 * 127.0.0.1 that takes the GET query's "feedbackdata" JSON, records it, and answers
 * {"result_code":"200"} when it is a JSON object with a "feedback" object holding "details",
 * {"result_code":"400"} otherwise. Point the pref prefsFeedbackUrl at getUrl().
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;

public class FeedbackServer extends LoopbackServer<JSONObject> {

	/** Starts the server on a free port of the loopback address. */
	public FeedbackServer() throws IOException {
	}

	@Override
	void handle(HttpExchange exchange) throws IOException {
		JSONObject request = jsonRequest(field(exchange.getRequestURI().getRawQuery(), "feedbackdata"), "feedback", "details");
		if (request != null) {
			record(request);
		}
		replyResultCode(exchange, request != null);
	}

	/** The feedback address, e.g. "http://127.0.0.1:40123/feedback/?feedbackdata=": the client appends its encoded JSON. */
	public String getUrl() {
		return address("/feedback/?feedbackdata=");
	}

}
