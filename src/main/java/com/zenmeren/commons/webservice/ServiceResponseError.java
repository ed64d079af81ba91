/*
 * Stores the failed request's id and message exactly as given; neither is checked for null.
 */
package com.zenmeren.commons.webservice;

/**
 * A failed service call: the id of the request and a message.
 */
public class ServiceResponseError {

    private String idRequest;
    private String message;

    public ServiceResponseError(String idRequest, String message) {
        this.idRequest = idRequest;
        this.message = message;
    }

}
