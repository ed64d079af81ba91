/*
 * Starts a local JDK HttpServer whose handler echoes back the request's Cache-Control header, then
 * sends GETs made by HttpUtils.createDefaultGet through the client from
 * DefaultHttpsDummyClientBuilder.buildHttpClientThreadSafe. The cast to DefaultHttpClient is part
 * of the check: any other HttpClient type fails with ClassCastException. Every body must read
 * "no-cache", so the default GET must carry that header.
 */
package com.zenmeren.commons.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The client the web services cast to DefaultHttpClient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AndroidUtilsTest {

	@Test
	public void threadSafeClientIsADefaultHttpClientSendingDefaultHeaders() throws Exception {
		// Port 0 lets the system choose a free port, read back when the URL is built; a backlog of
		// 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// String.valueOf turns a missing header (null) into the text "null", so the
				// assertion fails cleanly instead of the handler throwing.
				byte[] body = String.valueOf(exchange.getRequestHeaders().getFirst("Cache-Control")).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			DefaultHttpClient client = (DefaultHttpClient) new DefaultHttpsDummyClientBuilder(new ArrayList<String>()).buildHttpClientThreadSafe();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/library.xml";
			// Two requests through one client check that the header is sent on every request;
			// EntityUtils.toString reads each body to its end, which frees the connection for the
			// next request.
			for (int i = 0; i < 2; i++) {
				HttpResponse response = client.execute(HttpUtils.createDefaultGet(url));
				assertEquals("no-cache", EntityUtils.toString(response.getEntity()));
			}
		} finally {
			// Stops at once, with no wait for open exchanges.
			server.stop(0);
		}
	}
}
