/*
 * Checks synchronously, on the caller's thread, whether an application id is available. It sends a
 * GET with the id, the package name and a timestamp, then turns the XML reply into a
 * COICheckAvailabilityResult through COICheckAvailabilityServiceParser. A non-200 reply or any
 * exception yields a success result, so request failures count as available.
 */
package com.zenmeren.cointeractiveviewer.webservice.checkavailability;

import android.net.http.AndroidHttpClient;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.commons.utils.DefaultHttpsDummyClientBuilder;
import com.zenmeren.commons.utils.HttpUtils;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class COICheckAvailabilityService {

	/**
	 * Checks whether the application is available on the server and in which state it is. If the request fails, the
	 * application is considered available.
	 * 
	 * @param applicationId
	 */
	public COICheckAvailabilityResult checkApplication(String applicationId) {

		COICheckAvailabilityResult result = null;

		// The ts parameter comes from the current time, so each request URL differs.
		String urlStr = String.format("%s?id=%s&bundleId=%s&ts=%d", COInteractiveViewerApplication.getInstance().getCheckAvailabilityUrl(), applicationId,
				COInteractiveViewerApplication.getInstance().getPackageName(), (int) System.currentTimeMillis());
		HttpGet request = HttpUtils.createDefaultGet(urlStr);
		try {
			DefaultHttpClient client = (DefaultHttpClient) new DefaultHttpsDummyClientBuilder(
					new ArrayList<>()).buildHttpClientThreadSafe();

			HttpResponse response = null;
			InputStream is;
			// Requests gzip; the Content-Encoding header then decides whether the body is unzipped
			// before parsing.
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
			response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = AndroidHttpClient.getUngzippedContent(response.getEntity());
				} else {
					is = response.getEntity().getContent();
				}
				result = parseResult(is);
			} else {
				// TODO: si fallan todas las consultas, por defecto se mostrará la aplicación.
				result= COICheckAvailabilityResult.createSuccessResult();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// TODO: si fallan todas las consultas, por defecto se mostrará la aplicación.
			result= COICheckAvailabilityResult.createSuccessResult();
		}
		// Can be null when the body was received but parseResult swallowed a parse exception.
		return result;
	}

	/**
	 * Returns the parser's result, or null when building the parser or parsing throws.
	 */
	private COICheckAvailabilityResult parseResult(InputStream is) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			// Disables external general and parameter entities. Parsers without these features
			// throw, which is ignored, and their defaults stay.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// Parser does not support these features
		}
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			COICheckAvailabilityServiceParser dataParser = new COICheckAvailabilityServiceParser();
			xr.setContentHandler(dataParser);
			xr.parse(new InputSource(is));
			return dataParser.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
