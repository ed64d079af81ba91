/*
 * Sends HTTP requests to the device's sync server and returns each answer's body, with get and
 * post as text wrappers over request. pushLibrary builds a one-catalog library XML, uploads it
 * with an image through upload-file, then calls finish, and throws unless both answers succeed.
 * startTheApplicationsServer is meant to run before any request, so the server belonging to the
 * current application is the one listening.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * For tests: requests to the device's sync server on localhost:8480, as a desktop tool or controller
 * sends them.
 */
public class SyncServerClient {

	/**
	 * The application starts its server on the app's first start, or when the user left it on: flags
	 * kept in the app's cache, a singleton that only the first test of a JVM finds new. So a test
	 * makes sure the server of its own application is listening.
	 */
	public static void startTheApplicationsServer() throws IOException {
		COInteractiveSyncServer server = COInteractiveViewerApplication.getInstance().getSyncServer();
		// Starting only when not alive avoids starting an already running server a second time.
		if (!server.isAlive()) {
			server.start();
		}
	}

	/**
	 * Pushes a library as a controller does: its library XML (one web catalog) and an image of its
	 * resources into sync_&lt;id&gt;/ of the app's data folder, then /finish. A push of a new version
	 * is an update.
	 */
	public static void pushLibrary(String libraryId, String title, int version, String catalogTitle) throws IOException {
		// Values are concatenated without escaping, so the id and titles must not contain XML
		// special characters.
		String xml = "<library><libraryId>" + libraryId + "</libraryId><title>" + title + "</title><version>" + version
				+ "</version><catalog><catalogId>tour</catalogId><catalogType>WEB</catalogType><catalogWebType>WEB</catalogWebType><title>"
				+ catalogTitle + "</title><url>http://localhost:8089/web/index.html</url></catalog></library>";
		// Read relative to the working directory, so tests must run from the folder that holds
		// stubs.
		byte[] image = Files.readAllBytes(new File("stubs/contentserver/library/images/web1.png").toPath());
		// Both files go under sync_<id>/: the XML named <id>-library.xml and the image under
		// resources/images, each body Base64 encoded.
		String files = "<files><file name=\"sync_" + libraryId + "/" + libraryId + "-library.xml\">"
				+ Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)) + "</file><file name=\"sync_" + libraryId
				+ "/resources/images/tour.png\">" + Base64.getEncoder().encodeToString(image) + "</file></files>";
		// Upload success is checked by substring and finish by an exact OK; the finish call is
		// skipped when the upload already failed.
		if (!post("/upload-file", files).contains("SUCCESS") || !get("/finish?libraryId=" + libraryId).equals("OK")) {
			throw new IOException("push refused");
		}
	}

	/** The answer's body (of an error status too); with a body, the request has its Content-Length. */
	public static byte[] request(String method, String path, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8480" + path).openConnection();
		connection.setRequestMethod(method);
		// A server that stops answering fails the call after 10 s of silence instead of hanging
		// the test.
		connection.setReadTimeout(10000);
		if (body != null) {
			connection.setDoOutput(true);
			// Fixed-length streaming sends a Content-Length header and streams the body without
			// buffering it.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		// For status 400 and above getInputStream throws, so the error stream is read instead; it
		// can be null when there is no body, which gives an empty array.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		try {
			return in == null ? new byte[0] : in.readAllBytes();
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	public static String get(String path) throws IOException {
		return new String(request("GET", path, null), StandardCharsets.UTF_8);
	}

	public static String post(String path, String xml) throws IOException {
		return new String(request("POST", path, xml.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}
}
