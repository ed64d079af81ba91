/*
 * Registers this device with a server by POSTing a form on a new background thread. The form
 * carries the sync server's default port, the local IP, the device model, the fixed type ANDROID
 * and the Android id. The XML reply is parsed by AddDeviceServiceParser. The listener hears the
 * outcome on that background thread: deviceAdded for a success result, and errorAddingDevice for a
 * non-200 status, an error result or any exception.
 */
package com.zenmeren.cointeractiveviewer.webservice.adddevice;

import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.syncserver.COInteractiveSyncServer;
import com.zenmeren.commons.utils.DefaultHttpsDummyClientBuilder;
import com.zenmeren.commons.utils.NetworkUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AddDeviceService {

	/**
	 * Written by addDevice and read by the worker thread it starts, so overlapping calls on one
	 * instance share these fields.
	 */
	private IAddDeviceResultListener resultListener;
	private String serverUrl;

	/**
	 * Returns at once; the outcome arrives only through the listener.
	 */
	public void addDevice(String serverUrl, IAddDeviceResultListener resultListener) {
		this.serverUrl = serverUrl;
		this.resultListener = resultListener;
		Thread t = new Thread() {
			@Override
			public void run() {
				doAddDevice();
			}
		};
		t.start();
	}

	protected void doAddDevice() {
		HttpPost postAuth = new HttpPost(serverUrl);

		try {
			DefaultHttpClient client = (DefaultHttpClient) new DefaultHttpsDummyClientBuilder(
					new ArrayList<>()).buildHttpClientThreadSafe();

			COInteractiveSyncServer syncServer = COInteractiveViewerApplication.getInstance().getSyncServer();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("PORT", String.format("%d", syncServer.getDefaultPort())));
			params.add(new BasicNameValuePair("IP", NetworkUtils.getLocalIpAddress()));
			params.add(new BasicNameValuePair("NAME", Build.MODEL));
			params.add(new BasicNameValuePair("DEVICETYPE", "ANDROID"));
			params.add(new BasicNameValuePair("DEVICEID", COInteractiveViewerApplication.getInstance().getAndroidId()));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			postAuth.setEntity(entity);
			InputStream is;

			// Adds an Accept-Encoding gzip header, so the reply may come compressed; the
			// Content-Encoding check below decides whether to unzip it.
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(postAuth);
			HttpResponse response = client.execute(postAuth);
			// Only a 200 reply is read and parsed; any other status reports an error without
			// touching the body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Header contentEncoding = response.getFirstHeader("Content-Encoding");

				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = AndroidHttpClient.getUngzippedContent(response.getEntity());
				} else {
					is = response.getEntity().getContent();
				}
				AddDeviceResult result = parseResult(is);
				if (result.isSuccess()) {
					resultListener.deviceAdded();
				} else {
					resultListener.errorAddingDevice();
				}

			} else {
				resultListener.errorAddingDevice();
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultListener.errorAddingDevice();
		}

	}

	/**
	 * Returns the parser's result, which is null when parsing throws, because that exception is
	 * printed and swallowed.
	 */
	private AddDeviceResult parseResult(InputStream is) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			// Turns off resolution of external general and parameter entities. A parser lacking
			// these features throws, the exception is ignored, and its defaults stay.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// Parser does not support these features
		}
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			AddDeviceServiceParser dataParser = new AddDeviceServiceParser();
			xr.setContentHandler(dataParser);
			xr.parse(new InputSource(is));
			return dataParser.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
