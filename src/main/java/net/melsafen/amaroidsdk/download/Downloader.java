/*
 * Runs one download on the calling thread. A subclass supplies the input stream, and run() copies
 * it in 10240-byte chunks into the request's output, reports progress, then picks the final status
 * from byte count, encoding and CRC32. Setting the volatile cancelled flag from another thread
 * stops the copy loop, and active stops start() from re-entering a running download.
 */
package net.melsafen.amaroidsdk.download;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public abstract class Downloader implements Runnable {

	protected DownloadListener listener;

	protected DownloadRequest request;

	protected volatile boolean cancelled;

	protected volatile boolean started;

	protected volatile boolean active = false;

	public Downloader(DownloadRequest request, DownloadListener listener) {
		super();
		this.request = request;
		this.listener = listener;
	}

	protected abstract InputStream openStream(DownloadRequest request);

	protected abstract void onCancelled();

	/**
	 * Returns false only when a file and a non-zero expected CRC are both set and the computed
	 * CRC32 differs; a file that cannot be read yields null and so passes.
	 */
	protected boolean crcMatches() {
		File file = request.file;
		long downloadChecksum = request.expectedCrc;
		if ((file == null) || (downloadChecksum == 0)) {
			return true;
		}

		Long crc32 = computeCrc32(file);

		if ((null != crc32) && (crc32.longValue() != downloadChecksum)) {
			return false;
		}

		return true;
	}

	/**
	 * Streams the file through CRC32 in 10240-byte reads; any exception is logged and turns into
	 * null.
	 */
	private Long computeCrc32(File file) {
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			Checksum checkSum = new CRC32();
			byte[] buffer = new byte[10240];
			int numRead = 0;
			while (-1 != (numRead = fileInputStream.read(buffer, 0, 10240))) {
				checkSum.update(buffer, 0, numRead);
			}
			return Long.valueOf(checkSum.getValue());
		} catch (Exception e) {
			Log.e("Amaroid", "Could not analyze apk for CRC32", e);
			return null;
		}
	}

	/**
	 * Collects the stream until end, cancel or interrupt and decodes it with the platform default
	 * charset; on interrupt the chunk just read is dropped and cancelled is set.
	 */
	protected String readAll(InputStream is) throws IOException {
		final ByteArrayOutputStream message = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		int len;
		while (!cancelled) {
			len = is.read(buffer);
			if (len == -1)
				break;
			Thread.yield();
			if (Thread.currentThread().isInterrupted()) {
				cancelled = true;
				break;
			}
			message.write(buffer, 0, len);
		}
		return new String(message.toByteArray());
	}

	protected abstract void cleanup();

	/**
	 * Returns at once while a run is active; otherwise it clears cancelled and runs synchronously,
	 * blocking the caller's thread until the download ends.
	 */
	public void start() {
		if (active) {
			return;
		}

		started = true;
		active = true;
		cancelled = false;
		run();
	}

	public void run() {
		listener.onStatusChanged(request, new DownloadStatus(DownloadStatus.STARTED.code));
		InputStream in = null;
		try {
			try {
				in = openStream(request);
				if (request.output == null)
					request.output = new ByteArrayOutputStream();

				if (in != null) {
					byte[] buffer = new byte[10240];

					DownloadStatus status = null;
					// bytes read in this run, used for the transfer rate
					long last = 0L;
					int ticks = 0;
					int l = 0;
					// A resumed download counts from its offset, so the percentage covers the
					// whole file, while last counts only the bytes read in this run.
					long totalDownloaded = (request.resumeOffset == -1) ? 0 : request.resumeOffset;

					long startMillis = System.currentTimeMillis() / 1000L;
					status = new DownloadStatus(DownloadStatus.PROGRESS.code, request.expectedLength);
					while (!cancelled && -1 != (l = in.read(buffer))) {
						Thread.yield();
						if (Thread.currentThread().isInterrupted()) {
							cancelled = true;
							break;
						}
						totalDownloaded += l;
						last += l;
						request.output.write(buffer, 0, l);
						long now = System.currentTimeMillis() / 1000L;
						long expectedLength = request.expectedLength;
						if (expectedLength > 0) {
							// Percent comes from the running total, e.g. 250 of 1000 bytes gives
							// 25. The rate divides bytes by whole elapsed seconds plus one, so
							// 20480 bytes one second in gives 20480 / 2 = 10240, and the first
							// second never divides by zero.
							listener.onStatusChanged(request, status.withProgress((int) (100 * totalDownloaded / (expectedLength)), last
									/ (now - startMillis + 1), totalDownloaded));
						} else {
							// without a known length the progress just cycles below 100
							listener.onStatusChanged(request,
									status.withProgress(ticks % 99, last / (now - startMillis + 1), totalDownloaded));
							ticks++;
						}
					}
					// For a plain body of positive length, an exact size goes on to the CRC check,
					// more bytes give CORRUPTED and fewer give FAILED. A plain body of length -1
					// completes with no CRC check. Every other case (a decoded body, or length 0)
					// relies on the CRC alone.
					if (!cancelled) {
						request.output.flush();
						request.output.close();
						// The byte count is compared only when the body was not gzip- or deflate-decoded.
						// After decoding, the count no longer matches Content-Length.
						if (!request.acceptGzip && (request.expectedLength > 0)) {
							if (totalDownloaded == request.expectedLength) {
								if (crcMatches())
									listener.onStatusChanged(request, new DownloadStatus(DownloadStatus.COMPLETED.code));
								else
									listener.onStatusChanged(request, new DownloadStatus(DownloadStatus.CORRUPTED.code));
							} else if (totalDownloaded > request.expectedLength) {
								listener.onStatusChanged(request, new DownloadStatus(DownloadStatus.CORRUPTED.code));
							} else if (totalDownloaded < request.expectedLength) {
								listener.onStatusChanged(request, new DownloadStatus(DownloadStatus.FAILED.code));
							}
						} else if (!request.acceptGzip && (request.expectedLength == -1)) {
							listener.onStatusChanged(request, new DownloadStatus(DownloadStatus.COMPLETED.code));
						} else {
							if (crcMatches())
								listener.onStatusChanged(request, new DownloadStatus(DownloadStatus.COMPLETED.code));
							else
								listener.onStatusChanged(request, new DownloadStatus(DownloadStatus.CORRUPTED.code));
						}
					} else {
						onCancelled();
						listener.onStatusChanged(request, new DownloadStatus(DownloadStatus.CANCELLED.code));
					}
				} else {
					listener.onStatusChanged(request, new DownloadStatus(DownloadStatus.FAILED.code));
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				cleanup();
				// Cleared here so that start() can run the request again.
				active = false;
			}
		} catch (Throwable e) {
			// Reached after the finally block, so the stream is already closed and active is
			// false; exceptions from openStream, such as HttpDownloader's RuntimeException, end
			// here as FAILED.
			request.error = e;
			Log.e("Amaroid", "Unable to Download ", e);
			listener.onStatusChanged(request, new DownloadStatus(DownloadStatus.FAILED.code));
		}
	}

}
