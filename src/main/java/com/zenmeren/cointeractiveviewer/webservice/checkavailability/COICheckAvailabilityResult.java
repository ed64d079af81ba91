/*
 * Mutable result bean: a caller starts from createSuccessResult or the default constructor and
 * fills in the fields through setters.
 */
package com.zenmeren.cointeractiveviewer.webservice.checkavailability;

/**
 * Outcome of the availability check. A success result starts with status NORMAL and no
 * publication limit (null), which is also what the service answers when the server cannot be
 * reached; the reply's status, code and limitPublications replace them.
 */
public class COICheckAvailabilityResult {
	/**
	 * False for a plain new instance; only createSuccessResult or setSuccess(true) turn it on.
	 */
	private boolean success;
	private String errorMessage;
	/**
	 * Null for a plain new instance; createSuccessResult starts it at NORMAL.
	 */
	private COICheckAvailabilityResultStatusType status;
	private String code;
	/**
	 * Boxed so that null means no limit; the setter takes int, so once it is set it cannot return
	 * to null through the setter.
	 */
	private Integer limitPublications;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public COICheckAvailabilityResultStatusType getStatus() {
		return status;
	}
	public void setStatus(COICheckAvailabilityResultStatusType status) {
		this.status = status;
	}

	/**
	 * Checksum the library must match while updates are blocked.
	 */
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}

	public Integer getLimitPublications() {
		return limitPublications;
	}
	public void setLimitPublications(int limitPublications) {
		this.limitPublications = limitPublications;
	}

	public static COICheckAvailabilityResult createSuccessResult() {
		COICheckAvailabilityResult res = new COICheckAvailabilityResult();
		res.setSuccess(true);
		res.setStatus(COICheckAvailabilityResultStatusType.NORMAL);
		return res;
	}
}
