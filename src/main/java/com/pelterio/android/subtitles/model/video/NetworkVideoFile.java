package com.pelterio.android.subtitles.model.video;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguageComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * Video Network :
 * <ul>
 * <li>One video file (SmbFile)</li>
 * <li>None, one or more subtitle file (SmbFile)</li>
 * </ul>
 *
 */
public class NetworkVideoFile extends AbstractVideoFile {

    // Network
    private NetworkShare networkShare;

    // Video file
    private SmbFile videoFile;

    // Subtitle file (: probably one but it's possible to have none or many)
    private List<SmbFile> subtitleFiles = new ArrayList<SmbFile>();

    /**
     * Video initialisation
     *
     * @param smbFile file containing the video or subtitle
     */
    public NetworkVideoFile(NetworkShare networkShare, SmbFile smbFile, Long videoSize, Boolean canWrite) {
        // Size and write access are supplied by the caller and are not read from the SmbFile.
        this.networkShare = networkShare;
        initialise(smbFile, videoSize, canWrite);
    }

    /**
     * Initialise video
     * @param smbFile file containing the video or subtitle
     * @param videoSize size of the video in bytes
     * @param canWrite false if the folder is read only
     */
    private void initialise(SmbFile smbFile, Long videoSize, Boolean canWrite) {

        AndroidManager androidManager = AndroidManager.getInstance();

        if (androidManager.getFileManager().hasExtension(smbFile.getName(), "srt")) {

            // subtitle only
            subtitleFiles.add(smbFile);
            name = androidManager.getVideoManager().detectFileName(smbFile.getName());

            // Set type (TV Show or Movie)
            detectType(name);
        } else {

            this.videoFile = smbFile;

            name = androidManager.getVideoManager().detectFileName(smbFile.getName());

            // Set type (TV Show or Movie)
            detectType(name);

            // Size
            this.videoSize = videoSize;

            // Set video format (AVI..)
            this.format = VideoFileFormat.getVideoFileFormat(smbFile.getName());
        }

        // canWrite must not be null, because unboxing it here would throw.
        this.readOnlyFolder = !canWrite;
    }

    /**
     * Method to get the original filename without SxxExx or associated with other setting in settings
     *
     * @return the original file name
     */
    @Override
    public String getOriginalFileName() {
        String fileName = null;

        // For network files getHasVideo only checks that a video is set.
        if (!getHasVideo()) { // if the video file does not exist

            // Get the name of the first subtitle files available as video file is already deleted
            for (SmbFile subFile : subtitleFiles) {

                // get name and detect the type of the subtitle file
                fileName = AndroidManager.getInstance().getVideoManager().detectFileName(subFile.getName());
                if (fileName != null && fileName.length() > 0) {
                    break;
                }
            }
        } else {
            fileName = AndroidManager.getInstance().getFileManager().getFileNameWithoutExtension(this.videoFile.getName());
        }
        return fileName;
    }

    /**
     * @return the whole original file path
     */
    @Override
    public String getOriginalFilePath() {
        String path = "";

        if (getHasVideo()) {
            path = videoFile.toString();
        } else {
            if (getHasSubtitle()) {
                // Get path of the first subtitle files available (to be able to detect the video type if the video is removed)
                for (SmbFile subFile : subtitleFiles) {

                    // get path to the subtitle file
                    path = subFile.toString();
                    if (path.length() > 0) {
                        break;
                    }
                }
            }
        }
        return path;
    }


    /**
     * Get network share
     *
     * @return network share
     */
    public NetworkShare getNetworkShare() {
        return networkShare;
    }


    /**
     * Get the SmbFile video file
     *
     * @return null or the SmbFile
     */
    public SmbFile getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(SmbFile smbVideoFile) {
        this.videoFile = smbVideoFile;
    }

    /**
     * Get the available subtitle languages
     *
     * @return the list of subtitle languages available for this video
     */
    @Override
    public List<SubtitleLanguage> getSubtitleLanguages() {
        // Subtitles whose language cannot be detected are left out, so the result may be shorter
        // than getNbSubtitles.
        List<SubtitleLanguage> languages = new ArrayList<SubtitleLanguage>();

        // for each subtitle file
        for (SmbFile subFile : subtitleFiles) {
            SubtitleLanguage language = AndroidManager.getInstance().getVideoManager().detectLanguageFromFilename(subFile.getName());

            if (language != null) {
                languages.add(language);
            }
        }

        // Sorted language list to keep always the same order
        Collections.sort(languages, new SubtitleLanguageComparator());

        return languages;
    }

    /**
     * Get the number of subtitle
     *
     * @return the number of subtitle files
     */
    @Override
    public int getNbSubtitles() {
        return subtitleFiles.size();
    }

    /**
     * Get the subtitle files
     *
     * @return a list of subtitle file
     */
    public List<SmbFile> getSubtitleFiles() {
        // Returns the live list, so changes by the caller affect this video.
        return subtitleFiles;
    }

    public void addSubtitleFile(SmbFile subtitleFile) {
        this.subtitleFiles.add(subtitleFile);
    }

    public void clearSubtitleFiles() {
        this.subtitleFiles.clear();
    }

    /**
     * Get virtual path of the subtitle (even if the file does not exist)
     *
     * @return the subtitle path
     */
    public String getVirtualSubtitleFilePath(SubtitleLanguage language) {
        // Works on full path strings. The returned path may point to a file that does not exist
        // yet.
        String subtitlePath;
        String filename;

        // Check if there is already at least a subtitile file on the file system
        if (getHasSubtitle()) {

            SmbFile alreadyExistingFile = null;

            // Check if there is already a subtitle file
            if (language != null) {

                // Check if language subtitles is already available
                for (SmbFile subtitleFile : subtitleFiles) {

                    SubtitleLanguage subtitleLanguage = AndroidManager.getInstance().getVideoManager().detectLanguageFromFilename(subtitleFile.getName());

                    if (language.equals(subtitleLanguage)) {
                        alreadyExistingFile = subtitleFile;
                        break;
                    }
                }

                if (alreadyExistingFile != null) {
                    // If language subtitles already available => keep original name
                    subtitlePath = alreadyExistingFile.getPath();
                } else {
                    // Otherwise take the first subtitle file's folder, and the name the video and
                    // its subtitles share, without that subtitle's language
                    String fullPath = subtitleFiles.get(0).getParent() + getOriginalFileName() + ".srt";

                    // Example: a first subtitle at ".../Show.S01E05.en.srt" gives
                    // ".../Show.S01E05.<code>.srt".
                    filename = fullPath;

                    // Get rid of the extension
                    int indexExtension = filename.lastIndexOf(".");
                    if (indexExtension != -1) {
                        filename = fullPath.substring(0, indexExtension);
                    }

                    // add the language code plus the extension to the file name
                    filename = filename + "." + language.getInternalCode() + ".srt";
                    subtitlePath = filename;
                }
            } else {
                // Keep the same name
                subtitlePath = subtitleFiles.get(0).toString();
            }
        } else {
            // Take the video file name (without extension) and complete if needed with the language and extension
            filename = getVideoFile().getPath();

            // Get rid of the extension
            int indexExtension = filename.lastIndexOf(".");
            if (indexExtension != -1) {
                filename = filename.substring(0, indexExtension);
            }

            if (language != null) {
                filename = filename + "." + language.getInternalCode();
            }
            subtitlePath = filename + ".srt";
        }
        return subtitlePath;
    }

    /**
     * @return true if the video has a video file (not only maybe subtitle)
     */
    @Override
    public Boolean getHasVideo() {
        // Only checks that a video is set; the share is not queried.
        return (videoFile != null);
    }

    /**
     * @return true if the video contains subtitle file(s)
     */
    @Override
    public Boolean getHasSubtitle() {
        return !subtitleFiles.isEmpty();
    }

    /**
     * Get the absolute video network path
     * @return the absolute video network path.
     */
    @Override
    public String getVideoAbsolutePath() {
        // There is no null check, so this applies only when getHasVideo is true.
        return videoFile.getPath();
    }

    /**
     * Rename a video network file
     *
     * @param newName new name of the files
     * @return the video network file renamed
     */
    @Override
    public VideoFile renameTo(String newName) {
        return AndroidManager.getInstance().getVideoNetworkManager().renameTo(this, newName);
    }

    /**
     * Delete video plus its subtitle files
     *
     * @return true if the deletion is successful
     */
    @Override
    public Boolean deleteVideo() {
        return AndroidManager.getInstance().getVideoNetworkManager().deleteVideo(this);
    }

    /**
     * Delete subtitles only
     *
     * @return true if the deletion is successful
     */
    @Override
    public Boolean deleteSubtitleOnly() {
        return AndroidManager.getInstance().getVideoNetworkManager().deleteSubtitleOnly(this);
    }

    /**
     * Hashing is not supported for network files. computeHash does nothing, getHash always returns
     * null, and setHash discards its value.
     */
    @Override
    public void computeHash() {
    }

    @Override
    public String getHash() {
        return null;
    }

    @Override
    public void setHash(String videoHash) {
    }
}
