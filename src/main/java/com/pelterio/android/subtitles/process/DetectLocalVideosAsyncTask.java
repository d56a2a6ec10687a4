/*
 * Scans each configured local folder for video files on a background thread, groups the files by
 * folder and can then preload stored thumbnails into a shared LruCache. System paths are skipped.
 * Each scanned folder is announced through publishProgress so the UI-thread listener can show
 * which folder is in progress. Cancellation is checked before each folder and each thumbnail, and
 * a cancelled task never calls the listener. On completion the grouped result is stored for
 * getVideos and passed to onSearchForLocalVideosCompleted.
 */
package com.pelterio.android.subtitles.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.collection.LruCache;

import com.pelterio.android.model.list.GroupedItems;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.data.MediaDbManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.video.VideoFile;

import java.lang.ref.WeakReference;
import java.util.List;

public class DetectLocalVideosAsyncTask
		extends AsyncTask<Void, AndroidFile, GroupedItems<AndroidFile, VideoFile>> {

	private final AndroidManager manager;

	private Boolean status;
	private WeakReference<Context> context;
	private GroupedItems<AndroidFile, VideoFile> videos;
	/**
	 * Shared with the caller and filled from the background thread, keyed by each video's absolute
	 * path.
	 */
	private final LruCache<String, Bitmap> thumbnailsCache;
	private DetectLocalVideosAsyncTaskListener listener;
	private static final DetectLocalVideosAsyncTaskListener dummyListener = new DetectLocalVideosAsyncTaskListener() {

		@Override
		public void onSearchForLocalVideosCompleted(final GroupedItems<AndroidFile, VideoFile> videos) {}

		@Override
		public void onSearchForLocalVideosStarted(final AndroidFile currentFolder) {}
	};

	public DetectLocalVideosAsyncTask(final Context context, final DetectLocalVideosAsyncTaskListener listener,
			final LruCache<String, Bitmap> thumbnailsCache) {
		this.listener = listener;
		this.context = new WeakReference<Context>(context);
		this.thumbnailsCache = thumbnailsCache;
		manager = AndroidManager.getInstance();
	}

	@Override
	protected GroupedItems<AndroidFile, VideoFile> doInBackground(final Void... params) {

		// A null folder list, unlike an empty one, skips the loop, and the result has no groups.
		final List<AndroidFile> localFolders = manager.getSettingsManager().loadLocalFolders(
				context.get());
		final GroupedItems<AndroidFile, VideoFile> result = new GroupedItems<AndroidFile, VideoFile>();
		if (localFolders != null) {
			for (final AndroidFile folder : localFolders) {
				// A cancellation stops the scan at the next folder, and the groups already added
				// stay in the result.
				if (!isCancelled()) {

					// ignore system folders
					if (!manager.getVideoFolderManager().isASystemPath(folder)) {
						// Announced before listing, so the UI learns of the folder while its files
						// are still being read.
						publishProgress(folder);
						manager.getLogger().debug(
								"We search for video files in the " + localFolders.size() + " folder.");
						final List<VideoFile> videoFiles = AndroidManager.getInstance().getVideoManager()
								.listVideoFiles(folder);
						result.addGroup(folder, videoFiles);
					} else {
						manager.getLogger().debug("Folder path");
					}
				} else {
					break;
				}
			}
		}

		// Thumbnails are preloaded only after an uncancelled scan, and only when
		// loadShowVideoThumbnails returns true for the current context.
		if (!isCancelled()) {
			manager.getLogger().debug(
					"We detected " + result.getCount() + " videos in "
							+ (localFolders != null ? localFolders.size() : 0) + " folders.");

			// load thumbnails from disk
			if (manager.getSettingsManager().loadShowVideoThumbnails(context.get())) {

				// getting all files
				final List<VideoFile> videos = result.getAllItems();

				// loading media db manager
				final MediaDbManager mediaDbManager = manager.getMediaDbManager();

				// looping on videos
				final int maxSize = thumbnailsCache.maxSize();
				// The loop still visits every video but stops loading once the cache is full: with
				// the default per-entry size, maxSize 50 and 50 entries present, no further
				// thumbnail is read from disk.
				for (final VideoFile video : videos) {
					if (!isCancelled()) {
						// Only items whose getHasVideo is true are looked up, since the cache key
						// is the video's absolute path.
						if (video.getHasVideo() && thumbnailsCache.size() < maxSize) {

							final Bitmap thumbnail = mediaDbManager.loadThumbnail(context.get(),
									video.getVideoAbsolutePath());
							if (thumbnail != null) {
								manager.getLogger().debug("Thumbnail for " + video + " loaded from disk");
								// A video with no stored thumbnail is left out of the cache rather
								// than cached as null.
								thumbnailsCache.put(video.getVideoAbsolutePath(), thumbnail);
							}
						}
					} else {
						break;
					}
				}
			}
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(final AndroidFile... localFolders) {
		// Runs on the UI thread; each published folder goes to the current listener, which may be
		// the no-op one after removeListener.
		if (localFolders != null && !isCancelled()) {
			for (final AndroidFile localFolder : localFolders) {
				if (!isCancelled()) {
					this.listener.onSearchForLocalVideosStarted(localFolder);
				}
			}
		}
	}

	@Override
	protected void onPostExecute(final GroupedItems<AndroidFile, VideoFile> result) {
		if (!isCancelled()) {
			// status is set only here, so getFinalStatus stays null until a run completes without
			// cancellation.
			status = Boolean.TRUE;
			videos = result;
			this.listener.onSearchForLocalVideosCompleted(result);
		}
	}

	/**
	 * Getter for listener
	 *
	 * @return the listener
	 */
	public DetectLocalVideosAsyncTaskListener getListener() {
		return listener;
	}

	/**
	 * Setter for the listener
	 *
	 * @param listener
	 * @param context
	 */
	public void setListener(final Context context, final DetectLocalVideosAsyncTaskListener listener) {
		// Attaches a new listener and a fresh weak reference to the given context; later progress
		// and the final callback go to them.
		this.listener = listener;
		this.context = new WeakReference<Context>(context);
	}

	/**
	 * Getter for the status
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
	public GroupedItems<AndroidFile, VideoFile> getVideos() {
		return videos;
	}

	public void removeListener() {
		listener = DetectLocalVideosAsyncTask.dummyListener;
	}

	public interface DetectLocalVideosAsyncTaskListener {
		public void onSearchForLocalVideosStarted(AndroidFile currentFolder);

		public void onSearchForLocalVideosCompleted(GroupedItems<AndroidFile, VideoFile> videos);
	}
}
