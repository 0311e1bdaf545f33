/*
 * The part the loopback server replacements (FeedbackServer, MailerServer, MmscServer) share: an
 * HTTP server on a free port of 127.0.0.1 that hands each request to the subclass, keeps what the
 * subclass records, and writes its answer.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LoopbackServer<T> {

	private final HttpServer server;
	private final List<T> received = Collections.synchronizedList(new ArrayList<T>());

	/** Starts the server on a free port of the loopback address. */
	LoopbackServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				LoopbackServer.this.handle(exchange);
			}
		});
		server.start();
	}

	/** Answers one request. */
	abstract void handle(HttpExchange exchange) throws IOException;

	/** This server's address with the path, e.g. "http://127.0.0.1:40123/mms". */
	String address(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	void record(T request) {
		received.add(request);
	}

	/** The requests recorded so far, in order. */
	public List<T> getReceived() {
		return new ArrayList<T>(received);
	}

	public void stop() {
		server.stop(0);
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		return body.toByteArray();
	}

	/** The decoded value of the form field name in a query or urlencoded body, or null. */
	static String field(String form, String name) throws IOException {
		if (form == null) {
			return null;
		}
		for (String pair : form.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	static void reply(HttpExchange exchange, String contentType, byte[] reply) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	/** The request data as a JSON object whose object member names member, or null when it is not such a request. */
	static JSONObject jsonRequest(String data, String object, String member) {
		if (data == null) {
			return null;
		}
		try {
			JSONObject request = new JSONObject(data);
			return request.getJSONObject(object).has(member) ? request : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** The JSON answer the app's clients parse: {"result_code":"200"}, or "400" for a refused request. */
	static void replyResultCode(HttpExchange exchange, boolean accepted) throws IOException {
		String json = "{\"result_code\":\"" + (accepted ? "200" : "400") + "\"}";
		reply(exchange, "application/json", json.getBytes("UTF-8"));
	}
}
