/*
 * Orders subtitle languages alphabetically by their internal code, the same code
 * getSubtitleFileFromVideo puts into subtitle file names.
 */
package com.pelterio.android.subtitles.model.subtitle;

import java.io.Serializable;
import java.util.Comparator;

public class SubtitleLanguageComparator implements Comparator<SubtitleLanguage>, Serializable {

    @Override
    public int compare(SubtitleLanguage lang1, SubtitleLanguage lang2) {
        return lang1.getInternalCode().compareTo(lang2.getInternalCode());
    }

}
