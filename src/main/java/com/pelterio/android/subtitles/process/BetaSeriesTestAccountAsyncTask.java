/*
 * Tests the BetaSeries account by logging out and then logging in again on a background thread,
 * and hands a true or false outcome to a listener on the UI thread. The test succeeds only when
 * the login leaves a token; a missing token or a SubtitleAPIException gives false. The outcome is
 * also kept for getFinalStatus. removeListener swaps in a no-op listener, so a late result reaches
 * nobody.
 */
package com.pelterio.android.subtitles.process;

import android.os.AsyncTask;

import com.pelterio.android.subtitles.exception.SubtitleAPIException;
import com.pelterio.android.subtitles.manager.AndroidManager;

public class BetaSeriesTestAccountAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private final AndroidManager manager = AndroidManager.getInstance();

	private Boolean status;
	private BetaSeriesTestAccountListener listener;
	/**
	 * A shared no-op listener installed by removeListener; its callback ignores the status it
	 * receives.
	 */
	private static final BetaSeriesTestAccountListener dummyListener = new BetaSeriesTestAccountListener() {

		@Override
		public void onBetaSeriesTestAccountCompleted(final Boolean status) {
		}
	};

	public BetaSeriesTestAccountAsyncTask(final BetaSeriesTestAccountListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {

		Boolean result = null;

		// logging out first
		manager.getBetaSeriesSubtitleManager().logout();

		try {

			// trying to log in
			manager.getBetaSeriesSubtitleManager().login();

			// get the token
			if (manager.getBetaSeriesSubtitleManager().getToken() != null) {
				result = Boolean.TRUE;
				manager.getLogger().debug("Login to beta series successful");
			} else {
				result = Boolean.FALSE;
				manager.getLogger().warn("Can not login from beta series, there is no token. the provider is disabled");
			}
		} catch (SubtitleAPIException e) {
			result = Boolean.FALSE;
			manager.getLogger().warn("Can not login from beta series, the provider is disabled", e);
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(final Void... values) {
	}

	@Override
	protected void onPostExecute(final Boolean status) {
		// Stored before the callback, so getFinalStatus already returns it while the listener
		// runs.
		this.status = status;
		this.listener.onBetaSeriesTestAccountCompleted(status);
	}

	/**
	 * Getter for listener
	 *
	 * @return the listener
	 */
	public BetaSeriesTestAccountListener getListener() {
		return listener;
	}

	/**
	 * Setter for listener
	 *
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(final BetaSeriesTestAccountListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks after this call go to the shared no-op listener, so the listener field is never
	 * left null.
	 */
	public void removeListener() {
		this.listener = dummyListener;
	}

	/**
	 * Getter for status
	 *
	 * @return the status
	 */
	public Boolean getFinalStatus() {
		return status;
	}

	public interface BetaSeriesTestAccountListener {
		public void onBetaSeriesTestAccountCompleted(Boolean status);
	}
}
