package elletra.taxidriver;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in dispatch server (stubs/server; the real one can't be had here) for tests: started once per
 * JVM, reset to its data file between tests, fed orders, cancels and chat as the dispatcher, and asked what it got.
 */
public final class StandInServer {
	private static Process process;

	public static synchronized void start() throws Exception {
		if (process != null && process.isAlive()) return;
		Process p = process = new ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true)
				.redirectOutput(new File("target/stand-in-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		for (int i = 0; i < 150; i++) {
			try (Socket s = new Socket("localhost", 80)) {
				return;
			} catch (IOException e) {
				if (!p.isAlive()) throw new IllegalStateException("stand-in server exited, see target/stand-in-server.log");
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stand-in server does not answer on port 80");
	}

	/** Reloads the data file and drops every connection and everything received. */
	public static void reset() throws Exception {
		start();
		post("reset", new JSONObject());
	}

	/** POST /dispatch/{order|cancel|chat|event|drop|balance|tech}, e.g. post("cancel", new JSONObject().put("id", 1001)). */
	public static JSONObject post(String what, JSONObject body) throws Exception {
		return call("POST", what, body.toString());
	}

	/** Drivers online with their car, park, status and queue place, orders, tracks, uploads, chat and the event log. */
	public static JSONObject state() throws Exception {
		return call("GET", "state", null);
	}

	private static JSONObject call(String method, String what, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/dispatch/" + what).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream o = c.getOutputStream()) {
				o.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
