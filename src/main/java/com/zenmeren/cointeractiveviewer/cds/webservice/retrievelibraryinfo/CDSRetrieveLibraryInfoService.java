/*
 * Posts a username, password and library id to the show-application-info endpoint under the
 * library's own CDS base URL, then wraps the reply in a RetrieveLibraryInfoResult. On status 200
 * the response stream, unwrapped if gzip, is handed over unread, so the result holds a stream
 * rather than parsed data. Any other status or exception gives an error result carrying a message.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.retrievelibraryinfo;

import android.net.http.AndroidHttpClient;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.xml.SimpleXMLSerializer;

import java.io.InputStream;
import java.io.StringWriter;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CDSRetrieveLibraryInfoService {

	public static final String ATTR_USERNAME = "username";
	public static final String ATTR_PASSWORD = "password";
	public static final String ATTR_APPLICATION_ID = "applicationId";
	public static final String NODE_REQUEST = "request";

	public RetrieveLibraryInfoResult retrieveLibraryInfo(LibraryLoadInfo libraryLoadInfo, String username, String password) {

		// The base URL is taken per library from libraryLoadInfo rather than from the
		// application-wide setting the resolver uses.
		String url = String.format("%s/coicds-show-application-info", libraryLoadInfo.getCdsBaseUrl());
		HttpPost postAuth = new HttpPost(url);
		DefaultHttpClient httpClient;
		RetrieveLibraryInfoResult retrieveLibraryInfoResult = null;

		//Construct data
		try {
			httpClient = new DefaultHttpClient();
			StringWriter sw = new StringWriter();
			createAuthXML(sw, username, password, libraryLoadInfo.getLibraryId());
			StringEntity se = new StringEntity(sw.toString());
			postAuth.setEntity(se);
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(postAuth);
			HttpResponse r = httpClient.execute(postAuth);

			int status = r.getStatusLine().getStatusCode();
			InputStream is = null;
			if (status==200) {
				// Get hold of the response entity
				HttpEntity entity = r.getEntity();
				Header contentEncoding = r.getFirstHeader("Content-Encoding");
			    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			        is = AndroidHttpClient.getUngzippedContent(entity);
			    } else {
			        is = entity.getContent();
			    }
			    // The stream is passed on unread and unclosed, so whoever consumes the result must
			    // read and close it.
			    retrieveLibraryInfoResult = RetrieveLibraryInfoResult.createSuccessResultWithInputStream(is);
			} else {
				retrieveLibraryInfoResult = RetrieveLibraryInfoResult.createErrorResultWithInputStream(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_AL_DESCARGAR_EL_RECURSO));
			}

		} catch (Exception e) {
			e.printStackTrace();
			retrieveLibraryInfoResult = RetrieveLibraryInfoResult.createErrorResultWithInputStream(e.getMessage());
		}

		return retrieveLibraryInfoResult;
	}

	/**
	 * Produces one request element with username, password and applicationId attributes. The
	 * library id from libraryLoadInfo is sent under the applicationId name.
	 */
	private void createAuthXML(StringWriter sw, String username, String password, String applicationId) {
		SimpleXMLSerializer serializer = new SimpleXMLSerializer(sw);
		serializer.startDocument("UTF-8");
		serializer.startNode(NODE_REQUEST);
		serializer.addAttribute(ATTR_USERNAME, username);
		serializer.addAttribute(ATTR_PASSWORD, password);
		serializer.addAttribute(ATTR_APPLICATION_ID, applicationId);
		serializer.closeNode();
		serializer.endDocument();
	}

}
