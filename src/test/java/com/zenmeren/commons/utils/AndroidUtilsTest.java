package com.zenmeren.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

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
import org.robolectric.shadows.ShadowLog;

/**
 * Parcel round trips, the log switch and the client the web services cast to DefaultHttpClient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AndroidUtilsTest {

	@Test
	public void parcelKeepsNullIntegersInOrder() {
		Parcel parcel = Parcel.obtain();
		ParcelableUtils.encodeInteger(parcel, null);
		ParcelableUtils.encodeInteger(parcel, 7);
		ParcelableUtils.encodeBoolean(parcel, true);
		parcel.setDataPosition(0);
		assertNull(ParcelableUtils.decodeInteger(parcel));
		assertEquals(Integer.valueOf(7), ParcelableUtils.decodeInteger(parcel));
		assertTrue(ParcelableUtils.decodeBoolean(parcel));
		parcel.recycle();
	}

	@Test
	public void logPrintsNothingWhenDisabled() {
		boolean enabled = LogUtils.LOG_ENABLED;
		try {
			LogUtils.LOG_TAG = "TestTag";
			LogUtils.LOG_ENABLED = false;
			LogUtils.d("hidden");
			LogUtils.e(new RuntimeException("hidden"));
			assertEquals(0, ShadowLog.getLogsForTag("TestTag").size());
			LogUtils.LOG_ENABLED = true;
			LogUtils.d("shown");
			assertEquals("shown", ShadowLog.getLogsForTag("TestTag").get(0).msg);
		} finally {
			LogUtils.LOG_ENABLED = enabled;
		}
	}

	@Test
	public void threadSafeClientIsADefaultHttpClientSendingDefaultHeaders() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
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
			for (int i = 0; i < 2; i++) {
				HttpResponse response = client.execute(HttpUtils.createDefaultGet(url));
				assertEquals("no-cache", EntityUtils.toString(response.getEntity()));
			}
		} finally {
			server.stop(0);
		}
	}
}
