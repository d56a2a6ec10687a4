/*
 * Pairs a subtitle language with a mutable checked flag, so a list of languages can record which
 * ones are selected.
 */
package com.pelterio.android.subtitles.model.items;

import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;

/**
 * Model item holding a subtitle language and its checked state
 */
public class SubtitleLanguageItem {

    private SubtitleLanguage language;
    private Boolean isChecked;

    public SubtitleLanguageItem(SubtitleLanguage language) {
        // A language built without a flag starts unchecked.
        this(language, false);
    }

    public SubtitleLanguageItem(SubtitleLanguage language, Boolean isChecked) {
        this.language = language;
        this.isChecked = isChecked;
    }

    public SubtitleLanguage getLanguage() {
        return this.language;
    }

    public void setLanguage(SubtitleLanguage language) {
        this.language = language;
    }

    /**
     * Returns the boxed flag, which is null only when null was passed in.
     */
    public Boolean getIsChecked() {
        return this.isChecked;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }
}
