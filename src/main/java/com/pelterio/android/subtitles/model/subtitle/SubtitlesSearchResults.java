/*
 * Bundles one service's answer to a search: which origin answered, whether errors were reported,
 * and the subtitles returned. The fields are final, but the list is stored as passed, so the
 * caller and this object share it.
 */
package com.pelterio.android.subtitles.model.subtitle;

import java.util.List;

public class SubtitlesSearchResults {

    private final SubtitleFileOrigin origin;
    private final Boolean hasErrors;
    private final List<SubtitleFile> subtitles;

    public SubtitlesSearchResults(SubtitleFileOrigin origin, Boolean hasErrors, List<SubtitleFile> subtitles) {
        this.origin = origin;
        this.hasErrors = hasErrors;
        this.subtitles = subtitles;
    }

    public SubtitleFileOrigin getOrigin() {
        return this.origin;
    }

    public Boolean hasErrors() {
        return this.hasErrors;
    }

    public List<SubtitleFile> getSubtitles() {
        return this.subtitles;
    }
}
