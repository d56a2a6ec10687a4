/*
 * Lists the video files of each configured network share on a background thread and groups them by
 * share. Each share is announced as progress before it is listed, so the UI-thread listener can
 * show which share is being read. Unlike the local scan, there is no system-path filter and no
 * thumbnail loading. Cancellation is checked before each share, and a cancelled task never reaches
 * the listener; otherwise the grouped result is stored for getVideos and handed to
 * onSearchForNetworkVideosCompleted.
 */
package com.pelterio.android.subtitles.process;

import android.content.Context;
import android.os.AsyncTask;

import com.pelterio.android.model.list.GroupedItems;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.subtitles.model.video.VideoFile;

import java.lang.ref.WeakReference;
import java.util.List;

public class DetectNetworkVideosAsyncTask
		extends AsyncTask<Void, NetworkShare, GroupedItems<NetworkShare, VideoFile>> {

	private final AndroidManager manager;

	private Boolean status;
	private WeakReference<Context> context;
	private GroupedItems<NetworkShare, VideoFile> videos;
	private DetectNetworkVideosAsyncTaskListener listener;
	/**
	 * A no-op listener installed by removeListener, so progress and completion callbacks reaching
	 * a detached task are dropped.
	 */
	private static final DetectNetworkVideosAsyncTaskListener dummyListener = new DetectNetworkVideosAsyncTaskListener() {

		@Override
		public void onSearchForNetworkVideosCompleted(final GroupedItems<NetworkShare, VideoFile> videos) {}

		@Override
		public void onSearchForNetworkVideosStarted(final NetworkShare currentShare) {}
	};

	public DetectNetworkVideosAsyncTask(final Context context, final DetectNetworkVideosAsyncTaskListener listener) {
		this.listener = listener;
		this.context = new WeakReference<Context>(context);
		manager = AndroidManager.getInstance();
	}

	@Override
	protected GroupedItems<NetworkShare, VideoFile> doInBackground(final Void... params) {

		// The shares are read once, through the weak context, at the start of the run; a later
		// setListener does not change the list already loaded.
		final List<NetworkShare> networkShares = manager.getSettingsManager().loadNetworkFolders(
				context.get());
		final GroupedItems<NetworkShare, VideoFile> result = new GroupedItems<NetworkShare, VideoFile>();
		if (networkShares != null) {
			for (final NetworkShare share : networkShares) {
				// Checked once per share: a share already being listed finishes before the loop
				// stops, and earlier groups stay in the result.
				if (!isCancelled()) {
					// Published before listing, so the listener can show the share while its files
					// are fetched.
					publishProgress(share);
					manager.getLogger().debug(
							"We search for video files in the " + networkShares.size() + " network share.");
					final List<VideoFile> videoFiles = AndroidManager.getInstance().getVideoManager()
							.listVideoFiles(share);
					result.addGroup(share, videoFiles);
				} else {
					break;
				}
			}
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(final NetworkShare... networkShares) {
		// Runs on the UI thread; the shares delivered in one batch are passed on in order unless
		// the task was cancelled in the meantime.
		if (networkShares != null && !isCancelled()) {
			for (final NetworkShare networkShare : networkShares) {
				if (!isCancelled()) {
					this.listener.onSearchForNetworkVideosStarted(networkShare);
				}
			}
		}
	}

	@Override
	protected void onPostExecute(final GroupedItems<NetworkShare, VideoFile> result) {
		if (!isCancelled()) {
			// status is only ever set to TRUE here, and it stays null if the run never completes.
			status = Boolean.TRUE;
			videos = result;
			this.listener.onSearchForNetworkVideosCompleted(result);
		}
	}

	/**
	 * Getter for status
	 *
	 * @return the status
	 */
	public Boolean getFinalStatus() {
		return status;
	}

	/**
	 * Getter for videos
	 *
	 * @return the videos
	 */
	public GroupedItems<NetworkShare, VideoFile> getVideos() {
		return videos;
	}

	/**
	 * Getter for listener
	 *
	 * @return the listener
	 */
	public DetectNetworkVideosAsyncTaskListener getListener() {
		return listener;
	}

	/**
	 * Setter for listener
	 *
	 * @param context
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(final Context context, final DetectNetworkVideosAsyncTaskListener listener) {
		this.listener = listener;
		this.context = new WeakReference<Context>(context);
	}

	public void removeListener() {
		listener = DetectNetworkVideosAsyncTask.dummyListener;
	}

	public interface DetectNetworkVideosAsyncTaskListener {
		public void onSearchForNetworkVideosStarted(NetworkShare currentShare);

		public void onSearchForNetworkVideosCompleted(GroupedItems<NetworkShare, VideoFile> videos);
	}
}
