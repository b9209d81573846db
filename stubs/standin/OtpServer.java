/*
 * Stand-in for the bank's OTP server, which cannot be had here. It answers the app's requests
 * (comm/CheckVersion.hn, comm/Handshake.hn, auth/AuthAC.hn, comm/TimeSync.hn), serves the update
 * file stubs/NOTP.APK and the keypad's public key (nfilter/key.xml). Its crypto is the project's
 * own com.melvivio.NSafer; users come from stubs/users.properties. Run: main(port), or start()
 * in-process (the tests), which points the system property notp.server.url at it.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.melvivio.NSafer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OtpServer {

	/** The newest app version (versionCode) the server offers; a lower client version is told to update. */
	public static volatile int latestVersion = 1;

	private static OtpServer running;

	private final HttpServer server;
	private final File dir;
	private final Properties users = new Properties();
	private final Map<String, byte[]> sessionKeys = new ConcurrentHashMap<String, byte[]>();
	/** Each session's handshake private key, under which the keypads encrypt their click data. */
	private final Map<String, byte[]> sessionPrivateKeys = new ConcurrentHashMap<String, byte[]>();
	/** The OTP secret issued to each user at activation. */
	public final Map<String, byte[]> secrets = new ConcurrentHashMap<String, byte[]>();
	/** The keypad's key pair: {public, private}. */
	public final byte[][] keypadKeyPair = new NSafer().GenerateKeypair();

	public OtpServer(int port, File dir) throws IOException {
		this.dir = dir;
		InputStream in = new FileInputStream(new File(dir, "users.properties"));
		users.load(in);
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/notp/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Starts one server for this JVM on a free port and points notp.server.url at it. */
	public static synchronized OtpServer start() throws IOException {
		if (running == null) {
			running = new OtpServer(0, new File(System.getProperty("user.dir"), "stubs"));
			System.setProperty("notp.server.url", "http://127.0.0.1:" + running.port() + "/notp/");
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		OtpServer s = new OtpServer(Integer.parseInt(args[0]), new File(System.getProperty("user.dir"), "stubs"));
		System.out.println("Stand-in OTP server on http://127.0.0.1:" + s.port() + "/notp/");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/notp/".length());
		Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
		String session = sessionOf(ex.getRequestHeaders().getFirst("Cookie"));
		if (session == null) {
			session = UUID.randomUUID().toString().replace("-", "");
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/notp");
		}
		if (path.equals("comm/CheckVersion.hn")) {
			int version = Integer.parseInt(form.get("version"));
			if (version < latestVersion) {
				String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/notp/download/NOTP.APK";
				json(ex, "{\"result\":\"update\",\"resultCode\":512,\"downloadUrl\":\"" + url + "\"}");
			} else {
				timeReply(ex);
			}
		} else if (path.equals("comm/Handshake.hn")) {
			handshake(ex, session, form.get("publickey"));
		} else if (path.equals("auth/AuthAC.hn")) {
			activate(ex, sessionKeys.get(session), sessionPrivateKeys.get(session), form);
		} else if (path.equals("comm/TimeSync.hn")) {
			timeReply(ex);
		} else if (path.equals("download/NOTP.APK")) {
			send(ex, "application/vnd.android.package-archive", Files.readAllBytes(new File(dir, "NOTP.APK").toPath()));
		} else if (path.equals("nfilter/key.xml")) {
			String pub = new NSafer().Base64Encode(keypadKeyPair[0]);
			send(ex, "text/xml", ("<nfilter><pub>" + pub + "</pub></nfilter>").getBytes("UTF-8"));
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}

	private void handshake(HttpExchange ex, String session, String clientPublic) throws IOException {
		NSafer nsafer = new NSafer();
		byte[][] pair = nsafer.GenerateKeypair();
		byte[] peer = clientPublic == null ? null : nsafer.Base64Decode(clientPublic);
		if (peer != null) {
			nsafer.DeriveKey(peer, pair[1]);
		}
		if (peer == null || nsafer.getSecureKey() == null) {
			json(ex, "{\"result\":\"error\",\"resultCode\":256}");
			return;
		}
		sessionKeys.put(session, nsafer.getSecureKey());
		sessionPrivateKeys.put(session, pair[1]);
		json(ex, "{\"result\":\"success\",\"resultCode\":0,\"publickey\":\"" + nsafer.Base64Encode(pair[0]) + "\"}");
	}

	private void activate(HttpExchange ex, byte[] sessionKey, byte[] serverPrivate, Map<String, String> form) throws IOException {
		if (sessionKey == null) {
			json(ex, "{\"result\":\"error\",\"resultCode\":768,\"token\":\"\"}");
			return;
		}
		String userId = field(sessionKey, form.get("userId"));
		String cardNum = field(sessionKey, form.get("cardNum"));
		String passwd = field(sessionKey, form.get("userPwd"));
		String cardPin = field(sessionKey, form.get("cardPin"));
		// card number, password, card PIN
		String[] user = users.getProperty(userId, "").split(",");
		if (passwd.isEmpty() || cardPin.isEmpty()) {
			json(ex, "{\"result\":\"error\",\"resultCode\":2,\"token\":\"\"}");
		} else if (user.length != 3 || !cardNum.equals(user[0])) {
			json(ex, "{\"result\":\"error\",\"resultCode\":4,\"token\":\"\"}");
		} else if (!user[1].equals(typed(serverPrivate, passwd, false))) {
			json(ex, "{\"result\":\"error\",\"resultCode\":" + 0x0503 + ",\"token\":\"\"}");
		} else if (!user[2].equals(typed(serverPrivate, cardPin, true))) {
			json(ex, "{\"result\":\"error\",\"resultCode\":" + 0x0504 + ",\"token\":\"\"}");
		} else {
			byte[] secret = new byte[64];
			new SecureRandom().nextBytes(secret);
			secrets.put(userId, secret);
			NSafer nsafer = new NSafer();
			String token = nsafer.Base64Encode(nsafer.encrypt(sessionKey, secret));
			json(ex, "{\"result\":\"success\",\"resultCode\":0,\"token\":\"" + token + "\"}");
		}
	}

	private static String field(byte[] sessionKey, String value) throws IOException {
		if (value == null || value.isEmpty()) {
			return "";
		}
		NSafer nsafer = new NSafer();
		return new String(nsafer.decrypt(sessionKey, nsafer.Base64Decode(value)), "UTF-8");
	}

	/**
	 * Reads back the text typed on a keypad from its getEncData(): the keypad's public key (124
	 * Base64 characters), then its click data encrypted under ECDH with the handshake key. The
	 * keypad's seeded randomness is replayed from that ECDH key: each click is a run of pad
	 * characters whose length and key position come from GenPadString; the char keypad puts the
	 * typed character there, the num keypad the index of the key, whose digit is the
	 * GenPermutation at that index.
	 */
	private static String typed(byte[] serverPrivate, String encData, boolean num) throws IOException {
		NSafer nsafer = new NSafer();
		nsafer.NF_DeriveZ(nsafer.Base64Decode(encData.substring(0, 124)), serverPrivate);
		String clicks = new String(nsafer.decrypt(nsafer.Base64Decode(encData.substring(124))), "ISO-8859-1");
		byte[] permutation = nsafer.GenPermutation(10);
		StringBuilder text = new StringBuilder();
		for (int at = 0; at < clicks.length(); ) {
			byte[] pad = nsafer.GenPadString(1, 10);
			char key = clicks.charAt(at + (pad[1] & 0xff));
			text.append(num ? (char) ('0' + permutation[key - '0']) : key);
			at += pad[0] & 0xff;
		}
		return text.toString();
	}

	private static String sessionOf(String cookie) {
		if (cookie != null) {
			for (String part : cookie.split("[;,]")) {
				if (part.trim().startsWith("JSESSIONID=")) {
					return part.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return null;
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** Success with the server's clock, as CheckVersion and TimeSync both answer. */
	private static void timeReply(HttpExchange ex) throws IOException {
		json(ex, "{\"result\":\"success\",\"resultCode\":0,\"time\":\"" + System.currentTimeMillis() + "\"}");
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		send(ex, "application/json", body.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
