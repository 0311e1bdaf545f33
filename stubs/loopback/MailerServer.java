/*
 * Loopback replacement for the mail-sending server the app calls (the pinbox PIN mails, the
 * forgot-PIN recovery mail and the auto-backup mail): an HTTP server on 127.0.0.1 that takes the
 * request's "emaildata" JSON from the form body of a POST or, failing that, from the query of a
 * GET, records it, and answers {"result_code":"200"} when it is a JSON object whose "emaildata"
 * names an "email", {"result_code":"400"} otherwise. Point the pref prefsMailerUrl at getUrl().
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

public class MailerServer {

	private final HttpServer server;
	private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** Starts the server on a free port of the loopback address. */
	public MailerServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				String emaildata = field(body.toString("UTF-8"));
				if (emaildata == null || emaildata.isEmpty()) {
					emaildata = field(exchange.getRequestURI().getRawQuery());
				} else if (!emaildata.startsWith("{")) {
					// the auto-backup mail url-encodes its JSON before posting it as the form field
					emaildata = URLDecoder.decode(emaildata, "UTF-8");
				}
				String resultCode = "400";
				try {
					JSONObject request = new JSONObject(emaildata);
					if (request.getJSONObject("emaildata").has("email")) {
						received.add(request);
						resultCode = "200";
					}
				} catch (JSONException e) {
					// not a mail request
				} catch (NullPointerException e) {
					// no emaildata field at all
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

	/** The decoded value of the form field "emaildata" in a query or urlencoded body, or null. */
	private static String field(String form) throws IOException {
		if (form == null) {
			return null;
		}
		for (String pair : form.split("&")) {
			if (pair.startsWith("emaildata=")) {
				return URLDecoder.decode(pair.substring("emaildata=".length()), "UTF-8");
			}
		}
		return null;
	}

	/**
	 * The mailer address, e.g. "http://127.0.0.1:40123/sendemail/?emaildata=": a GET client
	 * appends its encoded JSON, a POST client sends it as the form field "emaildata".
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sendemail/?emaildata=";
	}

	/** The mail requests accepted so far, in order (each the whole JSON the client sent). */
	public List<JSONObject> getReceived() {
		return new ArrayList<JSONObject>(received);
	}

	public void stop() {
		server.stop(0);
	}
}
