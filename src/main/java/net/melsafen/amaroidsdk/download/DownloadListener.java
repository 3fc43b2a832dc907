/*
 * Receives each status change of a download request.
 */
package net.melsafen.amaroidsdk.download;

public interface DownloadListener {

	void onStatusChanged(DownloadRequest request, DownloadStatus status);

}
