/*
 * For each search criteria passed to execute, searches every configured subtitle origin in turn,
 * merges the hits, sorts them with SubtitleFlagsComparator and downloads only the first one into
 * the temporary folder. A progress message carries either the criteria now being processed or an
 * origin whose search reported errors, and onProgressUpdate routes each one to the matching
 * listener callback on the UI thread. A failing search or download is logged and the loop moves
 * on, so the final status is false only when the parameters are rejected up front. Cancellation is
 * checked for each criteria, after the searches and before each error report.
 */
package com.pelterio.android.subtitles.process;

import android.content.Context;
import android.os.AsyncTask;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFlagsComparator;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;
import com.pelterio.android.subtitles.model.subtitle.SubtitlesSearchResults;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadAllMissingSubtitlesAsyncTask
		extends AsyncTask<SubtitleSearchCriteria, DownloadAllMissingSubtitlesAsyncTask.DownloadAllProgress, Boolean> {

	private final AndroidManager manager;

	private Boolean status;
	private SubtitleSearchCriteria criteria;
	private final File tmpFolder;
	/**
	 * The origins searched for every criteria, in this list's order; a null list rejects the whole
	 * run.
	 */
	private final List<SubtitleFileOrigin> origins;
	/**
	 * When true, the best-ranked subtitle is downloaded only if its certification is a match; it
	 * is unboxed, so it must be non-null.
	 */
	private final Boolean loadOnlyPerfectMatches;
	private WeakReference<Context> context;
	private DownloadAllMissingSubtitlesListener listener;
	private static final DownloadAllMissingSubtitlesListener dummyListener = new DownloadAllMissingSubtitlesListener() {

		@Override
		public void onDownloadAllMissingSubtitlesCompleted(final Boolean status) {}

		@Override
		public void onDownloadAllMissingSubtitlesStarted(final SubtitleSearchCriteria criteria) {}

		@Override
		public void onDownloadAllMissingSubtitlesWithError(final SubtitleFileOrigin origin) {}
	};

	/**
	 * A progress message holding exactly one of its two fields: the criteria being started, or the
	 * origin whose search had errors.
	 */
	protected static class DownloadAllProgress {

		private final SubtitleSearchCriteria criteria;
		private final SubtitleFileOrigin origin;

		public DownloadAllProgress(final SubtitleSearchCriteria criteria) {
			super();
			this.criteria = criteria;
			this.origin = null;
		}

		public DownloadAllProgress(final SubtitleFileOrigin origin) {
			super();
			this.origin = origin;
			this.criteria = null;
		}

		/**
		 * Getter for origin
		 *
		 * @return the origin
		 */
		public SubtitleFileOrigin getOrigin() {
			return origin;
		}

		/**
		 * Getter for criteria
		 *
		 * @return the criteria
		 */
		public SubtitleSearchCriteria getCriteria() {
			return criteria;
		}
	}

	public DownloadAllMissingSubtitlesAsyncTask(final Context context,
			final DownloadAllMissingSubtitlesListener listener, final File tmpFolder,
			final List<SubtitleFileOrigin> origins, final Boolean loadOnlyPerfectMatches) {
		this.listener = listener;
		this.context = new WeakReference<Context>(context);
		this.tmpFolder = tmpFolder;
		this.origins = origins;
		this.loadOnlyPerfectMatches = loadOnlyPerfectMatches;
		manager = AndroidManager.getInstance();
	}

	@Override
	protected Boolean doInBackground(final SubtitleSearchCriteria... criterias) {

		// Stays true through per-video failures; only the parameter check turns it false.
		Boolean overallStatus = true;

		// we check we have parameters
		if (criterias == null || tmpFolder == null || !tmpFolder.exists() || !tmpFolder.isDirectory()
				|| origins == null) {
			manager.getLogger()
					.warn("The auto download missing subtitles was cancelled as it had wrong parameters.");
			// Reached when criterias or origins is null or the temporary folder is not an existing
			// directory; the listener then gets no start message, only the completion callback
			// with false.
			overallStatus = false;
		} else {

			manager.getLogger().debug(
					"Starting auto download missing subtitles for " + criterias.length + " videos.");

			// we will sort list with this
			final SubtitleFlagsComparator comparator = new SubtitleFlagsComparator();

			// we loop on each criteria
			for (final SubtitleSearchCriteria criteria : criterias) {
				if (!isCancelled()) {

					// we search for subtitles
					publishProgress(new DownloadAllProgress(criteria));
					// Collects the hits from all origins for this criteria only, and is rebuilt
					// for each criteria.
					List<SubtitleFile> subtitles = new ArrayList<SubtitleFile>();
					for (final SubtitleFileOrigin origin : origins) {
						try {

							// we search for subtitles
							manager.getLogger().debug(
									"Searching missing subtitles for origin " + origin.getName() + " and video "
											+ criteria);

							// we record into db
							manager.getSearchesDbManager().recordSearchIntoHistory(context.get(), criteria);

							// we search with this origin
							final SubtitlesSearchResults result = AndroidManager.getInstance().getVideoManager()

							.searchForSubtitles(context.get(), criteria, origin);

							// Errors are reported once per origin. With three origins of which one
							// reports errors, the listener gets one error callback, and the
							// subtitles returned by all three are still merged.
							if (result.hasErrors() && !isCancelled()) {
								publishProgress(new DownloadAllProgress(result.getOrigin()));
							}

							// adding subtitles to array list
							subtitles.addAll(result.getSubtitles());

						} catch (final Exception e) {
							// An exception from one origin skips only that origin; the remaining
							// origins are still searched.
							manager.getLogger().error(
									"   Error searching missing subtitles for origin " + origin.getName()
											+ " and video " + criteria, e);
						}
					}

					// A cancellation during the searches abandons this criteria before anything is
					// downloaded.
					if (!isCancelled()) {

						manager.getLogger().debug("   " + subtitles.size() + " subtitles found");
						if (!subtitles.isEmpty()) {

							// we sort array
							Collections.sort(subtitles, comparator);

							// downloading the first one
							try {
								// After the sort, index 0 holds the subtitle the comparator ranks
								// first, and it is the only one considered for download.
								final SubtitleFile bestSubtitle = subtitles.get(0);
								if (bestSubtitle != null) {

									// should we filter on perfect match ?
									if (loadOnlyPerfectMatches
											&& !bestSubtitle.getCertification().isAMatch()) {
										// Reached, for example, when perfect matches are requested
										// and the top-ranked subtitle's certification is not a
										// match. Nothing is downloaded for this video then, even
										// if a lower-ranked subtitle matches.
										manager.getLogger().debug(
												"   The subtitle " + bestSubtitle
														+ " was not downloaded as we were looking for a perfect match.");
									} else {
										// we download the best subtitle
										final AndroidFile subtitleFile = AndroidManager.getInstance().getVideoManager()
												.downloadSubtitleLocally(context.get(), bestSubtitle, tmpFolder);
										// record status
										if (subtitleFile.exists() && subtitleFile.isFile()) {
											// Success is judged by the returned file existing as a
											// regular file; either way, only a log line records
											// the outcome.
											manager.getLogger().debug(
													"   The subtitle " + bestSubtitle + " was successfully downloaded.");
										} else {
											manager.getLogger().error(
													"   The subtitle " + bestSubtitle + " could not be downloaded.");
										}
									}
								} else {
									manager.getLogger().error("   The null subtitle could not be downloaded.");
								}
							} catch (final Exception e) {
								manager.getLogger()
										.error("   Error downloading missing subtitles for video " + criteria, e);
							}
						}
					} else {
						break;
					}
				} else {
					break;
				}
			}
		}

		return overallStatus;
	}

	@Override
	protected void onProgressUpdate(final DownloadAllProgress... progresses) {
		if (progresses != null && !isCancelled()) {
			for (final DownloadAllProgress progress : progresses) {
				// A non-null criteria marks a start message; it is also kept so getCriteria
				// returns the video currently in progress.
				if (progress.getCriteria() != null) {
					criteria = progress.getCriteria();
					this.listener.onDownloadAllMissingSubtitlesStarted(criteria);
				} else {
					this.listener.onDownloadAllMissingSubtitlesWithError(progress.getOrigin());
				}
			}
		}
	}

	@Override
	protected void onPostExecute(final Boolean globalStatus) {
		// Stored before the listener call, so getFinalStatus already holds it inside the callback.
		this.status = globalStatus;
		if (!isCancelled()) {
			this.listener.onDownloadAllMissingSubtitlesCompleted(globalStatus);
		}
	}

	/**
	 * Getter for listener
	 *
	 * @return the listener
	 */
	public DownloadAllMissingSubtitlesListener getListener() {
		return listener;
	}

	/**
	 * Setter for listener
	 *
	 * @param context
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(final Context context, final DownloadAllMissingSubtitlesListener listener) {
		this.listener = listener;
		this.context = new WeakReference<Context>(context);
	}

	/**
	 * The weak context reference is kept, as doInBackground reads context.get() for each search
	 * and download.
	 */
	public void removeListener() {
		listener = dummyListener;
	}

	/**
	 * Getter for criteria
	 *
	 * @return the criteria
	 */
	public SubtitleSearchCriteria getCriteria() {
		return criteria;
	}

	/**
	 * Getter for status
	 *
	 * @return the status
	 */
	public Boolean getFinalStatus() {
		return status;
	}

	public interface DownloadAllMissingSubtitlesListener {
		public void onDownloadAllMissingSubtitlesStarted(SubtitleSearchCriteria currentSearchCriteria);

		public void onDownloadAllMissingSubtitlesWithError(SubtitleFileOrigin origin);

		public void onDownloadAllMissingSubtitlesCompleted(Boolean status);
	}
}
