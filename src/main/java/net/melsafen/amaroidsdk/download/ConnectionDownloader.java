package net.melsafen.amaroidsdk.download;

import java.net.HttpURLConnection;

public abstract class ConnectionDownloader extends Downloader {

	/**
	 * Sent as the Connection header; when set, cleanup() leaves the connection open.
	 */
	protected boolean keepAlive;

	private HttpURLConnection connection;

	public ConnectionDownloader(DownloadRequest request, DownloadListener listener) {
		super(request, listener);
	}

	protected void processResponse(HttpURLConnection connection) {
		this.connection = connection;
	}

	@Override
	protected void cleanup() {
		if (connection != null && !keepAlive) {
			connection.disconnect();
		}
		connection = null;
	}

}
