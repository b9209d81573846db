/*
 * Checks that NFilter encrypts to the key it gets either from an XML document at a URL or from a
 * given Base64 string, by reading its enc data back with SERVER's private key. setUp serves that
 * XML from a local HTTP server on a free port for each test, and tearDown stops it. serverSide
 * splits off the client key and derives the shared key, serverDecrypts decrypts the rest, and
 * serverReads also replays the client's padding and digit permutation to recover what was typed.
 */
package com.melvivio.nfilter;

import static com.melvivio.nfilter.NFilterNumPadTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melvivio.NSafer;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.co.velvanix.otp.R;

/** The server key from setXmlURL and from setPublicKey, as the server reads the enc data back. */
@RunWith(RobolectricTestRunner.class)
public class NFilterServerKeyTest {

	static final byte[][] SERVER = new NSafer().GenerateKeypair();
	static final String SERVER_PUB = new NSafer().Base64Encode(SERVER[0]);

	HttpServer http;
	String url;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/nfilter/key.xml", ex -> {
			// The Base64 key sits inside a pub element with whitespace around it, so reading it
			// means ignoring that whitespace.
			byte[] xml = ("<nfilter>\n  <pub>\n    " + SERVER_PUB + "\n  </pub>\n</nfilter>\n").getBytes();
			ex.sendResponseHeaders(200, xml.length);
			ex.getResponseBody().write(xml);
			ex.close();
		});
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/nfilter/key.xml";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		http.stop(0);
	}

	/** The server's ECDH key: the client key in front of the enc data with the server's private key. */
	static NSafer serverSide(String encData) {
		NSafer s = new NSafer();
		// The enc data is split at SERVER_PUB.length(), taking the client's Base64 public key in
		// front to be as long as the server's.
		s.DeriveKey(s.Base64Decode(encData.substring(0, SERVER_PUB.length())), SERVER[1]);
		return s;
	}

	static byte[] serverDecrypts(String encData) {
		NSafer s = serverSide(encData);
		return s.decrypt(s.Base64Decode(encData.substring(SERVER_PUB.length())));
	}

	/** The digits the server replays: per key a pad string gives the chunk length and the key's place in it. */
	static String serverReads(String encData) {
		byte[] clicks = serverDecrypts(encData);
		NSafer s = serverSide(encData);
		// The num pad's digit order is a permutation drawn from the derived key before the seed is
		// set; a clicked byte minus '0' indexes it, so byte '3' gives perm[3].
		byte[] perm = s.GenPermutation(10);
		s.setSeed(s.getSecureKey());
		StringBuilder digits = new StringBuilder();
		for (int at = 0; at < clicks.length; ) {
			byte[] pad = s.GenPadString(1, 10);
			digits.append(perm[clicks[at + (pad[1] & 0xff)] - '0']);
			at += pad[0] & 0xff;
		}
		return digits.toString();
	}

	@Test
	public void xmlKeyReachesTheNumPad() {
		activity.setContentView(R.layout.nf_num_view);
		NFilter nf = new NFilter(activity);
		nf.setXmlURL(url);
		List<NFilterTO> got = new ArrayList<>();
		nf.setOnClickListener(got::add);
		nf.onViewNFilter(NFilter.KEYPADNUM);
		type(activity, "nf_key_np", 10, "nf_np", "4096");
		assertEquals("4096", serverReads(got.get(got.size() - 1).getEncData()));
	}

	@Test
	public void localEncdataOfBothModes() {
		NFilter nf = new NFilter(activity);
		// Null data gives an empty result, and so does the mode hex, which is neither num nor
		// char.
		assertEquals("", nf.getLocalEncdata("num", null));
		assertEquals("8351", serverReads(nf.getLocalEncdata(SERVER_PUB, "num", "8351".getBytes())));
		assertEquals("Pa55!", new String(serverDecrypts(nf.getLocalEncdata("char", "Pa55!".getBytes()))));
		assertEquals("", nf.getLocalEncdata("hex", "1".getBytes()));

		// A path the local server has no handler for gives no key and an empty result; setting the
		// working URL again brings encryption back.
		nf.setXmlURL(url.replace("key.xml", "none.xml"));
		assertEquals("", nf.getLocalEncdata("char", "x".getBytes()));
		nf.setXmlURL(url);
		assertEquals("x", new String(serverDecrypts(nf.getLocalEncdata("char", "x".getBytes()))));
	}
}
