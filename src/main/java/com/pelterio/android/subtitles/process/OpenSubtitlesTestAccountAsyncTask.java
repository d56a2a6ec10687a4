/*
 * Checks the OpenSubtitles account by logging out and then logging back in on a worker thread.
 * Only the login outcome decides the result, which is delivered to a listener on the main thread
 * and also kept for getFinalStatus.
 */
package com.pelterio.android.subtitles.process;

import android.os.AsyncTask;

import com.pelterio.android.subtitles.exception.SubtitleAPIException;
import com.pelterio.android.subtitles.manager.AndroidManager;

public class OpenSubtitlesTestAccountAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * No-op listener installed by removeListener.
     */
    private static final OpenSubtitlesTestAccountListener dummyListener = new OpenSubtitlesTestAccountListener() {
        @Override
        public void onOpenSubtitlesTestAccountCompleted(Boolean result) {
        }
    };

    private final AndroidManager manager;
    private Boolean status;
    private OpenSubtitlesTestAccountListener listener;

    public OpenSubtitlesTestAccountAsyncTask(OpenSubtitlesTestAccountListener listener) {
        super();

        this.manager = AndroidManager.getInstance();
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean res = true;

        // A logout failure is only logged; the login is still attempted.
        try {
            manager.getOpenSubtitleManager().logout();
        } catch (SubtitleAPIException e) {
            manager.getLogger().warn("Can not logout from open subtitles", e);
        }

        try {
            manager.getOpenSubtitleManager().login();
        } catch (SubtitleAPIException e) {
            manager.getLogger().warn("Can not login from open subtitles, the provider is disabled", e);

            // Only a failed login turns the result to false.
            res = false;
        }

        return res;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The status is stored before the callback, so getFinalStatus already matches what the
        // listener sees. There is no isCancelled check, so the listener is notified on every
        // completion.
        status = result;

        listener.onOpenSubtitlesTestAccountCompleted(status);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // nothing to do
    }

    public OpenSubtitlesTestAccountListener getListener() {
        return listener;
    }

    public void setListener(OpenSubtitlesTestAccountListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = dummyListener;
    }

    public Boolean getFinalStatus() {
        return status;
    }

    public interface OpenSubtitlesTestAccountListener {

        void onOpenSubtitlesTestAccountCompleted(Boolean status);
    }
}
