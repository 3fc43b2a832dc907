/*
 * Decodes a base64 data URI and writes the bytes to a content URI, returning that URI as a string;
 * setDestination must be called before call.
 */
package tasks;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class Base64FileWriter implements Callable {

	private String dataUri;
	private Uri destination;

	private Context context;

	public Base64FileWriter(Context context, String dataUri) {
		this.dataUri = dataUri;
		this.context = context;
	}

	public String call() throws IOException {
		// Only the part after the first comma (the data URI payload) is decoded.
		byte[] decodedString = Base64.decode(dataUri.substring(dataUri.indexOf(",") + 1), Base64.DEFAULT);
		// Try-with-resources closes the resolver's stream even when write throws.
		try (OutputStream os = context.getContentResolver().openOutputStream(destination)) {
			os.write(decodedString);
		}
		return destination.toString();
	}

	public void setDestination(Uri uri) {
		destination = uri;
	}

}
