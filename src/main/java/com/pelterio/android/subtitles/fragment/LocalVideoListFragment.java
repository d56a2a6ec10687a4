package com.pelterio.android.subtitles.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.collection.LruCache;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.pelterio.android.dialog.AlertDialogFragment;
import com.pelterio.android.dialog.ProgressBarDialogFragment;
import com.pelterio.android.dialog.RenameDialogFragment;
import com.pelterio.android.model.list.GroupedItems;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.adapter.LocalVideosListAdapter;
import com.pelterio.android.subtitles.dialog.LanguageDialogFragment;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;
import com.pelterio.android.subtitles.model.video.LocalVideoFile;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.process.DeleteVideoFileAsyncTask;
import com.pelterio.android.subtitles.process.DetectLocalVideosAsyncTask;
import com.pelterio.android.subtitles.process.DownloadAllMissingSubtitlesAsyncTask;
import com.pelterio.android.subtitles.process.DownloadThumbnailsAsyncTask;
import com.pelterio.android.subtitles.process.RenameVideoFileAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * A list fragment representing a list of local videos.
 **/
public class LocalVideoListFragment extends ListFragment implements DetectLocalVideosAsyncTask.DetectLocalVideosAsyncTaskListener,
        SubtitleListFragment.Callback, AlertDialogFragment.AlertDialogFragmentListener,
        RenameDialogFragment.RenameDialogFragmentListener, DownloadAllMissingSubtitlesAsyncTask.DownloadAllMissingSubtitlesListener,
        LanguageDialogFragment.LanguageDialogFragmentListener, DownloadThumbnailsAsyncTask.DownloadThumbnailsAsyncTaskListener,
        RenameVideoFileAsyncTask.RenameVideoFileListener, DeleteVideoFileAsyncTask.DeleteVideoFileListener {

    /**
     * The serialization (saved instance state) Bundle key representing the activated item position.
     **/
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * The callback interface that all activities containing this fragment must implement.
     * This mechanism allows activities to be notified of item selections.
     */
    private Callback callback = dummyCallback;
    /**
     * The current activated item position.
     */
    private int activatedPosition = ListView.INVALID_POSITION;
    /**
     * The list adapter for this fragment.
     */
    private LocalVideosListAdapter adapter;
    /**
     * Videos search task when processing.
     */
    private DetectLocalVideosAsyncTask detectLocalVideosAsyncTask = null;
    /**
     * Download missing subtitles task when processing.
     */
    private DownloadAllMissingSubtitlesAsyncTask downloadAllMissingSubtitlesAsyncTask = null;
    /**
     * Download thumbnail task when processing.
     */
    private DownloadThumbnailsAsyncTask downloadThumbnailsAsyncTask = null;
    /**
     * Rename video task when processing.
     */
    private RenameVideoFileAsyncTask renameVideoFileAsyncTask = null;
    /**
     * Delete video task when processing.
     */
    private DeleteVideoFileAsyncTask deleteVideoFileAsyncTask = null;
    /**
     * The manager for the application.
     */
    private AndroidManager manager;
    /**
     * The thumbnails cache for videos.
     */
    private LruCache<String, Bitmap> thumbnailsCache;

    /**
     * Request codes handed to the dialogs and matched again in their callbacks; each value must
     * stay distinct.
     */
    private static final int ALERT_DIALOG_DELETE_ALL = 0;
    private static final int ALERT_DIALOG_DELETE_SUBTITLE = 1;
    private static final int ALERT_DIALOG_RENAME = 2;
    private static final int ALERT_DIALOG_LANGUAGE = 3;

    /**
     * Child indices passed to the ViewFlipper, so they must follow the order of its children.
     */
    private static final int VIEW_LIST = 0;
    private static final int VIEW_PROGRESS = 1;

    /**
     * A callback interface that all activities containing this fragment must implement. This mechanism allows activities to be
     * notified of item selections.
     */
    public interface Callback {
        /**
         * openSearch is true when reached from the Search or Replace menu items and false for a
         * plain click.
         */
        void onSelectedVideo(VideoFile item, boolean openSearch);
        void onVideoDetails(VideoFile item);
    }

    /**
     * A dummy implementation of the {@link Callback} interface that does nothing. Used only when this fragment is not attached
     * to an activity.
     */
    private static final Callback dummyCallback = new Callback() {
        @Override
        public void onSelectedVideo(VideoFile item, boolean openSearch) {}
        @Override
        public void onVideoDetails(VideoFile item) {}
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Activities containing this fragment must implement its callbacks.
        if (!(getActivity() instanceof Callback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callback = (Callback) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = AndroidManager.getInstance();
        manager.getLogger().debug("Starting local video list fragment.");

        // Initialise the cache
        int maxMemory;
        // The memory class is in megabytes and is turned into bytes; without an activity or
        // ActivityManager a 5 MB budget is assumed.
        if (getActivity() != null) {
            ActivityManager mManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            if(mManager != null) {
                maxMemory = mManager.getMemoryClass() * 1024 * 1024;
            } else {
                maxMemory = 5 * 1024 * 1024;
            }
        } else {
            maxMemory = 5 * 1024 * 1024;
        }
        // The cache takes one eighth of the budget, e.g. a memory class of 64 gives 67,108,864 / 8
        // = 8,388,608 bytes; the 5 MB fallback gives 655,360 bytes.
        int cacheSize = maxMemory / 8;
        thumbnailsCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in bytes so they share a unit with cacheSize; a 320x180
                // ARGB_8888 bitmap counts 230,400 bytes.
                return bitmap.getByteCount();
            }
        };

        // Init the adapter that contains data and that informs the list what to display
        adapter = new LocalVideosListAdapter(getContext(), thumbnailsCache);
        setListAdapter(adapter);

        // The instance is retained across configuration changes, so the task fields below survive
        // a rotation; onResume relies on this to reattach listeners to tasks that kept running.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_video_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerForContextMenu(getListView());

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            activatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the additional layout is displayed
        if (getActivity() != null && getActivity().findViewById(R.id.mainAdditionalLayout) != null) {
            // Single choice mode is used only when the additional layout exists, i.e. when details
            // are shown beside the list.
            setActivateOnItemClick(true);
        }

        // Reconnect to tasks after a rotation for example
        if (detectLocalVideosAsyncTask != null) {
            // Rebinds the retained task to the new activity. If detection ended while no listener
            // was attached, its result is replayed here; the field is nulled in the completion
            // handler so it is replayed only once.
            detectLocalVideosAsyncTask.setListener(getActivity(), this);
            // Check if already finished
            if (detectLocalVideosAsyncTask.getFinalStatus() != null && detectLocalVideosAsyncTask.getVideos() != null) {
                onSearchForLocalVideosCompleted(detectLocalVideosAsyncTask.getVideos());
            }
        }

        if (downloadAllMissingSubtitlesAsyncTask != null) {
            // This download is never cancelled on pause, so on resume either its final result is
            // replayed, which also dismisses the progress dialog, or the progress message is
            // restored from the criteria being processed.
            downloadAllMissingSubtitlesAsyncTask.setListener(getActivity(), this);
            // Check if already finished or already started
            if (downloadAllMissingSubtitlesAsyncTask.getFinalStatus() != null) {
                onDownloadAllMissingSubtitlesCompleted(downloadAllMissingSubtitlesAsyncTask.getFinalStatus());
            } else if (downloadAllMissingSubtitlesAsyncTask.getCriteria() != null) {
                onDownloadAllMissingSubtitlesStarted(downloadAllMissingSubtitlesAsyncTask.getCriteria());
            }
        }

        if (downloadThumbnailsAsyncTask != null) {
            downloadThumbnailsAsyncTask.setListener(getActivity(), this);
            // Check if already finished
            if (downloadThumbnailsAsyncTask.getFinalStatus() != null) {
                onDownloadThumbnailsAsyncTaskListenerCompleted(downloadThumbnailsAsyncTask.getFinalStatus());
            }
        }

        if (renameVideoFileAsyncTask != null) {
            renameVideoFileAsyncTask.setListener(getActivity(), this);
            // Check if already finished
            if (renameVideoFileAsyncTask.getFinalStatus() != null && renameVideoFileAsyncTask.getVideo() != null) {
                // Rename and delete keep running while paused; their results are delivered here if
                // they finished meanwhile, and each completion handler nulls its field to stop a
                // second replay.
                onRenamingCompleted(renameVideoFileAsyncTask.getFinalStatus(), renameVideoFileAsyncTask.getOldValue(),
                        renameVideoFileAsyncTask.getVideo());
            }
        }

        if (deleteVideoFileAsyncTask != null) {
            deleteVideoFileAsyncTask.setListener(getActivity(), this);
            // Check if already finished
            if (deleteVideoFileAsyncTask.getFinalStatus() != null && deleteVideoFileAsyncTask.getVideo() != null) {
                onDeletingCompleted(deleteVideoFileAsyncTask.getFinalStatus(), deleteVideoFileAsyncTask.getDeleteSubtitleOnly(),
                        deleteVideoFileAsyncTask.getVideo());
            }
        }

        // Check if a background alert has occurred while the screen was rotating
        if (getFragmentManager() != null) {
            // Dialogs are found again by the same tags used when showing them ("renameDialog",
            // "alertDialog", "languageDialog"); the tags must stay in sync or answers given after
            // a rotation reach no listener.
            RenameDialogFragment renameFragment = (RenameDialogFragment) getFragmentManager().findFragmentByTag("renameDialog");
            if (renameFragment != null) {
                renameFragment.setListener(this);
            }
            AlertDialogFragment alertFragment = (AlertDialogFragment) getFragmentManager().findFragmentByTag("alertDialog");
            if (alertFragment != null) {
                alertFragment.setListener(this);
            }
            LanguageDialogFragment languageFragment = (LanguageDialogFragment) getFragmentManager().findFragmentByTag("languageDialog");
            if (languageFragment != null) {
                languageFragment.setListener(this);
            }
        }

        // Check if in data cache
        if (manager.getVideoCacheManager().getIsLocalLoaded()) {
            displayData();
        // If not start searching
        } else {
            searchData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unlink the listener from the task, but let the download continue.
        if (downloadAllMissingSubtitlesAsyncTask != null) {
            // Only the listener is unlinked; the download goes on and its result is picked up in
            // onResume.
            downloadAllMissingSubtitlesAsyncTask.removeListener();
        }

        // If task still running
        if (detectLocalVideosAsyncTask != null && detectLocalVideosAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // The listener is removed before cancelling so no callback reaches the paused
            // fragment; the field stays set, so onResume rebinds it.
            detectLocalVideosAsyncTask.removeListener();
            detectLocalVideosAsyncTask.cancel(true);
        }
        // If task still running
        if (downloadThumbnailsAsyncTask != null && downloadThumbnailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Thumbnails are cancelled but keep their listener, which is rebound in onResume
            // anyway.
            downloadThumbnailsAsyncTask.cancel(true);
        }

        if (renameVideoFileAsyncTask != null) {
            renameVideoFileAsyncTask.removeListener();
        }

        if (deleteVideoFileAsyncTask != null) {
            deleteVideoFileAsyncTask.removeListener();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        callback = dummyCallback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Serialize and persist the activated item position.
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be given the 'activated' state when touched.
     */
    private void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    public void setActivatedPosition(int position) {
        // Passing INVALID_POSITION unchecks the previously activated row before it is forgotten.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        activatedPosition = position;
        // The adapter highlights the selection only when the additional layout is shown; the
        // refresh below happens in both cases.
        if (getActivity() != null && getActivity().findViewById(R.id.mainAdditionalLayout) != null) {
            adapter.setSelectedPosition(position);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fires the user's action when the player selects the video on the list
     * @param listView The listView
     * @param view The current view
     * @param position The clicked position in the list
     * @param id The current id of the position selected
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Positions holding anything other than a VideoFile are ignored, with no selection and no
        // callback.
        Object object = adapter.getItem(position);
        // If it is a video file not included in a folder
        if (object instanceof VideoFile) {
            VideoFile lvf = (VideoFile) object;
            manager.getLogger().debug("The local video " + lvf + " was selected");

            setActivatedPosition(position);
            callback.onSelectedVideo(lvf, false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because the menu is registered on the ListView, which supplies
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        manager.getLogger().debug("Context menu for local video file at " + info.position + " / " + info.id);

        Object object = adapter.getItem(info.position);
        // If it is a video file not included in a folder
        if (object instanceof LocalVideoFile) {
            LocalVideoFile lvf = (LocalVideoFile) object;

            // We display the context menu
            if (getActivity() != null) {
                getActivity().getMenuInflater().inflate(R.menu.menu_item_local_video, menu);
            }

            menu.setHeaderTitle(lvf.getFullName());

            // Display items dynamically
            MenuItem detailsMenuItem = menu.findItem(R.id.itemLocalVideoDetails);

            MenuItem shareMenuItem = menu.findItem(R.id.itemLocalVideoShare);
            MenuItem playMenuItem = menu.findItem(R.id.itemLocalVideoPlay);
            MenuItem renameMenuItem = menu.findItem(R.id.itemLocalVideoRename);
            MenuItem searchMenuItem = menu.findItem(R.id.itemLocalVideoSearch);
            MenuItem replaceMenuItem = menu.findItem(R.id.itemLocalVideoReplace);
            MenuItem deleteAllMenuItem = menu.findItem(R.id.itemLocalVideoDeleteAll);
            MenuItem deleteSubtitleMenuItem = menu.findItem(R.id.itemLocalVideoDeleteSubtitle);

            // If we have a video, display all the elements
            if (lvf.getHasVideo()) {
                // But if it is a readOnly folder, we cannot do some operations
                if (lvf.isInReadOnlyFolder()) {
                    deleteAllMenuItem.setVisible(false);
                    detailsMenuItem.setVisible(true);
                    renameMenuItem.setVisible(false);
                    searchMenuItem.setVisible(false);
                    replaceMenuItem.setVisible(false);
                    deleteSubtitleMenuItem.setVisible(false);
                    if (lvf.getHasSubtitle()) {
                        shareMenuItem.setVisible(true);
                    } else {
                        shareMenuItem.setVisible(false);
                    }
                    playMenuItem.setVisible(true);
                // Otherwise, it is OK !
                } else {
                    deleteAllMenuItem.setVisible(true);
                    detailsMenuItem.setVisible(true);
                    // Files reached through the Storage Access Framework are never offered Rename.
                    if (lvf.getVideoFile().isSaf()) {
                        renameMenuItem.setVisible(false);
                    } else {
                        renameMenuItem.setVisible(true);
                    }
                    // A video that already has a subtitle gets Replace and Delete subtitle instead
                    // of Search; Share needs a subtitle to send.
                    if (lvf.getHasSubtitle()) {
                        searchMenuItem.setVisible(false);
                        replaceMenuItem.setVisible(true);
                        deleteSubtitleMenuItem.setVisible(true);
                        shareMenuItem.setVisible(true);
                    } else {
                        searchMenuItem.setVisible(true);
                        replaceMenuItem.setVisible(false);
                        deleteSubtitleMenuItem.setVisible(false);
                        shareMenuItem.setVisible(false);
                    }
                    playMenuItem.setVisible(true);
                }
            // Else, if it is a local subtitle without video
            } else {
                if (lvf.isInReadOnlyFolder()) {
                    deleteAllMenuItem.setVisible(false);
                    searchMenuItem.setVisible(false);
                    replaceMenuItem.setVisible(false);
                    deleteSubtitleMenuItem.setVisible(false);
                    detailsMenuItem.setVisible(true);
                    renameMenuItem.setVisible(false);
                    shareMenuItem.setVisible(true);
                    playMenuItem.setVisible(false);
                } else {
                    deleteAllMenuItem.setVisible(false);
                    searchMenuItem.setVisible(false);
                    replaceMenuItem.setVisible(true);
                    deleteSubtitleMenuItem.setVisible(true);
                    detailsMenuItem.setVisible(true);
                    // Assumes an entry without video carries at least one subtitle file; the first
                    // one decides whether Rename is offered.
                    if (lvf.getSubtitleFiles().get(0).isSaf()) {
                        renameMenuItem.setVisible(false);
                    } else {
                        renameMenuItem.setVisible(true);
                    }
                    shareMenuItem.setVisible(true);
                    playMenuItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // menuInfo can be null for items not raised from the list, in which case nothing is
        // handled here.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (info != null) {
            Object object = adapter.getItem(info.position);

            // If it is a video file not included in a folder
            if (object instanceof VideoFile) {
                VideoFile lvf = (VideoFile) object;

                // If the user chooses to rename
                if(item.getItemId() == R.id.itemLocalVideoRename) {
                    manager.getLogger().debug("Click on context menu Rename");

                    // The list position travels through the dialog as a long and is used to look
                    // the item up again when the user confirms.
                    DialogFragment renameDialog = RenameDialogFragment.newInstance(this, ALERT_DIALOG_RENAME, R.mipmap.a_launcher_round,
                            R.string.video_item_dialog_rename_message, lvf.getFullName(), (long) info.position);
                    if (getFragmentManager() != null) {
                        renameDialog.show(getFragmentManager(), "renameDialog");
                    }

                // If the user chooses to see details
                } else if(item.getItemId() == R.id.itemLocalVideoDetails) {
                    manager.getLogger().debug("Click on context menu Details");

                    getListView().setItemChecked(info.position, true);
                    setActivatedPosition(info.position);
                    callback.onVideoDetails(lvf);

                // If the user chooses to share the subtitle
                } else if(item.getItemId() == R.id.itemLocalVideoShare) {
                    manager.getLogger().debug("Click on context menu share");

                    getListView().setItemChecked(info.position, true);
                    setActivatedPosition(info.position);
                    shareVideoSubtitle(lvf);

                // If the user chooses to search a subtitle
                } else if(item.getItemId() == R.id.itemLocalVideoSearch) {
                    manager.getLogger().debug("Click on context menu Search");

                    getListView().setItemChecked(info.position, true);
                    setActivatedPosition(info.position);
                    callback.onSelectedVideo(lvf, true);

                // If the user chooses to replace subtitle
                } else if(item.getItemId() == R.id.itemLocalVideoReplace) {
                    manager.getLogger().debug("Click on context menu Replace");

                    getListView().setItemChecked(info.position, true);
                    setActivatedPosition(info.position);
                    callback.onSelectedVideo(lvf, true);

                // If the user chooses to delete all
                } else if(item.getItemId() == R.id.itemLocalVideoDeleteAll) {
                    manager.getLogger().debug("Click on context menu Delete all");
                    DialogFragment alertDialog = AlertDialogFragment.newInstance(this, ALERT_DIALOG_DELETE_ALL, lvf.getFullName(),
                            R.string.video_item_dialog_delete_all_message, (long) info.position);
                    if (getFragmentManager() != null) {
                            alertDialog.show(getFragmentManager(), "alertDialog");
                        }

                // If the user chooses to delete only the subtitle
                } else if(item.getItemId() == R.id.itemLocalVideoDeleteSubtitle) {
                    manager.getLogger().debug("Click on context menu Delete subtitle");
                    DialogFragment alertDialog =
                            AlertDialogFragment.newInstance(this, ALERT_DIALOG_DELETE_SUBTITLE, lvf.getFullName(),
                            R.string.video_item_dialog_delete_subtitle_message, (long) info.position);
                    if (getFragmentManager() != null) {
                        alertDialog.show(getFragmentManager(), "alertDialog");
                    }

                // If the user chooses to play the video
                } else if (item.getItemId() == R.id.itemLocalVideoPlay) {
                    manager.getLogger().debug("Click on context menu Play");

                    getListView().setItemChecked(info.position, true);
                    setActivatedPosition(info.position);
                    // The cast holds because the menu was only inflated for LocalVideoFile
                    // entries.
                    manager.playVideo(getContext(), (LocalVideoFile)lvf);
                }
            }
        }
        // The superclass result is returned even when an item was handled above.
        return super.onContextItemSelected(item);
    }

    /**
     * Search the content of the view
     */
    public void searchData() {
        manager.getLogger().debug("Search the content of the video list");
        // Remove future details
        if (getActivity() != null) {
            // Hides the per-folder progress text until onSearchForLocalVideosStarted sets it
            // again.
            getActivity().findViewById(R.id.localVideoItemProgressDetailsTextView).setVisibility(View.GONE);
        }
        // Switch to the progression
        displayView(VIEW_PROGRESS);
        detectLocalVideosAsyncTask = new DetectLocalVideosAsyncTask(getActivity(), this, thumbnailsCache);
        // The thread pool executor lets detection run alongside the other tasks instead of
        // queueing behind them on the default serial executor.
        detectLocalVideosAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Display the content of the current view
     */
    private void displayData() {
        manager.getLogger().debug("Refresh the content of the video list");
        adapter.refreshThumbnailsSettings(getContext());
        manager.getVideoCacheManager().refreshLocalDisplay(getContext());
    }

    /**
     * Share a video with its subtitle
     * @param item The local video file
     */
    private void shareVideoSubtitle(VideoFile item) {
        // Reached also when the fragment is detached, in which case only the warning is logged.
        if (item instanceof LocalVideoFile && getActivity() != null) {
            LocalVideoFile localVideoFile = (LocalVideoFile)item;
            // If the video contains a subtitle
            if (localVideoFile.getHasSubtitle()) {
                // Share the local file thanks to FileProvider
                List<AndroidFile> subtitleFiles = localVideoFile.getSubtitleFiles();
                ArrayList<Uri> uriFiles = new ArrayList<>();
                Uri contentUri = null;
                for (AndroidFile subtitleFile: subtitleFiles) {
                    if (subtitleFile.isSaf()) {
                        contentUri = subtitleFile.getDocumentFile().getUri();
                    } else {
                        if (getActivity() != null) {
                            // The authority string has to match the FileProvider declared for this
                            // app, otherwise getUriForFile throws IllegalArgumentException.
                            contentUri = FileProvider.getUriForFile(getActivity(), "com.pelterio.android.subtitles.provider", subtitleFile.getFile());
                        }
                    }
                    // After the loop contentUri holds the last file's URI, which the single-file
                    // branch below sends; with exactly one subtitle that is the only one.
                    uriFiles.add(contentUri);
                }

                // If there are many files to share
                if (uriFiles.size() > 1) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriFiles);
                    shareIntent.setType("text/plain");
                    // setFlags replaces every flag, so it has to come before addFlags; in the
                    // other order the read grant would be cleared and the receiving app could not
                    // open the content URIs.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Lets the chosen app read the content URIs for the duration of the share
                    // without holding any storage permission itself.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(
                            shareIntent,
                            getResources().getText(R.string.video_item_menu_share_dialog)));
                // For one file only
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.setType("text/plain");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(
                            shareIntent,
                            getResources().getText(R.string.video_item_menu_share_dialog)));
                }
            }
        // This should never occur because the network videos have no context menu
        } else {
            manager.getLogger().warn("The network subtitle can not be shared. It should not be called there");
        }
    }

    @Override
    public void onSearchForLocalVideosStarted(AndroidFile folder) {
        manager.getLogger().debug("Process started : search local videos in grouped folder " + folder.toString());

        // Info message to display
        if (getActivity() != null) {
            TextView progressDetails = (TextView) getActivity().findViewById(R.id.localVideoItemProgressDetailsTextView);
            if (progressDetails != null) {
                progressDetails.setText(getString(R.string.video_item_progress_processing, folder.getName()));
                progressDetails.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSearchForLocalVideosCompleted(GroupedItems<AndroidFile, VideoFile> fileGroupedItems) {
        manager.getLogger().debug("Process ended : search local videos in grouped folder with " + fileGroupedItems.countItems() +
                " videos");

        // Init the cache list
        manager.getVideoCacheManager().updateLocalData(getContext(), fileGroupedItems);
        displayView(VIEW_LIST);

        // If no items in the list
        if (fileGroupedItems.getCount() == 0) {
            getListView().setVisibility(View.GONE);
            getListView().getEmptyView().setVisibility(View.VISIBLE);
        } else {
            getListView().getEmptyView().setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);

            // Search for thumbnails (video pictures previews)
            if (manager.getSettingsManager().loadShowVideoThumbnails(getActivity())) {
                List<VideoFile> files = fileGroupedItems.getAllItems();
                downloadThumbnailsAsyncTask = new DownloadThumbnailsAsyncTask(getActivity(), this, thumbnailsCache);
                downloadThumbnailsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, files.toArray(new VideoFile[0]));
            }
        }
        // Reapplies the activated position, possibly restored from saved state, to the freshly
        // filled list.
        setActivatedPosition(activatedPosition);
        // The drawer offers the download only once the list shows a video without subtitles
        if (getActivity() != null) {
            ((MainActivity) getActivity()).checkActionRights();
        }
        // Nulling the field keeps onResume from replaying this completion.
        detectLocalVideosAsyncTask = null;
    }

    /**
     * Update the adapter content
     */
    public void updateAdapter() {
        manager.getVideoCacheManager().refreshLocalDisplay(getContext());
    }

    /**
     * Refresh the screen once a new subtitle is downloaded
     * @param folder The folder the subtitle was downloaded to
     * @param subtitleFile the new subtitle to integrate in the list
     */
    @Override
    public void onSubtitleDownloaded(AndroidFile folder, AndroidFile subtitleFile) {
        // If a local video file concerned
        manager.getLogger().debug("Process ended : download subtitle");
        manager.getVideoCacheManager().updateLocalData(getContext(), folder, subtitleFile);
    }

    @Override
    public void onSubtitleDownloaded(AndroidFile folder, SmbFile subtitleFile) {
        // One should not call that method here
        manager.getLogger().warn("Process ended : The downloaded file should not be an SMB file");
    }

    /**
     * Deal with the alert dialog events
     * @param requestCode The requestCode returned
     * @param position The position related to the event
     */
    @Override
    public void doAlertDialogPositiveClick(Integer requestCode, Long position) {
        // The position comes back from the dialog as a Long and indexes the adapter as it is now.
        Object object = adapter.getItem(position.intValue());

        // If it is a local video file
        if (object instanceof VideoFile) {
            VideoFile item = (VideoFile) object;

            switch (requestCode) {
                // Delete all
                case ALERT_DIALOG_DELETE_ALL:
                    manager.getLogger().debug("Process accepted : delete all");
                    // The last argument picks the mode, false deleting everything and true only
                    // the subtitle; onResume reads it back with getDeleteSubtitleOnly.
                    deleteVideoFileAsyncTask = new DeleteVideoFileAsyncTask(getActivity(), this, false);
                    // Plain execute uses the serial executor, so deletions run one after another.
                    deleteVideoFileAsyncTask.execute(item);
                    break;
                // Delete subtitle
                case ALERT_DIALOG_DELETE_SUBTITLE:
                    manager.getLogger().debug("Process accepted : delete subtitle");
                    deleteVideoFileAsyncTask = new DeleteVideoFileAsyncTask(getActivity(), this, true);
                    deleteVideoFileAsyncTask.execute(item);
                    break;
            }
        }
    }

    @Override
    public void onDeletingCompleted(Boolean succeeded, Boolean subtitleOnly, VideoFile item) {
        if (succeeded) {
            manager.getVideoCacheManager().deleteLocalData(getContext(), subtitleOnly, item);
            // The deleted entry may have been the activated one, so the selection is cleared.
            setActivatedPosition(ListView.INVALID_POSITION);
        } else {
            // There is an error, display an error message
            if (getActivity() != null) {
                if (subtitleOnly) {
                    manager.showAlertSnackbar(getActivity().findViewById(R.id.mainFrameLayout), R.string.video_item_dialog_delete_subtitle_error);
                } else {
                    manager.showAlertSnackbar(getActivity().findViewById(R.id.mainFrameLayout), R.string.video_item_dialog_delete_all_error);
                }
            }
        }
        deleteVideoFileAsyncTask = null;
    }

    /**
     * Deal with rename dialog events
     * @param requestCode The requestCode returned
     * @param position The position related to the event
     */
    @Override
    public void onRenameConfirmationCompleted(Integer requestCode, Long position, String oldValue, String newValue) {
        Object object = adapter.getItem(position.intValue());

        // If it is a local video file
        if (object instanceof VideoFile) {
            VideoFile item = (VideoFile) object;
            // If this is a rename dialog
            if (requestCode == ALERT_DIALOG_RENAME) {
                manager.getLogger().debug("Process accepted : rename video");
                renameVideoFileAsyncTask = new RenameVideoFileAsyncTask(getActivity(), this, oldValue, newValue);
                renameVideoFileAsyncTask.execute(item);
            }
        }
    }

    @Override
    public void onRenamingCompleted(Boolean success, String oldValue, VideoFile item) {
        // If Operation has succeeded
        if (success) {
            // Rename files
            manager.getVideoCacheManager().renameLocalData(getContext(), oldValue, item);
        // There is an error, display an error message
        } else {
            if (getActivity() != null) {
                manager.showAlertSnackbar(getActivity().findViewById(R.id.mainFrameLayout), R.string.video_item_dialog_rename_error);
            }
        }
        renameVideoFileAsyncTask = null;
    }

    /**
     * Return whether at least one video has no subtitle
     */
    public boolean hasVideoWithMissingSubtitles() {
        if (adapter != null) {
            // Stops at the first video without a subtitle; entries that are not VideoFile are
            // skipped.
            for (int i=0; i < adapter.getCount(); i++) {
                Object object = adapter.getItem(i);
                if (object instanceof VideoFile && !((VideoFile)object).getHasSubtitle()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return all the videos to be processed without any subtitle
     */
    private List<VideoFile> getAllVideoWithMissingSubtitles() {
        List<VideoFile> files = new ArrayList<>();
        if (adapter != null) {
            for (int i=0; i < adapter.getCount(); i++) {
                Object object = adapter.getItem(i);
                if (object instanceof VideoFile && !((VideoFile)object).getHasSubtitle()) {
                    files.add(((VideoFile)object));
                }
            }
        }
        return files;
    }

    /**
     * Initialize the task for downloading missing subtitles
     */
    private void downloadAllMissingSubtitles(List<VideoFile> videoFiles, List<SubtitleLanguage> subtitleLanguages) {
        // Without an activity or fragment manager no dialog is shown and no task starts.
        if (getActivity() != null && getFragmentManager() != null) {
            DialogFragment progressDialog = ProgressBarDialogFragment.newInstance(R.mipmap.a_launcher_round, R.string.video_download_title,
                    R.string.video_download_waiting);
            // The dialog cannot be dismissed by the user; only
            // onDownloadAllMissingSubtitlesCompleted removes it, found by the tag given here.
            progressDialog.setCancelable(false);
            progressDialog.show(getFragmentManager(), "progressBarDialog");

            List<SubtitleFileOrigin> subtitleFileOrigins = manager.getSettingsManager().loadActivatedOrigins(getActivity());
            File cacheDir = getActivity().getCacheDir();
            Boolean matchSubtitlesOnly = manager.getSettingsManager().loadAutoDownloadMatchSubtitlesOnly(getActivity());
            downloadAllMissingSubtitlesAsyncTask = new DownloadAllMissingSubtitlesAsyncTask(getActivity(), this, cacheDir,
                    subtitleFileOrigins, matchSubtitlesOnly);
            int index = 0;
            // One criteria per video, all sharing the same language list; an empty video list
            // gives a zero-length array.
            SubtitleSearchCriteria[] criterias = new SubtitleSearchCriteria[videoFiles.size()];
            for (VideoFile videoFile: videoFiles) {
                criterias[index] = new SubtitleSearchCriteria(videoFile, subtitleLanguages);
                index++;
            }
            downloadAllMissingSubtitlesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, criterias);
        }
    }

    @Override
    public void onLanguageSelectedCompleted(Integer requestCode, List<SubtitleLanguage> subtitleLanguages) {
        manager.getLogger().debug("Process completed : choose language for auto download");
        List<VideoFile> videoFiles = getAllVideoWithMissingSubtitles();
        downloadAllMissingSubtitles(videoFiles, subtitleLanguages);
    }

    @Override
    public void onDownloadAllMissingSubtitlesStarted(SubtitleSearchCriteria criteria) {
        manager.getLogger().debug("Process started : auto download");
        // Update the progress bar
        if (getFragmentManager() != null) {
            ProgressBarDialogFragment progressDialog = (ProgressBarDialogFragment) getFragmentManager().
                    findFragmentByTag("progressBarDialog");
            if (progressDialog != null) {
                progressDialog.updateMessageLabel(getString(R.string.video_download_message, criteria.toString()));
            }
        }
    }

    @Override
    public void onDownloadAllMissingSubtitlesCompleted(Boolean succeeded) {
        manager.getLogger().debug("Process completed : auto download");

        // Without a fragment manager the task field stays set, so onResume replays this completion
        // once the fragment is back.
        if (getFragmentManager() != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Checkpoint : remove the progress bar dialog
            ProgressBarDialogFragment progressDialog = (ProgressBarDialogFragment) getFragmentManager().findFragmentByTag("progressBarDialog");
            if (progressDialog != null) {
                ft.remove(progressDialog);
                // commitAllowingStateLoss avoids IllegalStateException when the result arrives
                // after the state has been saved.
                ft.commitAllowingStateLoss();
            }
            // Refresh the data: scan again, as the cache does not know the subtitles just written
            searchData();
            // The refreshed list may have moved entries, so the selection is cleared.
            setActivatedPosition(ListView.INVALID_POSITION);
            downloadAllMissingSubtitlesAsyncTask = null;
        }
    }

    /**
     * Refresh the previews in video files when a thumbnail download starts.
     */
    @Override
    public void onDownloadThumbnailsAsyncTaskListenerStarted(VideoFile file) {
        // Refresh the display
        adapter.notifyDataSetChanged();
    }

    /**
     * Refresh the previews in video files after the thumbnails have been downloaded.
     */
    @Override
    public void onDownloadThumbnailsAsyncTaskListenerCompleted(Boolean succeeded) {
        // Refresh the display
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadAllMissingSubtitlesWithError(SubtitleFileOrigin subtitleFileOrigin) {
        if (getActivity() != null) {
            manager.showAlertSnackbar(getActivity().findViewById(R.id.mainFrameLayout), R.string.video_download_error, subtitleFileOrigin.getName());
        }
    }

    /**
     * Display the current fragment view
     */
    private void displayView(int displayedChild) {
        if (getActivity() != null) {
            ViewFlipper viewFlipper = (ViewFlipper) getActivity().findViewById(R.id.localVideoFlipperView);
            // A missing flipper makes the switch a no-op.
            if (viewFlipper != null) {
                viewFlipper.setDisplayedChild(displayedChild);
            }
        }
    }

    /**
     * Download missing subtitles
     */
    public void downloadMissingSubtitles() {
        List<VideoFile> videoFiles = getAllVideoWithMissingSubtitles();
        // With no video missing a subtitle nothing happens.
        if (!videoFiles.isEmpty()) {
            List<SubtitleLanguage> subtitleLanguages = manager.getSettingsManager().loadManualLanguages(getActivity());
            // If more than one language is chosen, we ask the user to choose
            if (subtitleLanguages.size() > 1 && getFragmentManager() != null) {
                DialogFragment languageDialog = LanguageDialogFragment.newInstance(this, ALERT_DIALOG_LANGUAGE, R.string.video_download_language,
                        subtitleLanguages);
                languageDialog.show(getFragmentManager(), "languageDialog");
            } else {
                downloadAllMissingSubtitles(videoFiles, subtitleLanguages);
            }
        }
    }
}
