/*
 * Holds a store response code and its message, and has no setters; isSuccess compares the code
 * with zero.
 */
package com.zenmeren.codroidbilling.util;

/**
 * Outcome of a billing operation: the store's response code and a message. Response 0 is the
 * store's OK code; any other code is a failure.
 */
public class IabResult {

	private int response;
	private String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

}
