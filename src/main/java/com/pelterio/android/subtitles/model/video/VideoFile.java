/*
 * Declares what every video entry offers: an optional video file with zero or more subtitle files,
 * its parsed name, TV show season and episode, format, size, read-only flag, a hash, and rename
 * and delete actions on its files. Its natural ordering comes from Comparable, while
 * VideoFileComparator gives an ordering driven by settings.
 */
package com.pelterio.android.subtitles.model.video;

import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;

import java.util.List;

public interface VideoFile extends Comparable<VideoFile>  {
    String getOriginalFileName();

    String getOriginalFilePath();

    Boolean getHasVideo();

    String getVideoAbsolutePath();

    List<SubtitleLanguage> getSubtitleLanguages();

    int getNbSubtitles();

    Boolean getHasSubtitle();

    String getHash();

    void setHash(String hash);

    void computeHash();

    VideoFile renameTo(String newName);

    Boolean deleteVideo();

    Boolean deleteSubtitleOnly();

    VideoFileType getType();

    void setType(VideoFileType type);

    String getName();

    void setName(String name); // filename without extension and SxxExx

    String getFullName();

    Integer getSeason();

    void setSeason(Integer season);

    Integer getEpisode();

    void setEpisode(Integer episode);

    VideoFileFormat getFormat();

    void setFormat(VideoFileFormat format);

    Long getSize();

    void setSize(Long videoSize);

    Boolean isInReadOnlyFolder();
}
