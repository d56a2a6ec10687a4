package com.pelterio.android.manager.logger;

import android.util.Log;

import pelterio.common.manager.log.GMLoggerProcessor;

/**
 * Android processor for android logger. Based on Log class.
 *
 */
public class GMAndroidLoggerProcessor implements GMLoggerProcessor {

	/** Debug mode enabled or not */
	private Boolean isDebugMode = Boolean.FALSE;
	
	/** The name of this logger */
	private final String loggerName;

	/**
	 * Default constructor
	 * @param loggerName The name of this logger
	 */
	public GMAndroidLoggerProcessor(final String loggerName) {
		super();
		this.loggerName = loggerName; 
		// Debug mode is still false here, so this start message is never written.
		info("GM android logger processor started with logger name : " + loggerName);
	}

	
	/** Is debug mode enabled or not
	 * @return the isDebugMode */
	public Boolean isDebugMode() {
		return isDebugMode;
	}

	/** Set debug mode enabled or not
	 * @param isDebugMode the isDebugMode to set */
	public void setDebugMode(Boolean isDebugMode) {
		// Null must not be set: every log method unboxes this value.
		this.isDebugMode = isDebugMode;
	}
	
	/** (non-Javadoc)
	 * @see pelterio.common.manager.log.GMLoggerProcessor#info(java.lang.String) */
	@Override
	public void info(String message) {
		// Every level, error included, is gated by debug mode. With it off, nothing reaches Log.
		if (isDebugMode()) {
			Log.i(loggerName, message);
		}
	}

	/** (non-Javadoc)
	 * @see pelterio.common.manager.log.GMLoggerProcessor#debug(java.lang.String) */
	@Override
	public void debug(String message) {
		if (isDebugMode()) {
			Log.d(loggerName, message);
		}
	}

	/** (non-Javadoc)
	 * @see pelterio.common.manager.log.GMLoggerProcessor#warn(java.lang.String) */
	@Override
	public void warn(String message) {
		if (isDebugMode()) {
			Log.w(loggerName, message);
		}
	}

	/** (non-Javadoc)
	 * @see pelterio.common.manager.log.GMLoggerProcessor#warn(java.lang.String, java.lang.Throwable) */
	@Override
	public void warn(String message, Throwable t) {
		if (isDebugMode()) {
			// The throwable's message is appended to the text, and the throwable is also passed so
			// Log prints its stack trace. t must not be null.
			Log.w(loggerName, message + " - " + t.getMessage(), t);
		}
	}

	/** (non-Javadoc)
	 * @see pelterio.common.manager.log.GMLoggerProcessor#error(java.lang.String) */
	@Override
	public void error(String message) {
		if (isDebugMode()) {
			Log.e(loggerName, message);
		}
	}

	/** (non-Javadoc)
	 * @see pelterio.common.manager.log.GMLoggerProcessor#error(java.lang.String, java.lang.Throwable) */
	@Override
	public void error(String message, Throwable t) {
		if (isDebugMode()) {
			Log.e(loggerName, message + " - " + t.getMessage(), t);
		}
	}

	/** (non-Javadoc)
	 * @see pelterio.common.manager.log.GMLoggerProcessor#fatal(java.lang.String) */
	@Override
	public void fatal(String message) {
		// Fatal has no level of its own and is written at error level.
		error(message);
	}

	/** (non-Javadoc)
	 * @see pelterio.common.manager.log.GMLoggerProcessor#fatal(java.lang.String, java.lang.Throwable) */
	@Override
	public void fatal(String message, Throwable t) {
		// error(String, Throwable) appends the throwable's message once.
		error(message, t);
	}

}
