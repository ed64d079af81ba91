/*
 * Stand-in for the Android framework's android.net.http.AndroidHttpClient (gone from the SDK, and
 * its legacy library is not served): only its two static gzip helpers, which the app calls. No
 * client instance exists.
 */
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Gzip helpers for Apache HTTP requests and responses.
 */
public final class AndroidHttpClient {

	private AndroidHttpClient() {
	}

	/**
	 * Adds "Accept-Encoding: gzip" so the server may send a gzipped body.
	 */
	public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
		request.addHeader("Accept-Encoding", "gzip");
	}

	/**
	 * The entity's content, ungzipped when its Content-Encoding is gzip; otherwise the raw stream.
	 */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream responseStream = entity.getContent();
		if (responseStream == null) {
			return null;
		}
		Header contentEncoding = entity.getContentEncoding();
		// Any letter case of gzip counts here; Android's helper checks the header value as given,
		// case-sensitively.
		if (contentEncoding != null && contentEncoding.getValue() != null
				&& contentEncoding.getValue().toLowerCase().contains("gzip")) {
			return new GZIPInputStream(responseStream);
		}
		return responseStream;
	}

}
