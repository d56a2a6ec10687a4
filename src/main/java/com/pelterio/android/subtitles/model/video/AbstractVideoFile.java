package com.pelterio.android.subtitles.model.video;

import com.pelterio.android.subtitles.manager.AndroidManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Video :
 * <ul>
 * <li>Contains a video file</li>
 * <li>Contains none, one or more subtitle file</li>
 * </ul>
 *
 */
public abstract class AbstractVideoFile implements VideoFile {

    protected VideoFileFormat format;

    protected VideoFileType type; // movie or tvshow

    protected String name; // filename without extension and SxxExx

    /**
     * Set by detectType for TV shows, or through the setter. It is left null for movies unless set
     * explicitly.
     */
    protected Integer season;

    protected Integer episode;

    /**
     * Package-private so subclasses in this package can fill it during initialisation.
     */
    Long videoSize;

    // true if the folder is read only
    Boolean readOnlyFolder;

    // No params Constructor
    AbstractVideoFile() {
    }

    /**
     * Get the name of the video
     *
     * @return the name of the video without the extension
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Set the name of the video
     *
     * @param name the name of the video without the extension
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the full name of the video
     *
     * @return the name of the video with Sxx Exx for TV Shows
     */
    @Override
    public String getFullName() {
        // Example: name "Show", season 1, episode 5 gives "Show S01E05". Only values below 10 are
        // padded, so season 100 gives "S100".
        StringBuilder sb = new StringBuilder();
        sb.append(name);

        if (VideoFileType.TVSHOW.compareTo(type) == 0) {
            sb.append(" ");
            sb.append("S");
            if (season < 10)
                sb.append("0");
            sb.append(season);

            sb.append("E");
            if (episode < 10)
                sb.append("0");
            sb.append(episode);
        }
        return sb.toString();
    }


    /**
     * Get the format of the video (AVI, MPG..)
     *
     * @return the <code>VideoFileFormat</code> of this video
     */
    @Override
    public VideoFileFormat getFormat() {
        return format;
    }

    /**
     * Set the format of the video (AVI, MPG..)
     *
     * @param format <code>VideoFileFormat</code> value of this video file
     */
    @Override
    public void setFormat(VideoFileFormat format) {
        this.format = format;
    }

    /**
     * Get the type of the video
     *
     * @return the <code>VideoFileType</code> of this video (TVSHOW OR MOVIE)
     */
    @Override
    public VideoFileType getType() {
        return type;
    }

    /**
     * Set the type of the video
     *
     * @param type the <code>VideoFileType</code> of this video (TVSHOW OR MOVIE)
     */
    @Override
    public void setType(VideoFileType type) {
        this.type = type;
    }

    /**
     * Get the season number for TV Shows
     *
     * @return season number or null
     */
    @Override
    public Integer getSeason() {
        return season;
    }

    /**
     * Set the season number for TV Shows
     *
     * @param season season number
     */
    @Override
    public void setSeason(Integer season) {
        this.season = season;
    }

    /**
     * Get the episode number for TV Shows
     *
     * @return episode number or null
     */
    @Override
    public Integer getEpisode() {
        return episode;
    }

    /**
     * Set the episode number for TV Shows
     *
     * @param episode episode number
     */
    @Override
    public void setEpisode(Integer episode) {
        this.episode = episode;
    }

    /**
     * Get the size of the video file in bytes
     *
     * @return return file size in bytes or null
     */
    @Override
    public Long getSize() {
        return videoSize;
    }

    /**
     * Set the size of the video file in bytes
     *
     * @param videoSize file size in bytes
     */
    @Override
    public void setSize(Long videoSize) {
        this.videoSize = videoSize;
    }


    /**
     * Get a boolean indicating if the folder containing the video file is in read only mode or not
     *
     * @return true is the folder containing the video file is in read only mode
     */
    @Override
    public Boolean isInReadOnlyFolder() {
        return readOnlyFolder;
    }


    /**
     * Compute the video type based on the filename pattern (TV Show or Movie) and set the video name
     *
     * @param filename used to detect pattern
     */
    void detectType(String filename) {
        // The whole filename must match, and both numbers must be exactly two digits. The greedy
        // leading ".*" makes the last SxxExx occurrence the one captured.
        Matcher matcher = Pattern.compile(".*[sS](\\d{2})[eE](\\d{2}).*").matcher(filename);

        // TV Shows (S01E01)
        if (matcher.matches()) {

            season = Integer.parseInt(matcher.group(1));

            episode = Integer.parseInt(matcher.group(2));

            type = VideoFileType.TVSHOW;

            // Rebuilds the matched token in lower case, such as "s01e05". Both groups had two
            // digits, so the padding reproduces the matched text.
            StringBuilder sb = new StringBuilder();
            sb.append("s");
            if (season < 10)
                sb.append("0");
            sb.append(season);

            sb.append("e");
            if (episode < 10)
                sb.append("0");
            sb.append(episode);

            // Get the original file name (before S01E01 or s01e01)
            int indexSE = filename.toLowerCase(Locale.getDefault()).lastIndexOf(sb.toString());
            if (indexSE != -1) {
                // Keeps only the text before the episode token, passing "." to be replaced by " ".
                // For example, "Show.Name.S01E05" becomes "Show Name".
                name = AndroidManager.getInstance().getStringManager().replaceCharacter(filename.substring(0, indexSE), ".", " ");
                name = name.trim(); // remove space at the end for TV Shows
            }

        } else { // TV Shows (1x01)
            // The reluctant ".*?" lets the season keep all its digits: "Show 12x05" is season 12.
            matcher = Pattern.compile(".*?(\\d+)x(\\d+).*").matcher(filename);
            if (matcher.matches()) {
                season = Integer.parseInt(matcher.group(1));
                episode = Integer.parseInt(matcher.group(2));

                type = VideoFileType.TVSHOW;

                // The season is not padded and the episode is padded to two digits, as in "1x05".
                StringBuilder sb = new StringBuilder();
                sb.append(season);
                sb.append("x");
                if (episode < 10)
                    sb.append("0");
                sb.append(episode);

                // Get the original file name (before 1x01)
                int indexSE = filename.toLowerCase(Locale.getDefault()).lastIndexOf(sb.toString());
                if (indexSE != -1) {
                    name = AndroidManager.getInstance().getStringManager().replaceCharacter(filename.substring(0, indexSE), ".", " ");
                    name = name.trim(); // remove space at the end for TV Shows
                }
            } else { // otherwise, it is a Movie
                // Season, episode and name are left as they were.
                type = VideoFileType.MOVIE;
            }
        }
    }


    /**
     * Display the video name
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name);

        // display if the file has subtitles or not for debug purpose
        if (getHasVideo()) {
            sb.append(" (");
            sb.append(getHasSubtitle());
            sb.append(")");
        } else {
            sb.append(" (Subtitle only)");
        }

        if (VideoFileType.TVSHOW.compareTo(type) == 0) {
            sb.append(" ");
            sb.append("S");
            if (season < 10)
                sb.append("0");
            sb.append(season);

            sb.append("E");
            if (episode < 10)
                sb.append("0");
            sb.append(episode);
        }
        return sb.toString();
    }

    /**
     * Compare 2 video files based on their video files name
     */
    @Override
    public int compareTo(VideoFile another) {

        // Compare name
        Integer returnValue = name.compareTo(another.getName());

        if (returnValue == 0) {
            // compare video format
            returnValue = format.compareTo(another.getFormat());

            if (returnValue == 0) {
                // compare video type (movie or tv show)
                returnValue = type.compareTo(another.getType());
                if (returnValue == 0 && type.equals(VideoFileType.TVSHOW)) {
                    // compare season
                    returnValue = season.compareTo(another.getSeason());
                    if (returnValue == 0) {
                        // compare episode
                        returnValue = episode.compareTo(another.getEpisode());
                    }
                }
            }
        }
        return returnValue;
    }
}
