/*
 * Checked exception for subtitle API failures; each constructor forwards its message and cause to
 * Exception, adding no state.
 */
package com.pelterio.android.subtitles.exception;

public class SubtitleAPIException extends Exception {

	private static final long serialVersionUID = -4911818287039404790L;

	public SubtitleAPIException() {
		super();
	}

	public SubtitleAPIException(String msg) {
		super(msg);
	}

	public SubtitleAPIException(Throwable cause) {
		super(cause);
	}

	public SubtitleAPIException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
