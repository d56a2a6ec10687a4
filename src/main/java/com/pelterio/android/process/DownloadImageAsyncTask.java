package com.pelterio.android.process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pelterio.android.manager.AbstractAndroidManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** An asynchronous process which download an image */
public class DownloadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
	/** Listener for this task	*/
	private DownloadImageListener listener;
	
	/** Manager */
	private final AbstractAndroidManager manager;

	/**
	 * Default constructor
	 * @param manager The android manager
	 * @param listener Listener for this task
	 */
	public DownloadImageAsyncTask(AbstractAndroidManager manager, DownloadImageListener listener) {
		this.listener = listener;
		this.manager = manager;
	}
	
	/**
	 * Do nothing
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 * @param values
	 */
	@Override
	protected void onProgressUpdate(Void ... values) { 
		// Do nothing
	}
	
	/**
	 *	@param urls The urls
	 * 	@return One image bitmap when exactly one url is given OR null otherwise
	 */
	@Override
	protected Bitmap doInBackground(String ... urls) {
		Bitmap result = null;
		InputStream inputStream = null;
		
		try {
			// Only a single URL is fetched. Null, zero or several URLs give a null result without
			// any request.
			if (null != urls && urls.length == 1) {
				URL url = new URL(urls[0]);
				manager.getLogger().debug("The image will be downloaded from url " + url);
				inputStream = url.openStream();
				result = BitmapFactory.decodeStream(inputStream);
				manager.getLogger().debug("The image has been downloaded (size " + result.getWidth() + " / " + result.getHeight() + ") from url " + url);
			}
		} catch (Exception e) {
			// Every failure, including a malformed URL, is logged and swallowed. The listener then
			// receives null rather than an exception.
			manager.getLogger().error("The image could not be downloaded", e);
			
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (final IOException e) {
				manager.getLogger().error("Can not close stream", e);
			}
		}
		
		return result;
	}
		
	@Override
	protected void onPostExecute(final Bitmap result) {
		// This runs on the UI thread after doInBackground, and not at all if the task is
		// cancelled. The listener must be set by then.
		listener.onDownloadImageCompleted(result);
	}

	/**
	 * Listener interface for this task
	 *
	 */
	public interface DownloadImageListener {

		/** 
		 * Method called when the download has been completed
		 * 
		 * @param result The image OR null otherwise
		 */
		public void onDownloadImageCompleted(Bitmap result);
	}

	public DownloadImageListener getListener() {
		return listener;
	}

	public void setListener(DownloadImageListener listener) {
		this.listener = listener;
	}
}
