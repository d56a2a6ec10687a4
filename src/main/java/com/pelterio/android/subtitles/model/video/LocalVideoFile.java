package com.pelterio.android.subtitles.model.video;

import androidx.documentfile.provider.DocumentFile;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.subtitle.opensubtitles.MovieHashAlgorithm;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguageComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Video :
 * <ul>
 * <li>One video file (AndroidFile)</li>
 * <li>None, one or more subtitle file (AndroidFile)</li>
 * </ul>
 */
public class LocalVideoFile extends AbstractVideoFile {

    // Video file
    private AndroidFile videoFile;

    // Subtitle file (:probably only one but it's possible to have none or many)
    private List<AndroidFile> subtitleFiles = new ArrayList<>();

    // Video movie hash
    private String videoHash;

    /**
     * Video initialization
     *
     * @param videoFile file containing the video or subtitle
     */
    public LocalVideoFile(AndroidFile videoFile) {
        // An .srt file becomes a subtitle-only entry. Any other file is taken as the video.
        initialise(videoFile);
    }

    /**
     * Initialise video
     */
    private void initialise(AndroidFile videoFile) {

        AndroidManager androidManager = AndroidManager.getInstance();

        // check the file based on its location (Saf vs Local)
        if (videoFile.isSaf()) {
            DocumentFile file = videoFile.getDocumentFile();

            if (androidManager.getFileManager().hasExtension(file.getName(), "srt")) {

                // subtitle only
                subtitleFiles.add(videoFile);
                // In a subtitle-only entry, size and format stay null and videoFile is not set.
                this.name = androidManager.getVideoManager().detectFileName(file.getName());
                // detectType may shorten the name again to the part before the episode token.
                detectType(name);

            } else {

                // video file exists > name equals file name without the extension
                this.videoFile = videoFile;
                this.name = androidManager.getVideoManager().detectFileName(file.getName());

                // Set type (TV Show or Movie)
                detectType(name);

                // Size
                this.videoSize = file.length();

                // Set video format (AVI..)
                this.format = VideoFileFormat.getVideoFileFormat(file.getName());
            }

            // For SAF, writability is read from the document itself. The local branch below asks
            // about the folder instead.
            this.readOnlyFolder = !file.canWrite();

        } else {

            File file = videoFile.getFile();

            if (androidManager.getFileManager().hasExtension(file, "srt")) {

                // subtitle only
                subtitleFiles.add(videoFile);
                this.name = androidManager.getVideoManager().detectFileName(file.getName());
                detectType(name);

            } else {

                // video file exists > name equals file name without the extension
                this.videoFile = videoFile;
                this.name = androidManager.getVideoManager().detectFileName(file.getName());

                // Set type (TV Show or Movie)
                detectType(name);

                // Size
                this.videoSize = file.length();

                // Set video format (AVI..)
                this.format = VideoFileFormat.getVideoFileFormat(file.getName());
            }

            this.readOnlyFolder = androidManager.getFileManager().isInReadOnlyFolder(file);
        }
    }

    /**
     * Method to get the original filename without SxxExx or associated with other setting in settings
     *
     * @return the original file name
     */
    @Override
    public String getOriginalFileName() {
        // Returns null when there is no existing video and no subtitle yields a non-empty name.
        String fileName = null;

        // getHasVideo checks that the file exists. A video deleted from disk therefore falls back
        // to the subtitle names.
        if (!getHasVideo()) { // if the video file does not exist

            // Get the name of the first subtitle files available as video file is already deleted
            for (AndroidFile subFile : subtitleFiles) {

                // get name and detect the type of the subtitle file
                fileName = AndroidManager.getInstance().getVideoManager().detectFileName(subFile.getName());

                if (fileName != null && fileName.length() > 0) {
                    break;
                }
            }
        } else {
            // Unlike name, this keeps the episode token and only drops the extension.
            fileName = AndroidManager.getInstance().getFileManager().getFileNameWithoutExtension(this.videoFile.getName());
        }
        return fileName;
    }

    /**
     * @return the whole original file path
     */
    @Override
    public String getOriginalFilePath() {
        // Stays empty when there is neither an existing video nor a subtitle.
        String path = "";

        if (getHasVideo()) {
            path = videoFile.toString();
        } else {
            if (getHasSubtitle()) {
                // Get path of the first subtitle files available (to be able to detect the video type if the video is removed)
                for (AndroidFile subFile : subtitleFiles) {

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
     * Get the video file
     *
     * @return a AndroidFile
     */
    public AndroidFile getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(AndroidFile videoFile) {
        this.videoFile = videoFile;
    }

    @Override
    public String getVideoAbsolutePath() {
        // Only checks that a video object is set, not that the file exists, unlike getHasVideo.
        return (videoFile != null ? videoFile.toString() : "");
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
        List<SubtitleLanguage> languages = new ArrayList<>();

        // for each subtitle file
        for (AndroidFile subFile : subtitleFiles) {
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
    public List<AndroidFile> getSubtitleFiles() {
        // Returns the live list, so changes by the caller affect this video.
        return subtitleFiles;
    }

    public void addSubtitleFile(AndroidFile subtitle) {
        this.subtitleFiles.add(subtitle);
    }

    public void clearSubtitleFiles() {
        this.subtitleFiles.clear();
    }

    /**
     * Get virtual path of the subtitle (even if the file does not exist) in order to associated to the subtitle file
     *
     * @param language desired language
     * @return the subtitle file
     */
    public AndroidFile getVirtualSubtitleFile(SubtitleLanguage language) {
        // Returns the existing subtitle for the language when there is one. Otherwise it builds a
        // path that may not exist yet.
        String filename;

        AndroidFile subtitle;

        // Check if there is already at least a subtitile file on the file system
        if (getHasSubtitle()) {

            AndroidFile alreadyExistingFile = null;

            // Check if there is already a subtitle file
            if (language != null) {

                // if language subtitles is already available
                for (AndroidFile subtitleFile : subtitleFiles) {

                    SubtitleLanguage subtitleLanguage = AndroidManager.getInstance().getVideoManager().detectLanguageFromFilename(subtitleFile.getName());

                    if (language.equals(subtitleLanguage)) {
                        alreadyExistingFile = subtitleFile;
                        break;
                    }
                }

                if (alreadyExistingFile != null) {
                    subtitle = alreadyExistingFile;
                } else {
                    // take the first subtitle's folder, but name the destination file after the
                    // name the video and its subtitles share, without that subtitle's language
                    subtitle = subtitleFiles.get(0);

                    filename = getOriginalFileName() + ".srt";

                    // Get rid of the extension
                    int indexExtension = filename.lastIndexOf(".");
                    if (indexExtension != -1) {
                        filename = filename.substring(0, indexExtension);
                    }

                    // add the language code plus the extension to the file name
                    filename = filename + "." + language.getInternalCode() + ".srt";

                    // Virtual path to the subtitle in the same folder as the video
                    subtitle = subtitle.create(subtitle.getParent(), filename);
                }
            } else {
                // if subtitle with no language available > keep the name
                subtitle = subtitleFiles.get(0);
            }
        } else {
            // virtual subtitle to create based on the video file path
            filename = getVideoFile().getName();

            // Get rid of the extension
            int indexExtension = filename.lastIndexOf(".");
            if (indexExtension != -1) {
                filename = filename.substring(0, indexExtension);
            }

            // add the language code plus the extension to the file name
            if (language != null) {
                filename = filename + "." + language.getInternalCode() + ".srt";
            } else {
                filename += ".srt";
            }

            // Virtual path to the subtitle in the same folder as the video
            subtitle = getVideoFile().create(getVideoFile().getParent(), filename);
        }
        return subtitle;
    }

    /**
     * @return true if the video has a video file (not only maybe subtitle)
     */
    @Override
    public Boolean getHasVideo() {
        // A video counts only if it exists on storage and is a regular file.
        return (videoFile != null && videoFile.exists() && videoFile.isFile());
    }

    /**
     * @return true if the video contains subtitle file(s)
     */
    @Override
    public Boolean getHasSubtitle() {
        return !subtitleFiles.isEmpty();
    }

    /**
     * @return the opensubtitles hash
     */
    @Override
    public String getHash() {
        return videoHash;
    }

    /**
     * @param videoHash the opensubtitles hash
     */
    @Override
    public void setHash(String videoHash) {
        this.videoHash = videoHash;
    }

    /**
     * Compute the opensubtitles hash.
     * Note: hash is not computed for Saf files
     */
    @Override
    public void computeHash() {
        // The hash is computed at most once while cached. On failure it is logged and stays null,
        // so a later call tries again.
        if (videoHash == null && videoFile != null && !videoFile.isSaf()) {
            try {
                videoHash = MovieHashAlgorithm.getInstance().computeHash(videoFile.getFile());
            } catch (Exception e) {
                AndroidManager.getInstance().getLogger().error("Can not compute the movie hash", e);
            }
        }
    }

    /**
     * Rename the video file plus subtitle files
     *
     * @param newName new name of the files
     * @return the video file renamed
     */
    @Override
    public VideoFile renameTo(String newName) {

        // Returns null when there is no existing video and no subtitle. A SAF video or a failed
        // rename falls back to an entry built from a subtitle.
        LocalVideoFile newVideoFile = null;

        //if video exists, not on Saf and sucessfully renamed
        if (getHasVideo() && !videoFile.isSaf() && videoFile.rename(videoFile.getFile().getName(), newName)) {
            // The subtitles renamed below are added to the new entry.
            newVideoFile = new LocalVideoFile(videoFile);
        }

        // Rename all subtitles associated to the video
        if (getHasSubtitle()) {
            for (AndroidFile subtitleFile : subtitleFiles) {
                String oldName;

                if (subtitleFile.isSaf()) {
                    oldName = subtitleFile.getDocumentFile().getName();
                } else {
                    oldName = subtitleFile.getFile().getName();
                }

                // The result of each subtitle rename is ignored.
                subtitleFile.rename(oldName, newName);

                // assign new video name only if the video does not exist
                if (newVideoFile == null) {
                    newVideoFile = new LocalVideoFile(subtitleFile);
                } else {
                    newVideoFile.addSubtitleFile(subtitleFile);
                }
            }
        }
        return newVideoFile;
    }

    /**
     * Delete video plus its subtitle files
     *
     * @return true if the deletion is successful
     */
    @Override
    public Boolean deleteVideo() {
        // Subtitles are deleted first. The loop stops at the first failure, so the video is kept,
        // while subtitles already deleted stay deleted and remain in the list.
        Boolean success = true;

        // delete subtitles
        if (getHasSubtitle()) {
            for (AndroidFile subtitleFile : subtitleFiles) {
                success = subtitleFile.delete();

                if (!success) {
                    AndroidManager.getInstance().getLogger().warn("Could not delete subtitle " + subtitleFile);
                    break;
                }
            }
        }

        // delete video if it exists and subtitles have been deleted
        if (success && getHasVideo()) {
            success = getVideoFile().delete();
        }

        return success;
    }

    /**
     * Delete subtitles only
     *
     * @return true if the deletion is successful
     */
    @Override
    public Boolean deleteSubtitleOnly() {
        // Stops at the first failure. Subtitles deleted before it stay deleted and remain in the
        // list.
        Boolean success = true;

        if (getHasSubtitle()) {
            for (AndroidFile subtitleFile : subtitleFiles) {
                success = subtitleFile.delete();

                if (!success) {
                    AndroidManager.getInstance().getLogger().warn("Could not delete subtitle " + subtitleFile);
                    break;
                }
            }
        }
        return success;
    }
}
