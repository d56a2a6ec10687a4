/*
 * Logs out of every subtitle origin on a worker thread by passing all SubtitleFileOrigin values to
 * the video manager. The task always returns true and reports nothing back to a caller.
 */
package com.pelterio.android.subtitles.process;

import android.os.AsyncTask;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogoutAsyncTask extends AsyncTask<Void, Void, Boolean> {

    public LogoutAsyncTask() {
        super();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean res = true;

        final List<SubtitleFileOrigin> origins = new ArrayList<>();
        Collections.addAll(origins, SubtitleFileOrigin.values());

        AndroidManager.getInstance().getVideoManager().logout(origins);

        return res;
    }
}
