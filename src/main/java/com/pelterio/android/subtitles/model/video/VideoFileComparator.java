/*
 * Orders video entries for display according to two settings: an optional grouping that puts
 * movies or TV shows first, and an optional rule that puts entries without subtitles before those
 * that have them. Each step sets a result only when it separates the two entries. Otherwise it
 * leaves null, which falls through to a case-insensitive name comparison and then, for two TV
 * shows, to season and episode.
 */
package com.pelterio.android.subtitles.model.video;

import com.pelterio.android.subtitles.manager.SettingsManager;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

public class VideoFileComparator implements Comparator<VideoFile>, Serializable {

    private static final long serialVersionUID = 6524090274877822493L;

    private boolean missingSubtitlesFirst = false;
    /**
     * This is compared with equals against the SettingsManager constants, and any value other than
     * the two grouping ones means no grouping by type.
     */
    private Integer sortVideosMethod = SettingsManager.VIDEOS_TYPES_GROUP_ALL;

    public VideoFileComparator(boolean missingSubtitlesFirst, Integer sortVideosMethod) {
    	this.missingSubtitlesFirst = missingSubtitlesFirst;
        this.sortVideosMethod = sortVideosMethod;
    }

    /**
     * Sort video file by name, season then episode
     */
    @Override
    public int compare(VideoFile video1, VideoFile video2) {
        
        Integer returnValue = null;

        // Group by type if requested
        if (sortVideosMethod.equals(SettingsManager.VIDEOS_TYPES_GROUP_MOVIES_FIRST)) {
        	
            // Example with movies first: a TV show against a movie fails the first test and passes
            // the second, giving 1, so the movie sorts ahead.
            if (VideoFileType.MOVIE.compareTo(video1.getType()) == 0 && VideoFileType.MOVIE.compareTo(video2.getType()) != 0) {
                returnValue = -1;
            } else if (VideoFileType.MOVIE.compareTo(video1.getType()) != 0 && VideoFileType.MOVIE.compareTo(video2.getType()) == 0) {
                returnValue = 1;
            } else {
                // Boxing -1 keeps this conditional typed Integer; with a bare int -1, the inner
                // null would be unboxed and throw NullPointerException.
                returnValue = (missingSubtitlesFirst == false) ? null : ((!video1.getHasSubtitle() && video2.getHasSubtitle()) ? Integer.valueOf(-1) : ((video1.getHasSubtitle() && !video2.getHasSubtitle()) ? 1 : null));
            }
        	
        } else if (sortVideosMethod.equals(SettingsManager.VIDEOS_TYPES_GROUP_TVSHOW_FIRST)) {
        		
            if (VideoFileType.TVSHOW.compareTo(video1.getType()) == 0 && VideoFileType.TVSHOW.compareTo(video2.getType()) != 0) {
                returnValue = -1;
            } else if (VideoFileType.TVSHOW.compareTo(video1.getType()) != 0 && VideoFileType.TVSHOW.compareTo(video2.getType()) == 0) {
                returnValue = 1;
            } else {
                returnValue = (missingSubtitlesFirst == false) ? null : ((!video1.getHasSubtitle() && video2.getHasSubtitle()) ? Integer.valueOf(-1) : ((video1.getHasSubtitle() && !video2.getHasSubtitle()) ? 1 : null));
            }
        	
        } else {

            returnValue = (missingSubtitlesFirst == false) ? null : ((!video1.getHasSubtitle() && video2.getHasSubtitle()) ? Integer.valueOf(-1) : ((video1.getHasSubtitle() && !video2.getHasSubtitle()) ? 1 : null));
        	
        }

        if (returnValue == null) {
            // Compare name (based on original name before SxxExx or 1x01)
            returnValue = video1.getName().toLowerCase(Locale.getDefault()).compareTo(video2.getName().toLowerCase(Locale.getDefault()));
            
            // Season and episode are compared only when both entries are TV shows, which keeps
            // getSeason and getEpisode away from movies, where those fields are never set by type
            // detection.
            if (returnValue == 0 && VideoFileType.TVSHOW.compareTo(video1.getType()) == 0 && video2.getType().compareTo(video1.getType()) == 0) {
                // Compare season
                returnValue = video1.getSeason().compareTo(video2.getSeason());
                if (returnValue == 0) {
                    // Compare episode
                    returnValue = video1.getEpisode().compareTo(video2.getEpisode());
                }
            }
        }

        return returnValue;
    }
}
