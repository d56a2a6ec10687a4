/*
 * Searches for subtitles in the background by running each search criterion against each origin in
 * the list. Every criterion is first recorded in search history, then searched, and the files
 * found are added to that origin's group in a GroupedItems. Progress goes to the UI thread through
 * onProgressUpdate: a true status marks the start of an origin, and a false one marks an origin
 * whose results reported errors. onPostExecute stores the final grouping and status on the task,
 * so a screen that reattaches can read them through the getters.
 */
package com.pelterio.android.subtitles.process;

import android.content.Context;
import android.os.AsyncTask;

import com.pelterio.android.model.list.GroupedItems;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;
import com.pelterio.android.subtitles.model.subtitle.SubtitlesSearchResults;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Runs every search criterion against every origin and collects the results grouped by origin. The
 * listener and context can be swapped through setListener, and the listener dropped through
 * removeListener, so the task can outlive the screen that started it.
 */
public class SearchSubtitlesAsyncTask extends
		AsyncTask<SubtitleSearchCriteria, SearchSubtitlesAsyncTask.SearchProgress, GroupedItems<SubtitleFileOrigin, SubtitleFile>> {

	/**
	 * Callbacks arrive through onProgressUpdate and onPostExecute, so they run on the UI thread,
	 * not on the search thread.
	 */
	public interface SearchSubtitlesListener {
		void onSubtitlesSearchCompleted(
				GroupedItems<SubtitleFileOrigin, SubtitleFile> subtitles);

		void onSubtitlesSearchWithErrors(SubtitleFileOrigin origin);

		void onSubtitlesSearchForOriginStarted(SubtitleFileOrigin origin);
	}

	/**
	 * One progress message: status true means the search for origin has started, false means that
	 * origin's results reported errors.
	 */
	public static class SearchProgress {
		private final SubtitleFileOrigin origin;
		private final boolean status;

		SearchProgress(SubtitleFileOrigin origin, boolean status) {
			this.origin = origin;
			this.status = status;
		}

		public boolean getStatus() {
			return status;
		}

		public SubtitleFileOrigin getOrigin() {
			return origin;
		}
	}

	private final List<SubtitleFileOrigin> origins;
	private SearchSubtitlesListener listener;
	private WeakReference<Context> context;
	private GroupedItems<SubtitleFileOrigin, SubtitleFile> subtitles;
	/**
	 * The last progress delivered to the listener; it is cleared to null when the search
	 * completes.
	 */
	private SearchProgress currentProgress;
	/**
	 * Stays null until onPostExecute sets it to true, so a null final status means the search has
	 * not delivered its result.
	 */
	private Boolean status;

	/**
	 * A no-op listener that removeListener installs, so the callbacks need no null checks while no
	 * screen is attached.
	 */
	private static final SearchSubtitlesListener dummyListener = new SearchSubtitlesListener() {
		public void onSubtitlesSearchCompleted(
				GroupedItems<SubtitleFileOrigin, SubtitleFile> subtitles) {
		}

		public void onSubtitlesSearchWithErrors(SubtitleFileOrigin origin) {
		}

		public void onSubtitlesSearchForOriginStarted(SubtitleFileOrigin origin) {
		}
	};

	public SearchSubtitlesAsyncTask(Context context,
			SearchSubtitlesListener listener, List<SubtitleFileOrigin> origins) {
		this.listener = listener;
		this.context = new WeakReference<Context>(context);
		this.origins = origins;
	}

	@Override
	protected GroupedItems<SubtitleFileOrigin, SubtitleFile> doInBackground(
			SubtitleSearchCriteria... searches) {
		// This local shadows the field; the field is set only in onPostExecute, once the result
		// reaches the UI thread.
		final GroupedItems<SubtitleFileOrigin, SubtitleFile> subtitles = new GroupedItems<SubtitleFileOrigin, SubtitleFile>();
		if ((searches != null) && (origins != null)) {
			final AndroidManager manager = AndroidManager.getInstance();
			for (final SubtitleFileOrigin origin : origins) {
				// Cancellation is checked once per origin, so an origin already started still runs
				// all of its criteria.
				if (isCancelled()) {
					break;
				}
				// The start of an origin is published before any of its searches, and its group is
				// added even if every search for it fails.
				publishProgress(new SearchProgress(origin, true));
				subtitles.addGroup(origin);
				for (final SubtitleSearchCriteria search : searches) {
					try {
						manager.getLogger().debug(
								"Searching subtitles for origin "
										+ origin.getName() + " and video "
										+ search);
						// History is written before the search itself, so a criterion whose search
						// then throws is still recorded; context.get() yields null once the
						// context has been collected.
						manager.getSearchesDbManager().recordSearchIntoHistory(
								context.get(), search);
						final SubtitlesSearchResults results = manager
								.getVideoManager().searchForSubtitles(
										context.get(), search, origin);
						// Errors are reported against the origin held in the results, not against
						// the loop variable.
						if (!isCancelled() && results.hasErrors()) {
							publishProgress(new SearchProgress(results
									.getOrigin(), false));
						}
						final List<SubtitleFile> newSubtitles = results
								.getSubtitles();
						manager.getLogger().debug(
								"   " + newSubtitles.size()
										+ " subtitles found");
						// Any exception in these steps is logged, and the loop moves on to the
						// next criterion, so one failing criterion keeps what earlier criteria
						// added to the group.
						subtitles.addItemsToGroup(origin, newSubtitles);							
					} catch (Exception e) {
						manager.getLogger().error(
										"Error searching subtitles for origin "
												+ origin.getName()
												+ " and video " + search,
										e);
					}
				}
			}
		}
		return subtitles;
	}

	@Override
	protected void onProgressUpdate(SearchProgress... progresses) {
		// Progress that arrives after cancellation is dropped without reaching the listener.
		if ((progresses != null) && !isCancelled()) {
			for (final SearchProgress progress : progresses) {
				currentProgress = progress;
				if (progress.getStatus()) {
					listener.onSubtitlesSearchForOriginStarted(progress
							.getOrigin());
				} else {
					listener.onSubtitlesSearchWithErrors(progress.getOrigin());
				}
			}
		}
	}

	@Override
	protected void onPostExecute(
			GroupedItems<SubtitleFileOrigin, SubtitleFile> newSubtitles) {
		if (!isCancelled()) {
			// Clearing the progress together with setting status lets a reattaching screen tell a
			// finished search from one still in progress.
			currentProgress = null;
			subtitles = newSubtitles;
			status = true;
			listener.onSubtitlesSearchCompleted(newSubtitles);
		}
	}

	public GroupedItems<SubtitleFileOrigin, SubtitleFile> getSubtitles() {
		return subtitles;
	}

	public SearchProgress getCurrentProgress() {
		return currentProgress;
	}

	public SearchSubtitlesListener getListener() {
		return listener;
	}

	public Boolean getFinalStatus() {
		return status;
	}

	/**
	 * Both are replaced, and since the background loop calls context.get() at each step, later
	 * searches use the new context.
	 */
	public void setListener(Context context, SearchSubtitlesListener listener) {
		this.listener = listener;
		this.context = new WeakReference<Context>(context);
	}

	/**
	 * The weak context reference is kept, as each search step in the background still reads it.
	 */
	public void removeListener() {
		listener = dummyListener;
	}

}
