/*
 * Checks how the network client signs requests and reads replies. Most tests stop the replacement
 * server and bind a small HTTP recorder to the same port. The recorder stores the decoded form
 * fields and path of each request and answers with a fixed body. Expected hashes are rebuilt from
 * the fixed credentials and the timestamp field T the client sent. The error tests go through the
 * running replacement server or through no server at all.
 */
package com.lanvinex.miracle.nets;

import static com.lanvinex.miracle.nets.MyAsyncTask.RequestType.ENCRYPT;
import static com.lanvinex.miracle.nets.MyAsyncTask.RequestType.JOB_ENCRYPT;
import static com.lanvinex.miracle.nets.MyAsyncTask.RequestType.NO_PARAMS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.testing.ServerTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;

import backend.ReplacementServer;

/**
 * Signing is checked on what the app sends to a recorder standing at the bundle's
 * address; the reply envelope and error replies come from that recorder or the replacement server.
 */
public class NetClientTest extends ServerTest {
	/** CryptoHelper.encrypt("core", "token"), computed apart (openssl AES-128-CBC, key and IV from SHA-256 of "token"). */
	private static final String SEC_KEY = "b08ba6cbb268a0fe26d0f1998cd6a230";
	/**
	 * Expected form of the signed fields: only non-empty ones, sorted by key, so nPage comes
	 * before strContent. They are URL-encoded, with a space as "+", "&" as "%26" and "~" as "%7E".
	 */
	private static final String FIELDS = "nPage=2&strContent=a+b%26c%7E";

	/**
	 * Set only by record(); null in tests that never start a recorder.
	 */
	private HttpServer recorder;
	/**
	 * Written on the recorder's thread and read on the test thread, hence the concurrent map.
	 */
	private final Map<String, String> sent = new ConcurrentHashMap<>();
	/**
	 * Written on the recorder's thread and read on the test thread, hence volatile.
	 */
	private volatile String path;

	/**
	 * Frees the port after each test that started a recorder.
	 */
	@After
	public void stopRecorder() {
		if (recorder != null) {
			recorder.stop(0);
		}
	}

	/** Puts a recorder answering reply in the replacement server's place, signed in as user 7, token id 3. */
	private void record(String reply) throws Exception {
		// Frees the replacement server's port, which the recorder takes over from the app's
		// configured server address.
		ReplacementServer.stop();
		recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(ServerUrls.getServerUrl()).getPort()), 0);
		recorder.createContext("/", ex -> {
			path = ex.getRequestURI().getPath();
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1; ) {
				body.write(b);
			}
			// A pair with no "=" is stored with an empty value; a repeated key keeps its last
			// value.
			for (String pair : body.toString("UTF-8").split("&")) {
				String[] kv = pair.split("=", 2);
				sent.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
			}
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// The exact byte length is sent as the content length.
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(out);
			}
		});
		recorder.start();
		// These are the user id 7, token id 3, token and core token that SEC_KEY and the hashes
		// assume.
		NetClient.setUserId("7");
		NetClient.setTokenId("3");
		NetClient.setToken("token");
		NetClient.setCoreToken("core");
	}

	@Test
	public void postAsyncSignsEveryNonEmptyFieldInKeyOrder() throws Exception {
		record("{\"nFlag\":1}");
		ok("Probe.async", form("strContent", "a b&c~", "nEmpty", "", "nPage", 2));

		assertEquals("", sent.get("nEmpty"));
		assertEquals("3", sent.get("nTokenID"));
		assertEquals(md5("3" + SEC_KEY + sent.get("T") + "7" + FIELDS), sent.get("strHash"));
	}

	@Test
	public void syncPathsSignWhatTheySend() throws Exception {
		record("{\"nFlag\":1}");
		// The encrypted sync path posts to /api/<method>, leaving out empty fields entirely.
		task(ENCRYPT, "Probe.signed", form("strContent", "a b&c~", "nEmpty", "", "nPage", "2"));
		assertEquals("/api/Probe.signed", path);
		assertFalse(sent.containsKey("nEmpty"));
		assertEquals(md5("3" + SEC_KEY + sent.get("T") + "7" + FIELDS), sent.get("strHash"));

		sent.clear();
		// The no-params path sends none of the given fields, and its hash ends after the user id.
		task(NO_PARAMS, "Probe.bare", form("nPage", "2"));
		assertFalse(sent.containsKey("nPage"));
		assertEquals(md5("3" + SEC_KEY + sent.get("T") + "7"), sent.get("strHash"));

		sent.clear();
		// The job path posts to /jobapi/ with SEC_KEY as strToken. It is signed as md5(user id +
		// md5(user id + SEC_KEY) + T).
		task(JOB_ENCRYPT, "Job.probe", form("nPage", "2"));
		assertEquals("/jobapi/Job.probe", path);
		assertEquals(SEC_KEY, sent.get("strToken"));
		assertEquals(md5("7" + md5("7" + SEC_KEY) + sent.get("T")), sent.get("strJobHash"));
	}

	@Test
	public void replyEnvelopeIsReadByItsKeys() throws Exception {
		// Each envelope key must land on its own getter, including the nested data token and the
		// first news item.
		record("{\"nFlag\":1,\"nTime\":1700000000,\"nCurPage\":1,\"nMaxPage\":2,\"nTotal\":11,\"nSomethingNew\":5,"
				+ "\"data\":{\"strToken\":\"tk\",\"nTokenID\":5},\"newsList\":[{\"nNewsID\":9,\"strContent\":\"hi\"}]}");
		Result<Object> r = task(ENCRYPT, "Probe.envelope", null);

		assertEquals(1, r.getnFlag());
		assertNull(r.getStrError());
		assertEquals(1700000000L, r.getnTime());
		assertEquals(2, r.getnMaxPage());
		assertEquals(11, r.getnTotal());
		assertEquals("tk", r.getData().getStrToken());
		assertEquals(5, r.getData().getnTokenID());
		assertEquals(9, r.getNewsList().get(0).getnNewsID());
		assertEquals("hi", r.getNewsList().get(0).getStrContent());
	}

	@Test
	public void unreadableReplyIsANetworkError() throws Exception {
		// A reply that is not JSON yields flag 0 with the network-error text rather than an
		// exception.
		record("<html>busy</html>");
		Result<Object> r = task(ENCRYPT, "Probe.html", null);
		assertEquals(0, r.getnFlag());
		assertEquals(context.getString(R.string.network_error), r.getStrError());
	}

	@Test
	public void errorFlagsReachOnFailureOrOnError() {
		assertEquals("failure: This account does not exist", post("User.getSalt", form("strUserName", "13900000000")).reached);
		assertEquals("failure: No topics found", post("News.getTopic", form("nPage", 1)).reached);
		assertEquals("error 404: This moment has been deleted", post("News.getNews", form("nNewsID", 1)).reached);
	}

	@Test
	public void emptyReplyReachesOnFailure() throws Exception {
		// An empty body reaches onFailure with the web-error text.
		record("");
		assertEquals("failure: " + context.getString(R.string.web_error), post("Probe.empty", null).reached);
	}

	@Test
	public void unreachableServerReachesOnFailure() {
		// With nothing listening, the failure text joins the time-out and check-network strings
		// with a comma.
		ReplacementServer.stop();
		assertEquals("failure: " + context.getString(R.string.rq_time_out) + "," + context.getString(R.string.check_network),
				post("User.getSalt", form("strUserName", "13900000000")).reached);
	}
}
