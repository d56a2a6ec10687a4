/*
 * Downloads a single subtitle on a worker thread, either into device storage or onto an SMB share
 * depending on the subtitle's criteria, and then reports the result to a listener on the main
 * thread. doInBackground writes the downloaded file into one of two fields, or clears both on
 * failure, and returns the input subtitle only on success. onPostExecute reads those fields back
 * to choose which listener overload to call. Callers can detach the listener with removeListener,
 * which swaps in a no-op, or rebind it with setListener while the download is still running.
 */
package com.pelterio.android.subtitles.process;

import android.content.Context;
import android.os.AsyncTask;

import com.pelterio.android.subtitles.exception.SubtitleAPIException;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFile;

import java.io.File;
import java.lang.ref.WeakReference;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class DownloadSubtitlesAsyncTask extends AsyncTask<SubtitleFile, Void, SubtitleFile> {

    /**
     * No-op listener that removeListener installs, so callbacks arriving after a caller detaches
     * are dropped instead of reaching a stale listener.
     */
    private static final DownloadSubtitlesListener dummyListener = new DownloadSubtitlesListener() {

        @Override
        public void onDownloadSubtitleCompleted(AndroidFile localFolder, AndroidFile subtitleFile) {
        }

        @Override
        public void onDownloadSubtitleCompleted(AndroidFile localFolder, SmbFile remoteSubtitleFile) {
        }
    };

    private final AndroidManager manager;

    private AndroidFile folder;

    /**
     * At most one of these two fields is set in a run: the local branch fills subtitleFile and the
     * remote branch fills smbSubtitleFile. They are written on the worker thread and read
     * afterwards by onPostExecute and the getters.
     */
    private AndroidFile subtitleFile = null;
    private SmbFile smbSubtitleFile = null;

    /**
     * Stays null until the task runs, is set to false on background failures, and is then
     * overwritten in onPostExecute with whether a non-null result came back.
     */
    private Boolean status;
    private final File tmpFolder;
    private DownloadSubtitlesListener listener;

    /**
     * Held weakly so the task does not keep the Context alive; get() returns null once the Context
     * is reclaimed, and that null is passed on to the video manager unchanged.
     */
    private WeakReference<Context> context;

    public DownloadSubtitlesAsyncTask(Context context, DownloadSubtitlesListener listener, File tmpFolder) {
        super();

        this.listener = listener;
        this.context = new WeakReference<>(context);
        this.tmpFolder = tmpFolder;

        this.manager = AndroidManager.getInstance();
    }

    @Override
    protected SubtitleFile doInBackground(SubtitleFile... subtitle) {
        SubtitleFile res = null;

        // If there is no argument, or tmpFolder is missing or is not a directory, the method
        // returns null without logging, and the listener receives the failure callback.
        if (subtitle != null && subtitle.length > 0 && tmpFolder != null && tmpFolder.exists() && tmpFolder
            .isDirectory()) {
            // we select the first subtitle to be processed
            SubtitleFile sub = subtitle[0];
            // res starts as the input subtitle and is set to null on every failure path, so a
            // non-null return means the download succeeded.
            res = sub;
            if (sub != null) {
                manager.getLogger().debug("We will try to download the subtitle " + sub);
                try {
                    // the criteria tell where the subtitle has to be saved
                    if (sub.getCriteria().isForLocalUse()) {
                        // we need to store the subtitle in the device memory
                        subtitleFile =
                            AndroidManager.getInstance().getVideoManager().downloadSubtitleLocally(context.get(), sub, tmpFolder);

                        if (subtitleFile != null && subtitleFile.exists() && subtitleFile.isFile()) {
                            // if the file exists and is not a directory : we can consider the operation is finished
                            // and successful
                            manager.getLogger().debug("The subtitle " + sub + " was successfully downloaded locally.");
                        } else {
                            // in other cases : the operation was not ok
                            status = false;

                            manager.getLogger().error("The subtitle " + sub + " could not be downloaded locally.");
                            subtitleFile = null;
                            res = null;
                        }
                    } else {
                        // we need to store the subtitle on the associated samba account
                        smbSubtitleFile =
                            AndroidManager.getInstance().getVideoManager().downloadSubtitleRemotely(context.get(), sub, tmpFolder);

                        if (smbSubtitleFile != null && smbSubtitleFile.exists() && smbSubtitleFile.isFile()) {
                            // if the file exists and is not a directory : we can consider the operation is finished
                            // and successful
                            manager.getLogger().debug("The subtitle " + sub + " was successfully downloaded remotely.");
                        } else {
                            // in other cases : the operation was not ok
                            status = false;

                            manager.getLogger().error("The subtitle " + sub + " could not be downloaded remotely.");
                            smbSubtitleFile = null;
                            res = null;
                        }
                    }
                } catch (SubtitleAPIException e) {
                    // Only these two exception types are caught. Each handler clears both file
                    // fields, so onPostExecute cannot report a success with a stale file.
                    status = false;

                    manager.getLogger().error("The subtitle " + sub + " could not be downloaded due to API", e);
                    subtitleFile = null;
                    smbSubtitleFile = null;
                    res = null;
                } catch (SmbException smbException) {
                    status = false;

                    manager.getLogger().error("The subtitle " + sub + " could not be downloaded due to network", smbException);
                    subtitleFile = null;
                    smbSubtitleFile = null;
                    res = null;
                }
            }
        }

        return res;
    }

    @Override
    protected void onPostExecute(SubtitleFile subtitle) {
        // Recomputed from the returned value, which replaces anything doInBackground stored; any
        // non-null result counts as success.
        status = subtitle != null;

        if (!isCancelled()) {
            if (status && subtitle != null) {
                // folder is assigned only here, so on the failure paths below it is still null
                // when it is passed to the listener.
                folder = subtitle.getCriteria().getLocalFolder();

                // On success exactly one of the two fields is non-null, so exactly one of these
                // two success callbacks fires.
                if (this.subtitleFile != null) {
                    listener.onDownloadSubtitleCompleted(folder, this.subtitleFile);
                }

                if (smbSubtitleFile != null) {
                    listener.onDownloadSubtitleCompleted(folder, smbSubtitleFile);
                }
            } else {
                // The cast selects the AndroidFile overload; a failure is reported as a null
                // folder with a null file.
                listener.onDownloadSubtitleCompleted(folder, (AndroidFile) null);
            }
        } else {
            // A cancelled task is reported the same way as a failure, not silently dropped.
            listener.onDownloadSubtitleCompleted(folder, (AndroidFile) null);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // nothing to do
    }

    public DownloadSubtitlesListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context.get();
    }

    /**
     * Replaces both the listener and the Context, so from then on the background work reads the
     * new Context.
     */
    public void setListener(Context context, DownloadSubtitlesListener listener) {
        this.listener = listener;
        this.context = new WeakReference<>(context);
    }

    /**
     * The weak Context reference is kept, as the download in the background still reads it.
     */
    public void removeListener() {
        listener = dummyListener;
    }

    public Boolean getFinalStatus() {
        return status;
    }

    public AndroidFile getFolder() {
        return folder;
    }

    public AndroidFile getFile() {
        return subtitleFile;
    }

    public SmbFile getSmbFile() {
        return smbSubtitleFile;
    }

    public interface DownloadSubtitlesListener {

        void onDownloadSubtitleCompleted(AndroidFile localFolder, AndroidFile subtitleFile);

        void onDownloadSubtitleCompleted(AndroidFile localFolder, SmbFile remoteSubtitleFile);
    }
}
