/*
 * Holds one download's inputs (URL, method, params, headers, output, expected length and CRC) and
 * also receives results the downloader writes back: response code, error, error message and the
 * decoded-body flag.
 */
package net.melsafen.amaroidsdk.download;

import java.io.File;
import java.io.OutputStream;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class DownloadRequest {

    public enum HttpMethod {
        POST, GET
    }

    public String url;

    public HttpMethod method = HttpMethod.POST;

    public Map<String, Object> params;

    public Map<String, String> headers;

    public File file;

    public OutputStream output;

    public Throwable error;

    public boolean acceptGzip;

    public int responseCode;

    public SSLSocketFactory sslSocketFactory;

    public long expectedLength;

    public long expectedCrc;

    public String errorMessage;

    /**
     * -1 means no resume; any other value is the byte count already held, which run() adds to its
     * running total.
     */
    public long resumeOffset = -1;

    public DownloadRequest(String url, Map<String, Object> params, HttpMethod method) {
        super();
        this.url = url;
        this.params = params;
        this.method = method;
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    /**
     * Two requests match when URL, params and method are equal; headers, output and the result
     * fields are ignored.
     */
    public boolean equals(Object another) {
        if (another instanceof DownloadRequest) {
            DownloadRequest r = (DownloadRequest) another;
            return r.url.equals(url) && r.params.equals(params) && r.method.equals(method);
        }
        return false;
    }

}
