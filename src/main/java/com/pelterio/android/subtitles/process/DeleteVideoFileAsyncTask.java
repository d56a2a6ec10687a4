/*
 * Deletes one video, or only its subtitle, on a background thread and reports the boolean outcome
 * to a listener on the UI thread. The mode is fixed at construction and is passed back in the
 * callback together with the video, so the listener can tell which action ran. The Context is held
 * through a WeakReference. Like the listener, it can be replaced with setListener or dropped with
 * removeListener.
 */
package com.pelterio.android.subtitles.process;

import android.content.Context;
import android.os.AsyncTask;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.video.VideoFile;

import java.lang.ref.WeakReference;

public class DeleteVideoFileAsyncTask extends AsyncTask<VideoFile, Void, Boolean> {

	private final AndroidManager manager;

	private VideoFile video;
	private Boolean status;
	/**
	 * Chooses between VideoFile.deleteSubtitleOnly and deleteVideo, and is unboxed in
	 * doInBackground, so it must be non-null.
	 */
	private final Boolean deleteSubtitleOnly;
	private DeleteVideoFileListener listener;
	private WeakReference<Context> context;
	private static final DeleteVideoFileListener dummyListener = new DeleteVideoFileListener() {

		@Override
		public void onDeletingCompleted(final Boolean status, final Boolean deleteSubtitleOnly, final VideoFile video) {
		}
	};

	public DeleteVideoFileAsyncTask(final Context context, final DeleteVideoFileListener listener,
			final Boolean deleteSubtitleOnly) {
		this.listener = listener;
		this.context = new WeakReference<Context>(context);
		this.deleteSubtitleOnly = deleteSubtitleOnly;
		manager = AndroidManager.getInstance();
	}

	@Override
	protected Boolean doInBackground(final VideoFile... videos) {

		Boolean result = true;
		// Exactly one video is expected; an empty or longer array is only logged, and nothing is
		// deleted.
		if (videos != null && videos.length == 1) {
			// Kept in a field so that onPostExecute and getVideo can hand back the video that was
			// handled.
			video = videos[0];
			if (video != null) {
				if (deleteSubtitleOnly.booleanValue()) {
					result = video.deleteSubtitleOnly();
				} else {
					result = video.deleteVideo();
				}
			} else {
				manager.getLogger().error("The video can not be null when we delete it");
			}

		} else {
			manager.getLogger().warn("The video to delete can not be missing");
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(final Void... values) {
	}

	@Override
	protected void onPostExecute(final Boolean status) {
		this.status = status;
		// Skipped for a cancelled task, so the listener hears only of deletions that ran to the
		// end.
		if (!this.isCancelled()) {
			this.listener.onDeletingCompleted(status, deleteSubtitleOnly, video);
		}
	}

	/**
	 * Getter for listener
	 *
	 * @return the listener
	 */
	public DeleteVideoFileListener getListener() {
		return listener;
	}

	/**
	 * Getter for context
	 *
	 * @return the context
	 */
	public Context getContext() {
		return context.get();
	}

	/**
	 * Setter for listener
	 *
	 * @param listener
	 *            the listener to set
	 * @param context
	 */
	public void setListener(final Context context, final DeleteVideoFileListener listener) {
		this.listener = listener;
		this.context = new WeakReference<Context>(context);
	}

	/**
	 * Also drops the context reference, so getContext must not be called until setListener
	 * supplies a new one.
	 */
	public void removeListener() {
		listener = dummyListener;
		context = null;
	}

	/**
	 * Getter for video
	 *
	 * @return the video
	 */
	public VideoFile getVideo() {
		return video;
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
	 * Getter for deleteSubtitleOnly
	 *
	 * @return the deleteSubtitleOnly
	 */
	public Boolean getDeleteSubtitleOnly() {
		return deleteSubtitleOnly;
	}

	public interface DeleteVideoFileListener {
		public void onDeletingCompleted(Boolean status, Boolean deleteSubtitleOnly, VideoFile video);
	}
}
