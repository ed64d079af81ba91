/*
 * Fetches the publications the server allows for a library. It joins the base URL and path, posts
 * an XML request that carries the optional username and password and the library id as
 * applicationId, and parses the reply with CDSValidApplicationPublicationsParser. A non-200 status
 * or any exception becomes an error result, so the public method never throws. A new HTTP client
 * is built on every call, and the call blocks on network I/O.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications;

import android.net.http.AndroidHttpClient;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.DefaultHttpsDummyClientBuilder;
import com.zenmeren.commons.xml.SimpleXMLSerializer;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CDSValidApplicationPublicationsService {
	// XML NODES
	public static final String NODE_REQUEST = "request";
	
	// XML ATTRIBUTES
	public static final String ATTR_USERNAME = "username";
	public static final String ATTR_PASSWORD = "password";
	public static final String ATTR_APPLICATION_ID = "applicationId";
	
	// MARK: - Intializer
	public CDSValidApplicationPublicationsService() {
	}
	
	
	// MARK: - Public methods
	public CDSValidApplicationPublicationsResult retrieveValidApplicationPublications(LibraryLoadInfo libraryLoadInfo, String username, String password) {
		String baseUrl = libraryLoadInfo.getCdsBaseUrl();
		
		// Joins the two parts with a single slash: base "B" and path "P" give "B/P", and a base
		// that ends in a slash yields a double slash.
		String completeUrlLoginService = String.format("%s/%s", baseUrl, libraryLoadInfo.getListValidApplicationPublicationsPath());
		HttpPost authXmlRequest = new HttpPost(completeUrlLoginService);
		CDSValidApplicationPublicationsResult parsedResult;
		
		try {
			DefaultHttpClient httpClientAuth = (DefaultHttpClient)new DefaultHttpsDummyClientBuilder(new ArrayList<>()).buildHttpClientThreadSafe();
			StringWriter authXmlStringWriter = new StringWriter();
			this.createAuthXML(authXmlStringWriter, username, password, libraryLoadInfo.getLibraryId());
			authXmlRequest.setEntity(new StringEntity(authXmlStringWriter.toString()));
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(authXmlRequest);

			HttpResponse authXmlResponse = httpClientAuth.execute(authXmlRequest);

			// Any status other than 200, even another 2xx code, gives the generic translated error
			// without reading the body.
			if (authXmlResponse.getStatusLine().getStatusCode() != 200) {
				parsedResult = CDSValidApplicationPublicationsResult.createErrorResultWithInputStream(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_AL_DESCARGAR_EL_RECURSO));
			} else {
				InputStream is;
				Header contentEncoding = authXmlResponse.getFirstHeader("Content-Encoding");
				// The gzip request made above lets the server compress the body. The body is
				// unzipped only when Content-Encoding says gzip, compared ignoring case; otherwise
				// the raw stream is parsed.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = AndroidHttpClient.getUngzippedContent(authXmlResponse.getEntity());
				} else{
					is = authXmlResponse.getEntity().getContent();
				}

				parsedResult = this.parseValidPublicationIds(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception message can be null, so the error result may carry no text.
			parsedResult = CDSValidApplicationPublicationsResult.createErrorResultWithInputStream(e.getMessage());
		} 

		return parsedResult;
	}

	/**
	 * Returns null if the response has neither a result nor a publications element. Parse errors
	 * are rethrown to the caller's catch, which turns them into an error result.
	 */
	private CDSValidApplicationPublicationsResult parseValidPublicationIds(InputStream is) throws Exception {
		CDSValidApplicationPublicationsResult result = null;

		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp;
		try {
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// External entities are never loaded
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			CDSValidApplicationPublicationsParser pg = new CDSValidApplicationPublicationsParser();
			xr.setContentHandler(pg);
			xr.parse(new InputSource(is));
			result = pg.getValidPublicationResult();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return result;
	}

	
	/**
	 * Writes one request element with attributes only. Username and password are left out when
	 * null, while applicationId is always written.
	 */
	private void createAuthXML(StringWriter authXmlStringWriter, String username, String password, String applicationId) {
		SimpleXMLSerializer serializer = new SimpleXMLSerializer(authXmlStringWriter);
		serializer.startDocument("UTF-8");
		serializer.startNode(NODE_REQUEST);
		if (username != null) serializer.addAttribute(ATTR_USERNAME, username);
		if (password != null) serializer.addAttribute(ATTR_PASSWORD, password);
		serializer.addAttribute(ATTR_APPLICATION_ID, applicationId);
		serializer.closeNode();
		serializer.endDocument();
	}
}
