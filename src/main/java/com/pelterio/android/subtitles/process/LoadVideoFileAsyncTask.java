/*
 * Turns one VideoParameters into a VideoFile on a worker thread and hands the result, which can be
 * null, to a listener on the main thread. The listener can be replaced with setListener or
 * detached with removeListener while the load is still running.
 */
package com.pelterio.android.subtitles.process;

import android.content.Context;
import android.os.AsyncTask;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.media.VideoParameters;
import com.pelterio.android.subtitles.model.video.VideoFile;

import java.lang.ref.WeakReference;

public class LoadVideoFileAsyncTask extends AsyncTask<VideoParameters, Void, VideoFile> {

    /**
     * No-op listener used after removeListener.
     */
    private static final LoadVideoFileListener dummyListener = new LoadVideoFileListener() {

        @Override
        public void onLoadingCompleted(VideoFile video) {
        }
    };

    private final AndroidManager manager;
    private LoadVideoFileListener listener;
    private WeakReference<Context> context;

    public LoadVideoFileAsyncTask(Context context, LoadVideoFileListener listener) {
        super();

        this.listener = listener;
        this.context = new WeakReference<>(context);

        this.manager = AndroidManager.getInstance();
    }

    @Override
    protected VideoFile doInBackground(VideoParameters... parameters) {
        VideoFile res = null;

        // Any argument count other than one is logged as a warning and gives a null result.
        if (parameters != null && parameters.length == 1) {
            VideoParameters param = parameters[0];

            // A null parameter is logged as an error rather than throwing, and the listener then
            // receives null.
            if (param != null) {
                // A reclaimed Context reaches loadVideoFile as null.
                res = param.loadVideoFile(context.get());
            } else {
                manager.getLogger().error("The video can not be null when we load it");
            }
        } else {
            manager.getLogger().warn("The video to load can not be missing");
        }

        return res;
    }

    @Override
    protected void onPostExecute(VideoFile video) {
        // The listener is called with null on every failure path, so it must handle a missing
        // video.
        if (!isCancelled()) {
            listener.onLoadingCompleted(video);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // nothing to do
    }

    public LoadVideoFileListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context.get();
    }

    /**
     * The new Context is the one the background load reads if it has not started yet.
     */
    public void setListener(Context context, LoadVideoFileListener listener) {
        this.listener = listener;
        this.context = new WeakReference<>(context);
    }

    /**
     * Later callbacks go to the no-op listener; the weak Context reference is kept, as the work in
     * the background still reads it.
     */
    public void removeListener() {
        listener = dummyListener;
    }

    public interface LoadVideoFileListener {

        void onLoadingCompleted(VideoFile video);
    }
}
