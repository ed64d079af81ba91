/*
 * Sends a share token to the CDS application resolver endpoint and turns the reply into a
 * CDSResolveApplicationResult. resolveApplication builds a small XML body through createAuthXML
 * and posts it. If the server reports gzip encoding it unwraps the body, then hands the stream to
 * parseResult, which runs CDSResolveApplicationServiceParser over it with SAX. A non-200 status or
 * any thrown exception becomes an error result instead of propagating.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.resolveapplication;

import android.net.http.AndroidHttpClient;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.xml.SimpleXMLSerializer;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CDSResolveApplicationService {

	public static final String ATTR_SHARE_TOKEN = "shareToken";
	public static final String ATTR_USERNAME = "username";
	public static final String ATTR_PASSWORD = "password";
	public static final String NODE_REQUEST = "request";
	
	public CDSResolveApplicationResult resolveApplication(String shareToken) {
		// The endpoint path is appended to the application-wide CDS base URL with a slash, so a
		// base ending in a slash produces a double slash.
		HttpPost postAuth = new HttpPost(String.format("%s/coicds-application-resolver", COInteractiveViewerApplication.getInstance().getCDSBaseUrl()));
		DefaultHttpClient httpClient;
		CDSResolveApplicationResult authResult = null;
		
		//Construct data
		try {
		
			httpClient = new DefaultHttpClient();
			
			StringWriter sw = new StringWriter();
			createAuthXML(sw, shareToken);
			
			StringEntity se = new StringEntity(sw.toString());
			postAuth.setEntity(se);
			// Adds the gzip Accept-Encoding header. The Content-Encoding check below must match
			// it, because a compressed body read raw would not parse as XML.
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
				// parseResult returns null if the SAX parse throws, and also if no result element
				// appears, so authResult may be null here.
				authResult = parseResult(is);
			} else {
				authResult = CDSResolveApplicationResult.createErrorResultWithMessage(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_AL_DESCARGAR_EL_RECURSO));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// The exception's message becomes the error text, and it is null for exceptions
			// created without one.
			authResult = CDSResolveApplicationResult.createErrorResultWithMessage(e.getMessage());
		}
		
		return authResult;
	}
	
	private CDSResolveApplicationResult parseResult(InputStream is) throws Exception{
		CDSResolveApplicationResult result = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			SAXParser saxParser = spf.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			CDSResolveApplicationServiceParser parser = new CDSResolveApplicationServiceParser();
			xmlReader.setContentHandler(parser);
			xmlReader.parse(new InputSource(is));
			result = parser.getResolveApplicationResult();		
		}catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Writes one empty request element whose shareToken attribute holds the token, under a UTF-8
	 * document declaration.
	 */
	private void createAuthXML(StringWriter sw, String shareToken) {
		SimpleXMLSerializer serializer = new SimpleXMLSerializer(sw);
		serializer.startDocument("UTF-8");
		serializer.startNode(NODE_REQUEST);
		serializer.addAttribute(ATTR_SHARE_TOKEN, shareToken);
		serializer.closeNode();
		serializer.endDocument();
	}
	
}
