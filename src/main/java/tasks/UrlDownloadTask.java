/*
 * Downloads a URL and copies its bytes to a content URI, returning that URI as a string;
 * setDestination must be called before call.
 */
package tasks;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

public class UrlDownloadTask implements Callable {

	private String url;
	private Uri destination;

	private Context context;

	public UrlDownloadTask(Context context, String url) {
		this.url = url;
		this.context = context;
	}

	public String call() throws IOException {
		InputStream input = null;
		OutputStream output = null;

		URL u = new URL(url);
		URLConnection connection = u.openConnection();
		connection.connect();

		connection.getContentLengthLong();

		try {
			input = new BufferedInputStream(u.openStream());
			output = context.getContentResolver().openOutputStream(destination);

			byte data[] = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns -1, writing only the n bytes that each
			// read filled.
			while ((n = input.read(data)) != -1)
				output.write(data, 0, n);

			output.flush();
		} finally {
			// Closes output before input, each only if it was opened, even when the copy throws.
			if (output != null)
				output.close();
			if (input != null)
				input.close();
		}

		return destination.toString();
	}

	public void setDestination(Uri uri) {
		destination = uri;
	}

}
