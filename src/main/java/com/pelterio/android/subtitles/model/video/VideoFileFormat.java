package com.pelterio.android.subtitles.model.video;

import java.util.Locale;

/**
 * Supported video file formats
 *
 */
public enum VideoFileFormat {
    /**
     * Order matters, because getVideoFileFormat returns the first extension that matches.
     */
    AVI("avi", "AVI"),
    MP4("mp4", "MP4"),
    MPG("mpg", "MPG"),
    WMV("wmv", "WMV"),
    FLV("flv", "FLV"),
    MOV("mov", "MOV"),
    MKV("mkv", "MKV"),
    M4V("m4v", "M4V"),
    WEBM("webm", "WEBM");

    private final String extension;
    /**
     * getName returns this label, which is separate from Enum.name().
     */
    private final String name;

    /**
     * Video file format constructor
     *
     * @param extension
     * @param name
     */
    private VideoFileFormat(String extension, String name) {
        this.extension = extension;
        this.name = name;
    }

    /**
     * Return the <code>VideoFileFormat</code> from a filename
     *
     * @param filename of the video
     * @return the matching format, or null if none matches
     */
    public static VideoFileFormat getVideoFileFormat(String filename) {
        // The test is case-insensitive and includes the dot, so "Clip.MKV" gives MKV. A null name
        // or an unknown extension gives null.
        if (filename != null) {
            String filenameMin = filename.toLowerCase(Locale.getDefault());
            for (VideoFileFormat format : VideoFileFormat.values()) {
                if (filenameMin.endsWith(format.getExtension())) {
                    return format;
                }
            }
        }

        return null;
    }

    /**
     * Get extension with a dot (.avi .mkv..)
     *
     * @return extension of the video
     */
    public String getExtension() {
        // The stored extension has no dot, so ".avi" is returned for AVI.
        return "." + this.extension;
    }

    /**
     * Get name
     *
     * @return name of the format
     */
    public String getName() {
        return this.name;
    }
}
