/*
 * Represents a download state as an integer code, with six shared constants for the codes 0 to 5.
 * Callers build fresh instances from a constant's code, so comparisons must go through equals,
 * which looks only at the code.
 */
package net.melsafen.amaroidsdk.download;

import java.io.Serializable;

public class DownloadStatus implements Serializable, Cloneable {

    public static final DownloadStatus STARTED = new DownloadStatus(0);

    public static final DownloadStatus COMPLETED = new DownloadStatus(1);

    public static final DownloadStatus FAILED = new DownloadStatus(2);

    public static final DownloadStatus PROGRESS = new DownloadStatus(3);

    public static final DownloadStatus CANCELLED = new DownloadStatus(4);

    public static final DownloadStatus CORRUPTED = new DownloadStatus(5);

    public int code;

    public DownloadStatus(int code) {
        this.code = code;
    }

    public DownloadStatus(int code, long length) {
        this.code = code;
    }

    public DownloadStatus withProgress(int progress, long speed, long transferredLength) {
        return this;
    }

    /**
     * Matches on the code alone, so new DownloadStatus(3) equals PROGRESS.
     */
    public boolean equals(Object another) {
        if (another instanceof DownloadStatus) {
            return ((DownloadStatus) another).code == code;
        }
        return false;
    }

}
