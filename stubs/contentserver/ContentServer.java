/*
 * Stand-in for the content server the app downloads from (library XML, catalog files, resources).
 * It is not part of the app: runs and tests start it on this machine (localhost) and point the app's
 * LIBRARY_URL at it. It serves the files of one folder over HTTP: GET with the file's bytes, HEAD with
 * only its Content-Length; anything else it can't find answers 404. Files can be sent slowly, as over a
 * slow network, to watch a download's progress: -Dthrottle=BYTES_PER_SECOND or setBytesPerSecond.
 * It also answers the content server's sign-in services (CdsService).
 *
 * Alone: java -cp target/classes contentserver.ContentServer [folder] [port]
 * (defaults: stubs/contentserver/library, 8089).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class ContentServer {

	public static final int DEFAULT_PORT = 8089;

	private final File root;
	private final int port;
	private HttpServer server;
	private volatile long bytesPerSecond = Long.getLong("throttle", 0L);

	public ContentServer(File root, int port) {
		this.root = root;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serveFile(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		new CdsService(root).register(server);
		server.createContext("/add-device", new DeviceController());
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** 0 sends files at full speed. */
	public void setBytesPerSecond(long bytesPerSecond) {
		this.bytesPerSecond = bytesPerSecond;
	}

	public int getPort() {
		return server != null ? server.getAddress().getPort() : port;
	}

	public File getRoot() {
		return root;
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
		File file = new File(root, path).getCanonicalFile();
		boolean inside = file.getPath().startsWith(root.getCanonicalPath());
		if (!inside || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		InputStream in = new FileInputStream(file);
		OutputStream out = exchange.getResponseBody();
		try {
			long speed = bytesPerSecond;
			byte[] buffer = new byte[speed > 0 ? (int) Math.max(1, speed / 10) : 8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				if (speed > 0) {
					out.flush();
					try {
						Thread.sleep(1000L * read / speed);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		} finally {
			in.close();
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".xml")) return "text/xml; charset=UTF-8";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg")) return "image/jpeg";
		if (name.endsWith(".zip")) return "application/zip";
		if (name.endsWith(".html")) return "text/html; charset=UTF-8";
		return "application/octet-stream";
	}

	public static void main(String[] args) throws IOException {
		File root = new File(args.length > 0 ? args[0] : "stubs/contentserver/library");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		new ContentServer(root, port).start();
		System.out.println("Serving " + root.getAbsolutePath() + " on http://localhost:" + port + "/");
	}
}
