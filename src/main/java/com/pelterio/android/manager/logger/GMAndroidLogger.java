package com.pelterio.android.manager.logger;

import pelterio.common.manager.log.GMLogger;

import java.io.Serializable;

/**
 * Android logger implementation.
 *
 */
public class GMAndroidLogger extends GMLogger implements Serializable
{
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 10108472964379765L;
	/**
	 * Instance of this class
	 */
	private static GMAndroidLogger INSTANCE;
	/** Log tag		*/
	public static final String LOG_TAG = "GMT";

	/**
	 * Android logger
	 */
	public GMAndroidLogger()
	{
		super();
		// Every message goes through a processor tagged "GMT". That processor writes nothing until
		// debug mode is turned on.
		setProcessor(new GMAndroidLoggerProcessor(LOG_TAG));
	}

	/**
	 * Get the instance of this class (singleton)
	 * @return The instance
	 */
	public static GMAndroidLogger getInstance()
	{
		// The instance is created on the first call and reused afterwards.
		if (null == INSTANCE)
		{
			INSTANCE = new GMAndroidLogger();
		}
		return INSTANCE;
	}

	/**
	 * @see com.pelterio.android.manager.logger.GMAndroidLoggerProcessor#isDebugMode()
	 * @return Whether debug mode is enabled
	 */
	public Boolean isDebugMode()
	{
		// This cast holds only while the processor installed by the constructor is in place. Any
		// other processor type would make it throw ClassCastException.
		return ((GMAndroidLoggerProcessor) getProcessor()).isDebugMode();
	}

	/**
	 * @see com.pelterio.android.manager.logger.GMAndroidLoggerProcessor#setDebugMode(java.lang.Boolean)
	 * @param debugMode Whether debug mode is enabled
	 */
	public void setDebugMode(Boolean debugMode)
	{
		((GMAndroidLoggerProcessor) getProcessor()).setDebugMode(debugMode);
	}
}
