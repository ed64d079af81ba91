/*
 * The id is a random UUID string made once per instance; getIdRequest returns that same value
 * every time.
 */
package com.zenmeren.commons.webservice;

import java.util.UUID;

/**
 * Base of a request sent to a service. Each request gets its own id, which an error about it
 * carries back.
 */
public abstract class BaseServiceRequest {

    private String idRequest = UUID.randomUUID().toString();

    public String getIdRequest() {
        return idRequest;
    }

}
