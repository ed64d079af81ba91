/*
 * Checked exception that LibraryCrypto throws in place of any failure in key setup, cipher work or
 * stream copying, with the original exception as its cause.
 */
package com.zenmeren.cointeractiveviewer.utils;

public class LibraryCryptoException extends Exception {

	public LibraryCryptoException() {
	}

	public LibraryCryptoException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public LibraryCryptoException(String detailMessage) {
		super(detailMessage);
	}

	public LibraryCryptoException(Throwable throwable) {
		super(throwable);
	}

}
