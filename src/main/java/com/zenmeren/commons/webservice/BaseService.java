/*
 * Keeps the service id passed to the constructor in a private field.
 */
package com.zenmeren.commons.webservice;

/**
 * Base of a client of one remote service, named by its service id.
 */
public abstract class BaseService {

    private String serviceId;

    public BaseService(String serviceId) {
        this.serviceId = serviceId;
    }

}
