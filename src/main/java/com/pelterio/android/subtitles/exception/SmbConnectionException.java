/*
 * Checked exception for SMB connection failures; it carries either an Integer code, a message or a
 * cause.
 */
package com.pelterio.android.subtitles.exception;

public class SmbConnectionException extends Exception {

	private static final long serialVersionUID = -4985652984058194580L;

	/**
	 * Only the Integer constructor sets this; every other constructor leaves it null.
	 */
	private final Integer errorMessage;

	public SmbConnectionException() {
		this.errorMessage = null;
	}
	
	public SmbConnectionException(Integer errorMessage) {
		this.errorMessage = errorMessage;
	}

	public SmbConnectionException(String msg) {
		super(msg);
		this.errorMessage = null;
	}

	public SmbConnectionException(Throwable cause) {
		super(cause);
		this.errorMessage = null;
	}

	public Integer getErrorMessage() {
		return errorMessage;
	}
}
