/*
 * Builds or refreshes thumbnails for a batch of videos on a worker thread. It first sorts the
 * batch using the user's sorting settings, then for each video that has a file it takes the
 * thumbnail from the media database or generates one and stores it. Each video that ends up with a
 * thumbnail is published as progress, so the listener hears about it one by one on the main
 * thread. After the loop, database entries older than two hours before the run began are deleted.
 * Cancellation is checked before each video and before the cleanup step.
 */
package com.pelterio.android.subtitles.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.collection.LruCache;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.SettingsManager;
import com.pelterio.android.subtitles.manager.data.MediaDbManager;
import com.pelterio.android.subtitles.model.video.LocalVideoFile;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.model.video.VideoFileComparator;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class DownloadThumbnailsAsyncTask extends AsyncTask<VideoFile, VideoFile, Boolean> {

    /**
     * The run starts after a 500 ms wait, and there is a 50 ms pause after each processed video.
     */
    private static final long SLEEP_BEGINNING = 500;
    private static final long SLEEP_PAUSES = 50;

    private final AndroidManager manager;
    /**
     * Shared cache supplied by the caller; only thumbnails generated in this run are put into it,
     * not those loaded from the database.
     */
    private final LruCache<String, Bitmap> thumbnailsCache;

    /**
     * Null until the first progress update, then true; nothing in this class ever sets it to
     * false.
     */
    private Boolean status;
    private DownloadThumbnailsAsyncTaskListener listener;

    private WeakReference<Context> context;

    public DownloadThumbnailsAsyncTask(Context context, DownloadThumbnailsAsyncTaskListener listener, LruCache<String, Bitmap> cache) {
        super();

        this.context = new WeakReference<>(context);
        this.listener = listener;
        this.thumbnailsCache = cache;

        this.manager = AndroidManager.getInstance();
    }

    @Override
    protected Boolean doInBackground(VideoFile... videos) {
        // res is never reassigned, so onPostExecute always receives true.
        Boolean res = true;

        try {
            // cancel(true) interrupts this sleep and ends the wait early, and the isCancelled
            // check that follows then skips all the work.
            Thread.sleep(SLEEP_BEGINNING);
        } catch (InterruptedException e) {
            // do nothing
        }

        if (!isCancelled() && videos != null) {
            // we initialize the current timestamp
            long now = System.currentTimeMillis();

            SettingsManager settingsManager = manager.getSettingsManager();

            // we order the videos before processing them
            Arrays.sort(videos, new VideoFileComparator(settingsManager.loadVideosSortingByMissingSubtitles(context.get()), settingsManager.loadVideosGroupingByTypes(context.get())));

            MediaDbManager mediaDbManager = manager.getMediaDbManager();

            // we iterate on all the videos to be processed
            for (VideoFile video : videos) {
                // A cancellation breaks out of the loop, and the isCancelled check further down
                // then skips the cleanup as well.
                if (!isCancelled()) {
                    // only the videos with existing files are processed
                    if (video.getHasVideo()) {
                        manager.getLogger().debug("We are checking the video thumbnail " + video);

                        // The video's absolute path is the key for both the database entry and the
                        // cache entry.
                        String mediaKey = video.getVideoAbsolutePath();

                        // we try to load the thumbnail existing in database
                        Bitmap thumbnail = mediaDbManager.loadThumbnail(context.get(), mediaKey);
                        // if the thumbnail doesn't exist, we try to generate it
                        if (thumbnail != null) {
                            manager.getLogger().debug("   The thumbnail already exists !");

                            // we try to update the timestamp
                            if (!mediaDbManager.updateMediaTimestamp(context.get(), mediaKey)) {
                                manager.getLogger().warn("   The thumbnail timestamp could not be updated");
                            }
                        } else {
                            manager.getLogger().debug("   The thumbnail file was not found. We try to create it.");

                            // we generate the thumbnail from the video file
                            thumbnail = ((LocalVideoFile) video).getVideoFile().generateThumbnail(context.get());
                            if (thumbnail != null) {
                                // The cache is filled before the database write, so the thumbnail
                                // is still usable in this session if the insert fails.
                                thumbnailsCache.put(mediaKey, thumbnail);

                                if (!mediaDbManager.insertOrUpdateMedia(context.get(), mediaKey, thumbnail)) {
                                    manager.getLogger().warn("      The thumbnail file could not be create for video " + video);
                                }
                            } else {
                                manager.getLogger().warn("      The thumbnail file could not be create for video " + video);
                            }
                        }

                        if (!isCancelled()) {
                            // A thumbnail from either source is published. The pause that follows
                            // happens after every video that has a file, whether or not a
                            // thumbnail was produced.
                            if (thumbnail != null) {
                                // we notify the video whose thumbnail is available
                                publishProgress(video);
                            }

                            // we pause a little between two videos
                            try {
                                Thread.sleep(SLEEP_PAUSES);
                            } catch (InterruptedException e) {
                                // do nothing
                            }
                        }
                    } else {
                        manager.getLogger().debug("This video " + video + " will be ignored has the video file is missing.");
                    }
                } else {
                    break;
                }
            }

            // lastly we need to clean the database from useless entries
            // only the medias not updated for two hours will be deleted
            if (!isCancelled()) {
                // 2 * 60 * 60 * 1000 = 7,200,000 ms; for a run that starts at time T, entries
                // older than T minus two hours are removed. A failed cleanup is only logged.
                if (!mediaDbManager.cleanMedias(context.get(), now - 2 * 60 * 60 * 1000)) {
                    manager.getLogger().debug("The thumbnails could not be cleaned");
                }
            }
        } else {
            manager.getLogger().debug("The download thumbnails was not run by lack of videos.");
        }

        return res;
    }

    @Override
    protected void onProgressUpdate(VideoFile... videos) {
        // Runs on the main thread once for each publishProgress call; any delivered video marks
        // the status as true.
        if (!isCancelled() && videos != null) {
            status = true;

            for (VideoFile video : videos) {
                // we notify the listener that one of the thumbnails has changed
                listener.onDownloadThumbnailsAsyncTaskListenerStarted(video);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // No completion callback is made for a cancelled task.
        if (!isCancelled()) {
            listener.onDownloadThumbnailsAsyncTaskListenerCompleted(result);
        }
    }

    public DownloadThumbnailsAsyncTaskListener getListener() {
        return listener;
    }

    public Boolean getFinalStatus() {
        return status;
    }

    /**
     * Rebinds the listener and the Context that the rest of the background loop will read.
     */
    public void setListener(Context context, DownloadThumbnailsAsyncTaskListener listener) {
        this.listener = listener;
        this.context = new WeakReference<>(context);
    }

    public interface DownloadThumbnailsAsyncTaskListener {

        void onDownloadThumbnailsAsyncTaskListenerStarted(VideoFile video);

        void onDownloadThumbnailsAsyncTaskListenerCompleted(Boolean status);
    }
}
