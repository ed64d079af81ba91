/*
 * Sends a subscription check to a configured URL on a background thread and reports the parsed
 * reply through a listener. checkSubscriptions starts a CheckSubscrThread. The thread serializes
 * the request to XML, posts it as text/xml, parses the reply against the request's inventory, and
 * then calls onSubscriptionsChecked or onError. setBaseUrl must be called before a check is
 * started.
 */
package com.zenmeren.codroidbilling.webservice;

import com.zenmeren.commons.utils.HttpClientBuilderManager;
import com.zenmeren.commons.webservice.BaseService;
import com.zenmeren.commons.webservice.ServiceResponseError;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class CheckSubscriptionService extends BaseService {
	public static final String SERVICE_ID = "CHECK_SUBSCRIPTION";
	
	private String baseUrl;
	


	public CheckSubscriptionService() {
		super(SERVICE_ID);
	}

	

	public String getBaseUrl() {
		return baseUrl;
	}



	/**
	 * @param baseUrl
	 */
	public void setBaseUrl(final String baseUrl) {
		this.baseUrl = baseUrl;
	}



	/**
	 * Returns at once, and the listener is called later on the worker thread, not on the caller's
	 * thread.
	 */
	public void checkSubscriptions(final CheckSubscrRequest request, final ICheckSubscriptionsListener listener) {
		CheckSubscrThread thread = new CheckSubscrThread(request, listener);
		thread.start();
	}

	class CheckSubscrThread extends Thread {
		ICheckSubscriptionsListener listener;
		CheckSubscrRequest request;

		public CheckSubscrThread(CheckSubscrRequest _request, final ICheckSubscriptionsListener _listener) {
			super();
			listener = _listener;
			request = _request;
		}

		@Override
		public void run() {

			try {
				String XMLBook = request.getXML();
				HttpClient client = HttpClientBuilderManager.buildHttpClient();
				HttpPost post = new HttpPost(getBaseUrl());
				StringEntity entity = new StringEntity(XMLBook);
				entity.setContentType("text/xml");
				post.setEntity(entity);
				HttpResponse respuesta = client.execute(post);
				String respStr = EntityUtils.toString(respuesta.getEntity());

				CheckSubscrResponseParser parser = new CheckSubscrResponseParser();
				CheckSubscrResponse bookingResponse = parser.parseResponse(respStr, request.getInventory());

				// A null parse result means the reply could not be parsed, and it is reported with
				// the same generic error as a network failure.
				if (bookingResponse != null) {
					listener.onSubscriptionsChecked(bookingResponse);
				} else {
					listener.onError(new ServiceResponseError(request.getIdRequest(), "Error inesperado"));
				}
			} catch (Exception e) {
				// Any exception ends here, including one thrown by the listener's
				// onSubscriptionsChecked.
				listener.onError(new ServiceResponseError(request.getIdRequest(), "Error inesperado"));
			}
		}
	}
}
