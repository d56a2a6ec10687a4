/*
 * Describes what to search subtitles for. Name, type, season, episode, size and hash are either
 * copied from a video file at construction or set by hand when there is no video. It also works
 * out where a downloaded subtitle goes: a local file for local videos or an explicit subtitle
 * file, and a path string for network videos. isForLocalUse chooses between the two, treating
 * anything but a NetworkVideoFile, including no video, as local. Hash and size have no setters, so
 * only the video constructor fills them.
 */
package com.pelterio.android.subtitles.model.subtitle;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.subtitles.model.video.LocalVideoFile;
import com.pelterio.android.subtitles.model.video.NetworkVideoFile;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.model.video.VideoFileType;

import java.util.List;

public class SubtitleSearchCriteria {

    private Long id;
    private VideoFile video;
    private AndroidFile localFolder;
    private AndroidFile subtitleFile;
    private List<SubtitleLanguage> languages;
    private String name;
    private VideoFileType type;
    private Integer season;
    private Integer episode;
    private Integer year;
    private String videoHash;
    private Long videoSize;

    /**
     * Callers fill name, type, season and episode through setters, while videoHash and videoSize
     * stay null.
     */
    public SubtitleSearchCriteria() {

    }

    public SubtitleSearchCriteria(VideoFile video, List<SubtitleLanguage> languages) {
        this.video = video;
        this.languages = languages;

        if (video != null) {
            this.name = video.getName();
            this.type = video.getType();
            this.season = video.getSeason();
            this.episode = video.getEpisode();

            // Size and hash are taken only when getHasVideo is true; otherwise both stay null,
            // just as with the no-argument constructor.
            if (video.getHasVideo()) {
                this.videoSize = video.getSize();
                video.computeHash();
                this.videoHash = video.getHash();
            }
        }
    }

    public VideoFile getVideo() {
        return this.video;
    }

    public void setVideo(VideoFile video) {
        this.video = video;
    }

    public List<SubtitleLanguage> getLanguages() {
        return this.languages;
    }

    public void setLanguages(List<SubtitleLanguage> languages) {
        this.languages = languages;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VideoFileType getType() {
        return this.type;
    }

    public void setType(VideoFileType type) {
        this.type = type;
    }

    public Integer getSeason() {
        return this.season;
    }

    public void setSeason(Integer season) {
        this.season = season;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getEpisode() {
        return this.episode;
    }

    public void setEpisode(Integer episode) {
        this.episode = episode;
    }

    public String getVideoHash() {
        return this.videoHash;
    }

    public Long getVideoSize() {
        return this.videoSize;
    }

    public AndroidFile getSubtitleFile() {
        return this.subtitleFile;
    }

    public void setSubtitleFile(AndroidFile subtitleFile) {
        this.subtitleFile = subtitleFile;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public AndroidFile getLocalFolder() {
        return localFolder;
    }

    public void setLocalFolder(AndroidFile localFolder) {
        this.localFolder = localFolder;
    }

    /**
     * With an explicit subtitleFile and no language, returns that file itself. With a language, it
     * creates a sibling in the same parent, named as the file name without its extension plus "."
     * plus the internal code plus ".srt". For example, a base name of movie with code en gives
     * movie.en.srt. With no subtitleFile, it asks the local video for its virtual subtitle file.
     * Returns null for network criteria or when neither field is set.
     */
    public AndroidFile getSubtitleFileFromVideo(SubtitleLanguage language) {
        AndroidFile rst = null;

        if (isForLocalUse()) {
            if (this.subtitleFile != null) {
                rst = this.subtitleFile;

                if (language != null) {
                    String srtFileName;

                    // Storage Access Framework files are named through their DocumentFile, and all
                    // others through the plain File.
                    if (this.subtitleFile.isSaf()) {
                        srtFileName = AndroidManager.getInstance().getFileManager().getFileNameWithoutExtension(this.subtitleFile.getDocumentFile().getName()) + "." + language.getInternalCode() + ".srt";
                    } else {
                        srtFileName = AndroidManager.getInstance().getFileManager().getFileNameWithoutExtension(this.subtitleFile.getFile()) + "." + language.getInternalCode() + ".srt";
                    }

                    rst = this.subtitleFile.create(this.subtitleFile.getParent(), srtFileName);
                }
            } else if (this.video != null) {
                // isForLocalUse has already ruled out NetworkVideoFile, and this branch expects
                // the video to be a LocalVideoFile.
                rst = ((LocalVideoFile) this.video).getVirtualSubtitleFile(language);
            }
        }

        return rst;
    }

    /**
     * Network counterpart of getSubtitleFileFromVideo: returns the network video's virtual
     * subtitle path, or null for local criteria.
     */
    public String getSubtitleFilePathFromVideo(SubtitleLanguage language) {
        String rst = null;

        if (!isForLocalUse()) {
            // Not local means video is a non-null NetworkVideoFile, so the cast and call never see
            // null.
            rst = ((NetworkVideoFile) this.video).getVirtualSubtitleFilePath(language);
        }

        return rst;
    }

    /**
     * Empty only when there is no video and either name or type is missing. For example, a name
     * with a null type still counts as empty.
     */
    public boolean isEmpty() {
        return (((this.video == null) && ((this.name == null) || (this.type == null))));
    }

    public Boolean isForLocalUse() {
        Boolean rst = true;

        if ((this.video != null) && (this.video instanceof NetworkVideoFile)) {
            rst = false;
        }

        return rst;
    }

    /**
     * Null for local criteria, including criteria with no video.
     */
    public NetworkShare getNetworkShare() {
        NetworkShare rst = null;

        if (!isForLocalUse()) {
            rst = ((NetworkVideoFile) this.video).getNetworkShare();
        }

        return rst;
    }

    /**
     * Builds a tag only for TV shows, for example season 3 episode 12 gives S03E12, and returns an
     * empty string for other types. A null type throws, because Enum.compareTo rejects null, and
     * for a TV show a null season or episode throws when unboxed.
     */
    public String getSeasonAndEpisode() {
        StringBuilder rst = new StringBuilder();

        if (VideoFileType.TVSHOW.compareTo(this.type) == 0) {
            rst.append("S");

            // Pads to two digits only: 5 becomes 05, while 10 and above print unchanged.
            if (this.season < 10) {
                rst.append("0");
            }

            rst.append(this.season);

            rst.append("E");

            if (this.episode < 10) {
                rst.append("0");
            }

            rst.append(this.episode);
        }

        return rst.toString();
    }

    /**
     * The name followed by a space and the same tag as getSeasonAndEpisode, for example Show
     * S01E02. A null name prints as "null", and the same null rules for type, season and episode
     * apply.
     */
    @Override
    public String toString() {
        StringBuilder rst = new StringBuilder();

        rst.append(this.name);

        if (VideoFileType.TVSHOW.compareTo(this.type) == 0) {
            rst.append(" ");
            rst.append("S");

            if (this.season < 10) {
                rst.append("0");
            }

            rst.append(this.season);

            rst.append("E");

            if (this.episode < 10) {
                rst.append("0");
            }

            rst.append(this.episode);
        }

        return rst.toString();
    }
}
