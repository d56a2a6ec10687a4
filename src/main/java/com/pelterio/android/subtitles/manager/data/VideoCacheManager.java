package com.pelterio.android.subtitles.manager.data;

import android.content.Context;

import com.pelterio.android.model.list.GroupedItems;
import com.pelterio.android.model.list.ItemsGroup;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.subtitles.model.video.LocalVideoFile;
import com.pelterio.android.subtitles.model.video.NetworkVideoFile;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.model.video.VideoFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import jcifs.smb.SmbFile;

/**
 * Holds the loaded local and network video lists and the versions shown on screen, and tells the
 * listeners after each change. Every update method rebuilds the displayed items from the loaded
 * ones with the current settings.
 */
public class VideoCacheManager {

    private final AndroidManager manager;

    // Loaded data
    private Boolean isLocalLoaded = Boolean.FALSE;
    private Boolean isNetworkLoaded = Boolean.FALSE;

    private GroupedItems<AndroidFile, VideoFile> localItems;
    private GroupedItems<NetworkShare, VideoFile> networkItems;

    // Data that can be displayed on the view
    private GroupedItems<AndroidFile, VideoFile> displayedLocalItems;
    private GroupedItems<NetworkShare, VideoFile> displayedNetworkItems;

    // Dummy elements for when we don't group by folder
    private static final AndroidFile DUMMY_FILE = new AndroidFile(new File("DUMMY"));
    /**
     * The dummies are the only group key used when videos are not grouped by folder, and their
     * group header is hidden.
     */
    private static final NetworkShare DUMMY_NETWORK_SHARE = new NetworkShare();

    // Settings
    private Boolean groupingVideosByFolder;
    private Boolean missingSubtitlesVideosFirst;
    private Integer sortingVideosByType;

    //Listeners
    private Callback localListener;
    private Callback networkListener;

    public VideoCacheManager(AndroidManager manager) {
        this.manager = manager;

        localItems = new GroupedItems<>();
        displayedLocalItems = new GroupedItems<>();

        networkItems = new GroupedItems<>();
        displayedNetworkItems = new GroupedItems<>();
    }

    /**
     * Becomes true only at the end of updateLocalData with a video list. The incremental update,
     * delete and rename methods never change it.
     */
    public Boolean getIsLocalLoaded() {
        return isLocalLoaded;
    }

    public Boolean getIsNetworkLoaded() {
        return isNetworkLoaded;
    }

    private GroupedItems<AndroidFile, VideoFile> getLocalItems() {
        return localItems;
    }

    private GroupedItems<NetworkShare, VideoFile> getNetworkItems() {
        return networkItems;
    }

    public GroupedItems<AndroidFile, VideoFile> getDisplayedLocalItems() {
        return displayedLocalItems;
    }

    public GroupedItems<NetworkShare, VideoFile> getDisplayedNetworkItems() {
        return displayedNetworkItems;
    }

    public void setLocalListener(final Callback localListener) {
        this.localListener = localListener;
    }

    public void setNetworkListener(final Callback networkListener) {
        this.networkListener = networkListener;
    }

    private void reloadSettings(Context context) {
        groupingVideosByFolder = manager.getSettingsManager().loadVideosGroupingByFolders(context);
        missingSubtitlesVideosFirst = manager.getSettingsManager().loadVideosSortingByMissingSubtitles(context);
        sortingVideosByType = manager.getSettingsManager().loadVideosGroupingByTypes(context);
    }

    public void refreshLocalDisplay(Context context) {
        // Settings are read again on each refresh, so a changed grouping or sort preference takes
        // effect on the next update.
        reloadSettings(context);

        GroupedItems<AndroidFile, VideoFile> displayItems;

        // When grouping, the displayed items are the very same instance as localItems, so the hide
        // flag and the sort below also change the loaded data.
        if (groupingVideosByFolder) {
            if (localItems == null) {
                displayItems = new GroupedItems<>();
                displayItems.setHideGroup(Boolean.FALSE);
            } else {
                displayItems = localItems;
                displayItems.setHideGroup(Boolean.FALSE);
            }
        } else {
            displayItems = new GroupedItems<>();
            displayItems.setHideGroup(Boolean.TRUE);
            if (localItems != null && localItems.getAllItems() != null) {
                displayItems.addGroup(DUMMY_FILE, localItems.getAllItems());
            } else {
                // An empty group keeps exactly one group present even before anything is loaded.
                displayItems.addGroup(DUMMY_FILE, new ArrayList<>());
            }
        }

        displayedLocalItems = displayItems;
        displayedLocalItems.sortItems(new VideoFileComparator(missingSubtitlesVideosFirst, sortingVideosByType));


        if (localListener != null) {
            localListener.onNotifyDataChanged();
        }
    }

    public void updateLocalData(final Context context, GroupedItems<AndroidFile, VideoFile> videos) {

        localItems = videos;

        refreshLocalDisplay(context);

        // The flag is set after the refresh, so on the first load the listener is called while
        // getIsLocalLoaded still returns false.
        isLocalLoaded = Boolean.TRUE;
    }

    public void refreshNetworkDisplay(Context context) {
        reloadSettings(context);

        GroupedItems<NetworkShare, VideoFile> displayItems;

        if (groupingVideosByFolder) {

            if (networkItems == null) {
                displayItems = new GroupedItems<>();
                displayItems.setHideGroup(Boolean.FALSE);
            } else {
                displayItems = networkItems;
                displayItems.setHideGroup(Boolean.FALSE);
            }

        } else {
            displayItems = new GroupedItems<>();
            displayItems.setHideGroup(Boolean.TRUE);
            if (networkItems != null && networkItems.getAllItems() != null) {
                displayItems.addGroup(DUMMY_NETWORK_SHARE, networkItems.getAllItems());
            } else {
                displayItems.addGroup(DUMMY_NETWORK_SHARE, new ArrayList<>());
            }
        }

        displayedNetworkItems = displayItems;
        displayedNetworkItems.sortItems(new VideoFileComparator(missingSubtitlesVideosFirst, sortingVideosByType));


        if (networkListener != null) {
            networkListener.onNotifyDataChanged();
        }
    }

    public void updateNetworkData(final Context context, GroupedItems<NetworkShare, VideoFile> videos) {

        networkItems = videos;

        refreshNetworkDisplay(context);

        isNetworkLoaded = Boolean.TRUE;
    }

    /**
     * Attaches a new subtitle file to the cached video whose original file name matches the name
     * derived from the subtitle, as the scan matches them; only the first match gets it. Without a
     * match, a new entry built from the subtitle goes into the group of parentFolder. With a null
     * parentFolder nothing is added.
     * localItems must be loaded and hold only LocalVideoFile entries.
     */
    public void updateLocalData(final Context context, AndroidFile parentFolder, AndroidFile subtitlesFile) {

        // We update the local videos cache

        // We retrieve the name associated to the subtitles file
        String videoFileName = AndroidManager.getInstance().getVideoManager().detectFileName(subtitlesFile.getName());

        // We store the subtitle file for the video file
        Boolean insertionSuccess = Boolean.FALSE;
        Iterator<VideoFile> iterator = localItems.getAllItems().iterator();
        while (iterator.hasNext()) {
            LocalVideoFile current = (LocalVideoFile) iterator.next();

            if (videoFileName.equals(current.getOriginalFileName())) {
                // We update the subtitle file
                // A subtitle written over one the video holds already is not added again
                boolean held = false;
                for (AndroidFile subtitle : current.getSubtitleFiles()) {
                    held = held || subtitle.getName().equals(subtitlesFile.getName());
                }
                if (!held) {
                    current.addSubtitleFile(subtitlesFile);
                }

                insertionSuccess = Boolean.TRUE;

                break;
            }
        }

        // We add the new subtitle to the list
        if (parentFolder != null && !insertionSuccess) {
            // Look for folder to insert the new item in the right group
            Iterator<ItemsGroup<AndroidFile, VideoFile>> groupIterator = localItems.getGroups().iterator();
            while (groupIterator.hasNext()) {
                ItemsGroup<AndroidFile, VideoFile> currentGroup = groupIterator.next();

                // A dummy group takes the new item whatever the parent folder is.
                if (currentGroup.getGroup().equals(DUMMY_FILE)) {
                    // If we are here, there is only one group in the general list
                    currentGroup.getItems().add(new LocalVideoFile(subtitlesFile));
                    break;

                } else {

                    // SAF folders are compared by document URI and plain folders by absolute path.
                    // A SAF folder never matches a plain one, so the item is then not added.
                    if (parentFolder.isSaf() && currentGroup.getGroup().isSaf()) {

                        if (parentFolder.getDocumentFile() != null && currentGroup.getGroup().getDocumentFile().getUri().equals(parentFolder.getDocumentFile().getUri())) {
                            currentGroup.getItems().add(new LocalVideoFile(subtitlesFile));
                            break;
                        }

                    } else if (!parentFolder.isSaf() && !currentGroup.getGroup().isSaf()) {

                        if (parentFolder.getFile() != null && currentGroup.getGroup().getFile().getAbsolutePath().equals(parentFolder.getFile().getAbsolutePath())) {
                            currentGroup.getItems().add(new LocalVideoFile(subtitlesFile));
                            break;
                        }
                    }
                }
            }
        }

        refreshLocalDisplay(context);
    }

    /**
     * Attaches the subtitle to the first cached video whose original file name matches the name
     * derived from the subtitle, as the scan matches them. Unlike the local version, a subtitle
     * with no matching video is not added to the cache at all.
     */
    public void updateNetworkData(final Context context, SmbFile subtitlesFile) {

        // We update the network videos cache

        // We retrieve the name associated to the subtitles file
        String videoFileName = manager.getVideoManager().detectFileName(subtitlesFile.getName());

        // We store the subtitle file for the video file
        Iterator<VideoFile> iterator = networkItems.getAllItems().iterator();
        while (iterator.hasNext()) {
            NetworkVideoFile current = (NetworkVideoFile) iterator.next();

            if (videoFileName.equals(current.getOriginalFileName())) {
                // We update the subtitle file
                // A subtitle written over one the video holds already is not added again
                boolean held = false;
                for (SmbFile subtitle : current.getSubtitleFiles()) {
                    held = held || subtitle.getName().equals(subtitlesFile.getName());
                }
                if (!held) {
                    current.addSubtitleFile(subtitlesFile);
                }

                break;
            }
        }

        refreshNetworkDisplay(context);
    }

    /**
     * contains, indexOf and remove rely on VideoFile equality. Only the first group holding the
     * file is changed.
     */
    public void deleteLocalData(final Context context, Boolean clearSubtitlesOnly, VideoFile currentVideoFile) {

        // We clear the file from local videos
        Iterator<ItemsGroup<AndroidFile, VideoFile>> groupIterator = localItems.getGroups().iterator();
        while (groupIterator.hasNext()) {
            ItemsGroup<AndroidFile, VideoFile> currentGroup = groupIterator.next();

            if (currentGroup.getItems().contains(currentVideoFile)) {
                if (clearSubtitlesOnly) {
                    // The entry stored in the list is used, so the cached object, not the
                    // argument, loses its subtitles.
                    LocalVideoFile checkedVideoFile = (LocalVideoFile) currentGroup.getItems().get(currentGroup.getItems().indexOf(currentVideoFile));

                    // An entry without a video exists only for its subtitles, so clearing them
                    // removes the entry.
                    if (checkedVideoFile.getHasVideo()) {
                        checkedVideoFile.clearSubtitleFiles();
                    } else {
                        currentGroup.getItems().remove(currentVideoFile);
                    }

                } else {
                    // The user wants to delete the item itself
                    currentGroup.getItems().remove(currentVideoFile);
                }

                break;
            }
        }

        refreshLocalDisplay(context);
    }

    public void deleteNetworkData(final Context context, Boolean clearSubtitlesOnly, VideoFile currentVideoFile) {

        // We clear the file from network videos
        Iterator<ItemsGroup<NetworkShare, VideoFile>> groupIterator = networkItems.getGroups().iterator();
        while (groupIterator.hasNext()) {
            ItemsGroup<NetworkShare, VideoFile> currentGroup = groupIterator.next();

            if (currentGroup.getItems().contains(currentVideoFile)) {
                if (clearSubtitlesOnly) {

                    NetworkVideoFile checkedVideoFile = (NetworkVideoFile) currentGroup.getItems().get(currentGroup.getItems().indexOf(currentVideoFile));

                    if (checkedVideoFile.getHasVideo()) {
                        checkedVideoFile.clearSubtitleFiles();
                    } else {
                        currentGroup.getItems().remove(currentVideoFile);
                    }

                } else {
                    // The user wants to delete the item itself
                    currentGroup.getItems().remove(currentVideoFile);
                }

                break;
            }
        }

        refreshNetworkDisplay(context);
    }

    /**
     * Copies name, subtitles, video file, episode and season from videoFile into every cached
     * entry whose full name equals the old name. There is no break, so duplicates are all updated,
     * unlike renameNetworkData which stops at the first.
     */
    public void renameLocalData(final Context context, String currentFileName, VideoFile videoFile) {
        LocalVideoFile checkedVideoFile = (LocalVideoFile) videoFile;

        Iterator<VideoFile> iterator = localItems.getAllItems().iterator();
        while (iterator.hasNext()) {
            VideoFile video = iterator.next();

            if (video.getFullName().equals(currentFileName)) {
                ((LocalVideoFile) video).setName(checkedVideoFile.getName());

                // We remove the changed subtitles
                ((LocalVideoFile) video).clearSubtitleFiles();
                // The list was cleared just above, so after this loop it holds exactly the renamed
                // file's subtitles and no dropped ones linger.
                Iterator<AndroidFile> subsIterator = checkedVideoFile.getSubtitleFiles().iterator();
                while (subsIterator.hasNext()) {
                    ((LocalVideoFile) video).addSubtitleFile(subsIterator.next());
                }

                ((LocalVideoFile) video).setVideoFile(checkedVideoFile.getVideoFile());
                ((LocalVideoFile) video).setEpisode(checkedVideoFile.getEpisode());
                ((LocalVideoFile) video).setSeason(checkedVideoFile.getSeason());
            }
        }

        refreshLocalDisplay(context);
    }

    public void renameNetworkData(final Context context, String currentFileName, VideoFile videoFile) {
        NetworkVideoFile checkedVideoFile = (NetworkVideoFile) videoFile;

        Iterator<VideoFile> iterator = networkItems.getAllItems().iterator();
        while (iterator.hasNext()) {
            VideoFile video = iterator.next();

            if (video.getFullName().equals(currentFileName)) {
                ((NetworkVideoFile) video).setName(checkedVideoFile.getName());

                // We remove the changed subtitles
                ((NetworkVideoFile) video).clearSubtitleFiles();
                Iterator<SmbFile> subsIterator = checkedVideoFile.getSubtitleFiles().iterator();
                while (subsIterator.hasNext()) {
                    ((NetworkVideoFile) video).addSubtitleFile(subsIterator.next());
                }

                ((NetworkVideoFile) video).setVideoFile(checkedVideoFile.getVideoFile());
                ((NetworkVideoFile) video).setEpisode(checkedVideoFile.getEpisode());
                ((NetworkVideoFile) video).setSeason(checkedVideoFile.getSeason());
                break;
            }
        }

        refreshNetworkDisplay(context);
    }


    /**
     * Called after each refresh of the displayed items, once the new list is sorted.
     */
    public interface Callback {

        public void onNotifyDataChanged();

    }

}
