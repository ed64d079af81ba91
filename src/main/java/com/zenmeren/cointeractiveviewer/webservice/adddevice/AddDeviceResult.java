/*
 * Result built only through two static factories that set the private fields directly; there are
 * no setters.
 */
package com.zenmeren.cointeractiveviewer.webservice.adddevice;

/**
 * Outcome of registering this device with the remote-control server: success, or a failure with
 * the server's message (which may be null).
 */
public class AddDeviceResult {
	private boolean success;
	private String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public static AddDeviceResult createSuccessResult() {
		// errorMessage stays null on success.
		AddDeviceResult res = new AddDeviceResult();
		res.success = true;
		return res;
	}

	public static AddDeviceResult createErrorResultWithMessage(String errorMessage) {
		AddDeviceResult res = new AddDeviceResult();
		res.success = false;
		res.errorMessage = errorMessage;
		return res;
	}
}
