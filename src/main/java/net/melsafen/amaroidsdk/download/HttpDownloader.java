/*
 * Sends the request as a POST with a JSON body. On a 200 answer it returns the body stream,
 * wrapped to decode gzip or deflate. Any other code stores the code and error text on the request
 * and returns null, which run() reports as FAILED. An exception is rethrown as a RuntimeException,
 * which run() also turns into FAILED.
 */
package net.melsafen.amaroidsdk.download;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpDownloader extends ConnectionDownloader {

	public HttpDownloader(DownloadRequest request, DownloadListener listener) {
		super(request, listener);
	}

	@Override
	protected void onCancelled() {

	}

	/**
	 * Resumed requests and GET are rejected with RuntimeException, so connect only ever sends
	 * POST.
	 */
	protected InputStream openStream(DownloadRequest request) {
		if (request.resumeOffset != -1)
			throw new RuntimeException("Not Implemented");
		if (DownloadRequest.HttpMethod.GET.equals(request.method))
			throw new RuntimeException("Not Implemented");
		return connect(request);
	}

	protected InputStream connect(DownloadRequest request) {
		HttpURLConnection connection;
		try {
			URL url = new URL(request.url);
			connection = (HttpURLConnection) url.openConnection();
			if (("https".equals(url.getProtocol())) && (request.sslSocketFactory != null)) {
				((HttpsURLConnection) connection).setSSLSocketFactory(request.sslSocketFactory);
			}

			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("POST");
			// Deflate is always offered; gzip is offered only when the request asks for it.
			connection.setRequestProperty("Accept-Encoding", (request.acceptGzip) ? "gzip, deflate" : "deflate");
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Connection", keepAlive ? "Keep-Alive" : "close");

			connection.setRequestProperty("User-Agent", "Amaroid/Mobile FW");

			Map<String, String> headers = request.headers;
			if (headers != null) {
				// Custom headers are set after the defaults, so a header with the same name
				// replaces the default.
				for (String headerKey : headers.keySet()) {
					connection.setRequestProperty(headerKey, request.headers.get(headerKey));
				}
			}
			Map<String, Object> params = request.params;
			if (params != null) {
				// Only the "param" entry is sent, as an optional prefix and then the body in
				// UTF-8; a value of any other type throws ClassCastException, which the catch
				// below handles.
				RequestParam paramObj = (RequestParam) params.get("param");
				if (paramObj != null) {
					connection.setDoOutput(true);
					OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
					if (paramObj.getPrefix() != null) {
						writer.write(paramObj.getPrefix());
					}
					writer.write(paramObj.getBody());
					writer.close();
				}
			}
			int code = connection.getResponseCode();
			processResponse(connection);
			if (code == 200) {
				// The content length is -1 when the server sends none, and for a plain body run()
				// then completes without a size or CRC check.
				request.expectedLength = connection.getContentLength();
				if ("gzip".equals(connection.getContentEncoding())) {
					return (new GZIPInputStream(connection.getInputStream()));
				} else if ("deflate".equals(connection.getContentEncoding())) {
					// Decoded like gzip, so run() skips the byte-count check as well.
					request.acceptGzip = true;
					return (new InflaterInputStream(connection.getInputStream()));
				} else {
					// Cleared when the response is neither gzip nor deflate, so run() applies the
					// byte-count check to the raw body.
					request.acceptGzip = false;
					return (connection.getInputStream());
				}

			} else {
				request.responseCode = code;
			}
		} catch (Exception e) {
			// The rethrown exception carries only the message text, while errorMessage keeps the
			// exception's toString form.
			request.errorMessage = String.valueOf(e);
			throw new RuntimeException(e.getMessage());
		}

		try {
			// A failure reading the error stream, including a null stream, is ignored and leaves
			// errorMessage unchanged.
			request.errorMessage = readAll(connection.getErrorStream());
		} catch (Exception ignore) {
		}
		return null;
	}
}
