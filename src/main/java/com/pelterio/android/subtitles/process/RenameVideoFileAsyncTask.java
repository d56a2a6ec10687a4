/*
 * Renames one video on a worker thread and reports the outcome, the old name and the resulting
 * video to a listener on the main thread. The new name must be non-blank and must differ from
 * oldValue. On success the video field is replaced by the object that renameTo returns, so
 * getVideo and the listener both see the renamed file.
 */
package com.pelterio.android.subtitles.process;

import android.content.Context;
import android.os.AsyncTask;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.video.VideoFile;

import java.lang.ref.WeakReference;

public class RenameVideoFileAsyncTask extends AsyncTask<VideoFile, Void, Boolean> {

    private static final RenameVideoFileListener dummyListener = new RenameVideoFileListener() {
        @Override
        public void onRenamingCompleted(Boolean status, String oldValue, VideoFile video) {
        }
    };

    private final AndroidManager manager;

    private RenameVideoFileListener listener;
    private WeakReference<Context> context;
    /**
     * Both names are fixed at construction; oldValue is passed to the listener unchanged.
     */
    private final String oldValue;
    private final String newValue;

    private Boolean status;

    /**
     * Set from the input in the background and replaced by the renamed object on success.
     */
    private VideoFile video;

    public RenameVideoFileAsyncTask(Context context, RenameVideoFileListener listener, String oldValue, String newValue) {
        super();

        this.listener = listener;
        this.context = new WeakReference<>(context);
        this.oldValue = oldValue;
        this.newValue = newValue;

        this.manager = AndroidManager.getInstance();
    }

    @Override
    protected Boolean doInBackground(VideoFile... videos) {
        Boolean res = true;
        if (videos != null && videos.length == 1) {
            video = videos[0];
            if (video != null) {
                // we check the new name is corresponding to what we need
                // it should not be empty / trimmed and should be different from the previous
                if (newValue != null && newValue.trim().length() > 0 && newValue.compareTo(oldValue) != 0) {
                    // On success video is replaced by the object renameTo returns, and that object
                    // is what the listener receives; null means nothing was renamed.
                    VideoFile renamed = video.renameTo(newValue);
                    res = renamed != null;
                    if (res) {
                        video = renamed;
                    }
                } else {
                    res = false;

                    manager.getLogger().debug("Nothing to rename");
                }
            } else {
                res = false;

                manager.getLogger().error("The video can not be null when we renamed it");
            }
        }
        return res;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The status is stored even for a cancelled task, but only a task that was not cancelled
        // notifies the listener.
        status = result;

        if (!isCancelled()) {
            listener.onRenamingCompleted(status, oldValue, video);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // nothing to do
    }

    public RenameVideoFileListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context.get();
    }

    public Boolean getFinalStatus() {
        return status;
    }

    public VideoFile getVideo() {
        return video;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setListener(Context context, RenameVideoFileListener listener) {
        this.listener = listener;
        this.context = new WeakReference<>(context);
    }

    /**
     * The Context is also dropped here; doInBackground in this class never reads it.
     */
    public void removeListener() {
        listener = dummyListener;
        this.context = null;
    }

    public interface RenameVideoFileListener {
        void onRenamingCompleted(Boolean status, String oldValue, VideoFile video);
    }
}
