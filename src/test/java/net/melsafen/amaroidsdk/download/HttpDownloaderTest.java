/*
 * Runs HttpDownloader against a local HttpServer. The /plan context records the request and
 * returns PLAN. /missing answers 404, /short announces more bytes than it sends, and /gzip and
 * /deflate send compressed bodies. Each test builds a POST request whose single parameter carries
 * a prefix and a body. It then runs the downloader and reads the last status the listener got. The
 * tests cover what was sent, error responses, decoding, a CRC mismatch, and three cases that must
 * fail.
 */
package net.melsafen.amaroidsdk.download;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {

	static final byte[] PLAN = "plan of floor 3".getBytes();

	HttpServer server;
	String receivedBody;
	/**
	 * Set by the /plan handler on a server thread, and read only after the download has returned.
	 */
	HttpExchange received;
	/**
	 * Every status code the listener received, in order; the last one is the outcome.
	 */
	final List<Integer> codes = new ArrayList<>();

	/**
	 * length is the Content-Length that gets declared, and passing more than body.length makes the
	 * body end early.
	 */
	static void respond(HttpExchange exchange, int code, byte[] body, int length) throws IOException {
		exchange.sendResponseHeaders(code, length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		} finally {
			exchange.close();
		}
	}

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which request() reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/plan", exchange -> {
			received = exchange;
			receivedBody = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			respond(exchange, 200, PLAN, PLAN.length);
		});
		server.createContext("/missing", exchange -> respond(exchange, 404, "no such plan".getBytes(), 12));
		// Announces 25 bytes but sends PLAN's 15, so the client sees a truncated body.
		server.createContext("/short", exchange -> respond(exchange, 200, PLAN, PLAN.length + 10));
		server.createContext("/gzip", exchange -> {
			ByteArrayOutputStream gzip = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
				out.write(PLAN);
			}
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			// Content-Length is the compressed size, not PLAN's length.
			respond(exchange, 200, gzip.toByteArray(), gzip.size());
		});
		server.createContext("/deflate", exchange -> {
			ByteArrayOutputStream deflate = new ByteArrayOutputStream();
			try (DeflaterOutputStream out = new DeflaterOutputStream(deflate)) {
				out.write(PLAN);
			}
			exchange.getResponseHeaders().set("Content-Encoding", "deflate");
			respond(exchange, 200, deflate.toByteArray(), deflate.size());
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	DownloadRequest request(String path) {
		Map<String, Object> params = new HashMap<>();
		// The prefix query= followed by the JSON body must form the POST body, as the first test
		// asserts.
		params.put("param", new RequestParam("query=", "{\"floor\":3}"));
		return new DownloadRequest("http://localhost:" + server.getAddress().getPort() + path, params,
				DownloadRequest.HttpMethod.POST);
	}

	int download(DownloadRequest request) {
		// The code is read right after start() returns, so start() has to finish the download and
		// every listener call on this thread.
		new HttpDownloader(request, (r, status) -> codes.add(status.code)).start();
		return codes.get(codes.size() - 1);
	}

	@Test
	public void postSendsPrefixBodyAndHeadersAndCompletesWithTheBody() {
		DownloadRequest request = request("/plan");
		request.headers = Map.of("X-Building", "7");
		assertEquals(DownloadStatus.COMPLETED.code, download(request));
		assertEquals("query={\"floor\":3}", receivedBody);
		assertEquals("7", received.getRequestHeaders().getFirst("X-Building"));
		assertEquals("POST", received.getRequestMethod());
		// The first two statuses are STARTED and then PROGRESS, and the final COMPLETED was
		// checked above.
		assertEquals(DownloadStatus.STARTED.code, (int) codes.get(0));
		assertEquals(DownloadStatus.PROGRESS.code, (int) codes.get(1));
		assertEquals("plan of floor 3", request.output.toString());
	}

	@Test
	public void errorResponseFailsWithCodeAndErrorBody() {
		DownloadRequest request = request("/missing");
		assertEquals(DownloadStatus.FAILED.code, download(request));
		assertEquals(404, request.responseCode);
		assertEquals("no such plan", request.errorMessage);
	}

	@Test
	public void gzipAndDeflateBodiesAreDecoded() {
		DownloadRequest request = request("/gzip");
		// Only the gzip request sets acceptGzip, while the deflate request below leaves it at its
		// default and still decodes.
		request.acceptGzip = true;
		assertEquals(DownloadStatus.COMPLETED.code, download(request));
		assertEquals("plan of floor 3", request.output.toString());
		DownloadRequest deflated = request("/deflate");
		assertEquals(DownloadStatus.COMPLETED.code, download(deflated));
		assertEquals("plan of floor 3", deflated.output.toString());
	}

	@Test
	public void fileWithAnotherCrcIsCorrupted() throws IOException {
		DownloadRequest request = request("/plan");
		request.file = File.createTempFile("plan", ".txt");
		request.file.deleteOnExit();
		request.output = new FileOutputStream(request.file);
		// Output goes to a real file so its CRC can be compared, and 12345 is not PLAN's CRC,
		// which gives CORRUPTED.
		request.expectedCrc = 12345;
		assertEquals(DownloadStatus.CORRUPTED.code, download(request));
	}

	@Test
	public void shortBodyGetAndResumeFail() {
		assertEquals(DownloadStatus.FAILED.code, download(request("/short")));
		DownloadRequest get = request("/plan");
		// The same /plan path must also fail as a GET, and again with a resume offset of 4; only
		// FAILED is checked, not the cause.
		get.method = DownloadRequest.HttpMethod.GET;
		assertEquals(DownloadStatus.FAILED.code, download(get));
		DownloadRequest resume = request("/plan");
		resume.resumeOffset = 4;
		assertEquals(DownloadStatus.FAILED.code, download(resume));
	}
}
