/*
 * Loopback replacement for the feedback server that FeedbackActivity calls: an HTTP server on
 * 127.0.0.1 that takes the GET query's "feedbackdata" JSON, records it, and answers
 * {"result_code":"200"} when it is a JSON object with a "feedback" object holding "details",
 * {"result_code":"400"} otherwise. Point the pref prefsFeedbackUrl at getUrl().
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackServer {

	private final HttpServer server;
	private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** Starts the server on a free port of the loopback address. */
	public FeedbackServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String feedbackdata = null;
				String query = exchange.getRequestURI().getRawQuery();
				if (query != null) {
					for (String pair : query.split("&")) {
						if (pair.startsWith("feedbackdata=")) {
							feedbackdata = URLDecoder.decode(pair.substring("feedbackdata=".length()), "UTF-8");
						}
					}
				}
				String resultCode = "400";
				try {
					JSONObject request = new JSONObject(feedbackdata);
					if (request.getJSONObject("feedback").has("details")) {
						received.add(request);
						resultCode = "200";
					}
				} catch (JSONException e) {
					// not a feedback request
				} catch (NullPointerException e) {
					// no feedbackdata field at all
				}
				byte[] reply = ("{\"result_code\":\"" + resultCode + "\"}").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
	}

	/** The feedback address, e.g. "http://127.0.0.1:40123/feedback/?feedbackdata=": the client appends its encoded JSON. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback/?feedbackdata=";
	}

	/** The feedback requests accepted so far, in order (each the whole JSON the client sent). */
	public List<JSONObject> getReceived() {
		return new ArrayList<JSONObject>(received);
	}

	public void stop() {
		server.stop(0);
	}
}
