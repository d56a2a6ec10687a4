/*
 * Loads a video from its parameters and then searches for extra details about it on a worker
 * thread, delivering the result to a listener on the main thread. When the search finds nothing,
 * the listener still receives a details object that wraps the video. The delivered result is also
 * kept so getDetails can return it later.
 */
package com.pelterio.android.subtitles.process;

import android.content.Context;
import android.os.AsyncTask;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.media.VideoDetails;
import com.pelterio.android.subtitles.model.media.VideoParameters;
import com.pelterio.android.subtitles.model.video.VideoFile;

import java.lang.ref.WeakReference;

public class FindVideoDetailsAsyncTask extends AsyncTask<VideoParameters, Void, VideoDetails> {

    /**
     * No-op listener that removeListener swaps in.
     */
    private static final FindVideoDetailsListener dummyListener = new FindVideoDetailsListener() {

        @Override
        public void onDownloadVideoDetailsCompleted(VideoDetails details) {
        }
    };

    private final AndroidManager manager;

    private FindVideoDetailsListener listener;
    private WeakReference<Context> context;

    /**
     * Null until onPostExecute runs on a task that was not cancelled; after that it is the same
     * object the listener received.
     */
    private VideoDetails details;

    public FindVideoDetailsAsyncTask(Context context, FindVideoDetailsListener listener) {
        super();

        this.listener = listener;
        this.context = new WeakReference<>(context);

        this.manager = AndroidManager.getInstance();
    }

    @Override
    protected VideoDetails doInBackground(VideoParameters... parameters) {
        VideoDetails videoDetails = null;
        // Exactly one parameter is required; an empty array or several parameters produce a null
        // result.
        if (parameters != null && parameters.length == 1) {
            // we need to load the video from its parameters
            VideoParameters param = parameters[0];

            // create the video if it is possible
            VideoFile video = param.loadVideoFile(context.get());

            if (video != null) {
                manager.getLogger().debug("We are looking for more details for the video " + video);

                // we load the information about the details of the video
                videoDetails = AndroidManager.getInstance()
                                        .getVideoManager()
                                        .searchForDetails(video);
                // Either way the details carry the video, so the listener gets null only when the
                // argument count is wrong or the video could not be loaded.
                if (videoDetails == null) {
                    videoDetails = new VideoDetails();
                    videoDetails.setVideo(video);

                    manager.getLogger().warn("The information about the video " + video + " was not found");
                } else {
                    videoDetails.setVideo(video);

                    manager.getLogger().debug("The information about the video " + video + " was found");
                }
            } else {
                manager.getLogger().debug("The video could not be retrieved for " + param);
            }
        }
        return videoDetails;
    }

    @Override
    protected void onPostExecute(VideoDetails details) {
        // When cancelled, the result is neither stored nor delivered.
        if (!isCancelled()) {
            this.details = details;

            listener.onDownloadVideoDetailsCompleted(details);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // nothing to do
    }

    public FindVideoDetailsListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context.get();
    }

    /**
     * Also replaces the Context that loadVideoFile reads in the background.
     */
    public void setListener(Context context, FindVideoDetailsListener listener) {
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

    public VideoDetails getDetails() {
        return details;
    }

    public interface FindVideoDetailsListener {

        void onDownloadVideoDetailsCompleted(VideoDetails details);
    }
}
