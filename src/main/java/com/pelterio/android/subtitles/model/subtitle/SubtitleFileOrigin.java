/*
 * Lists the subtitle services a result can come from. Each has a display name, which
 * SubtitleFile.toString prints, a home page address and an Android string resource id for a label.
 */
package com.pelterio.android.subtitles.model.subtitle;

import com.pelterio.android.subtitles.R;

public enum SubtitleFileOrigin {

    PODNAPISI("Podnapisi.net", "http://www.podnapisi.net/", R.string.subtitle_origin_podnapisi),
    OPENSUBTITLES("OpenSubtitles", "http://www.opensubtitles.org/", R.string.subtitle_origin_opensubtitles),
    BETASERIES("BetaSeries", "https://www.betaseries.com/", R.string.subtitle_origin_betaseries);

    private final String name;
    private final String url;
    /**
     * An R.string id, not text, so it must be resolved through Android resources before display.
     */
    private final int labelId;

    SubtitleFileOrigin(String name, String url, int labelId) {
        this.name = name;
        this.url = url;
        this.labelId = labelId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getLabelId() {
        return labelId;
    }
}
