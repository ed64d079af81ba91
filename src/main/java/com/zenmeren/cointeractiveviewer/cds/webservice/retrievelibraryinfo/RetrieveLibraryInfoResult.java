/*
 * Carries the library request's outcome from the web service call to its caller through two
 * factories, one setting the stream and one the error message. There are no setters, so an
 * instance never changes after its factory returns.
 */
package com.zenmeren.cointeractiveviewer.cds.webservice.retrievelibraryinfo;

import java.io.InputStream;

/**
 * Outcome of asking the content server for the library: on success the unread response stream,
 * which the caller reads and closes; on failure only errorMessage (which may be null).
 */
public class RetrieveLibraryInfoResult {
	private boolean success;
	private String errorMessage;
	private InputStream inputStream;

	public boolean isSuccess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * success is true and errorMessage stays null.
	 */
	public static RetrieveLibraryInfoResult createSuccessResultWithInputStream(InputStream inputStream) {
		RetrieveLibraryInfoResult res = new RetrieveLibraryInfoResult();
		res.success = true;
		res.inputStream = inputStream;
		return res;
	}

	/**
	 * Despite its name it takes the error message; there is no stream on failure.
	 */
	public static RetrieveLibraryInfoResult createErrorResultWithInputStream(String errorMessage) {
		RetrieveLibraryInfoResult res = new RetrieveLibraryInfoResult();
		// inputStream stays null here, so callers check isSuccess before getInputStream.
		res.success = false;
		res.errorMessage = errorMessage;
		return res;
	}
}
