/*
 * Implementations receive onError with a ServiceResponseError for the failed call.
 */
package com.zenmeren.commons.webservice;

/**
 * Listener of a service call. Sub-interfaces add the success callback; failures come here.
 */
public interface IServiceResponse {

    public void onError(ServiceResponseError error);

}
