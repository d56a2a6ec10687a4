package com.pelterio.android.subtitles.model.subtitle;

import com.pelterio.android.subtitles.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subtitle languages, with the code each provider uses for them. The internal code is the 2
 * letters written into subtitle file names, as in "Movie.fr.srt".
 */
public enum SubtitleLanguage {
    /**
     * Order matters: the lookups below return the first constant that matches, and the settings
     * list the languages in this order.
     */
    ENGLISH("en", "eng", 2, "VO", R.string.language_english, R.drawable.flag_en, R.drawable.flag_en_mini),
    FRENCH("fr", "fre", 8, "VF", R.string.language_french, R.drawable.flag_fr, R.drawable.flag_fr_mini),
    GERMAN("de", "ger", 5, null, R.string.language_german, R.drawable.flag_de, R.drawable.flag_de_mini),
    SPANISH("es", "spa", 28, null, R.string.language_spanish, R.drawable.flag_es, R.drawable.flag_es_mini),
    ITALIAN("it", "ita", 9, null, R.string.language_italian, R.drawable.flag_it, R.drawable.flag_it_mini),
    PORTUGUESE("pt", "por", 32, null, R.string.language_portuguese, R.drawable.flag_pt, R.drawable.flag_pt_mini),
    DUTCH("nl", "dut", 23, null, R.string.language_dutch, R.drawable.flag_nl, R.drawable.flag_nl_mini),
    JAPANESE("ja", "jpn", 11, null, R.string.language_japanese, R.drawable.flag_ja, R.drawable.flag_ja_mini),
    /**
     * Hidden alias of JAPANESE: same internal code, OpenSubtitles id, label and flags, but a second
     * Podnapisi id (52, chosen for this alias and not used by any other constant). The settings
     * never list it, yet loadManualLanguages returns it with JAPANESE since both share "ja", so a
     * Japanese search also asks Podnapisi for this id.
     */
    JAPANESE2("ja", "jpn", 52, null, R.string.language_japanese, R.drawable.flag_ja, R.drawable.flag_ja_mini),
    CATALAN("ca", "cat", 49, null, R.string.language_catalan, R.drawable.flag_ca, R.drawable.flag_ca_mini),
    /**
     * Hidden alias of CATALAN, built like JAPANESE2, with the second Podnapisi id 53 (chosen for
     * this alias and not used by any other constant).
     */
    CATALAN2("ca", "cat", 53, null, R.string.language_catalan, R.drawable.flag_ca, R.drawable.flag_ca_mini),
    RUSSIAN("ru", "rus", 27, null, R.string.language_russian, R.drawable.flag_ru, R.drawable.flag_ru_mini),
    POLISH("pl", "pol", 31, null, R.string.language_polish, R.drawable.flag_pl, R.drawable.flag_pl_mini),
    CHINESE("zh", "chi", 17, null, R.string.language_chinese, R.drawable.flag_zh, R.drawable.flag_zh_mini);

    /**
     * Exactly 2 letters: it goes into file names and detectFileName only strips a 2-letter suffix.
     */
    private final String internalCode;
    /**
     * ISO 639-2/B code, as OpenSubtitles uses it ("eng", "fre"...). Never null.
     */
    private final String openSubtitlesId;
    /**
     * A null id makes the Podnapisi search skip the language.
     */
    private final Integer podnapisiId;
    /**
     * "VO" or "VF"; null for the languages BetaSeries does not offer.
     */
    private final String betaSeriesId;
    /**
     * Android resource ids: a string for the label, drawables for the normal and the mini flag.
     */
    private final int labelAndroidCode;
    private final int drawableAndroidCode;
    private final int miniDrawableAndroidCode;

    SubtitleLanguage(String internalCode, String openSubtitlesId, Integer podnapisiId, String betaSeriesId,
                     int labelAndroidCode, int drawableAndroidCode, int miniDrawableAndroidCode) {
        this.internalCode = internalCode;
        this.openSubtitlesId = openSubtitlesId;
        this.podnapisiId = podnapisiId;
        this.betaSeriesId = betaSeriesId;
        this.labelAndroidCode = labelAndroidCode;
        this.drawableAndroidCode = drawableAndroidCode;
        this.miniDrawableAndroidCode = miniDrawableAndroidCode;
    }

    /**
     * Return the language of an internal code, such as the last dotted part of "Movie.fr.srt"
     * once the extension is removed.
     *
     * @param internalCode the code to look up, in any case
     * @return the first declared language with this code, or null for a null or unknown code
     */
    public static SubtitleLanguage getFromInternalCode(String internalCode) {
        if (internalCode != null) {
            for (SubtitleLanguage language : SubtitleLanguage.values()) {
                if (language.getInternalCode().equalsIgnoreCase(internalCode)) {
                    return language;
                }
            }
        }

        return null;
    }

    /**
     * Return the language of an OpenSubtitles id ("eng", "fre"...)
     *
     * @param openSubtitlesId the id to look up, in any case
     * @return the first declared language with this id, or null for a null or unknown id
     */
    public static SubtitleLanguage getFromOpenSubtitleId(String openSubtitlesId) {
        if (openSubtitlesId != null) {
            for (SubtitleLanguage language : SubtitleLanguage.values()) {
                if (language.getOpenSubtitlesId().equalsIgnoreCase(openSubtitlesId)) {
                    return language;
                }
            }
        }

        return null;
    }

    /**
     * Return the language of a Podnapisi id
     *
     * @param podnapisiId the id to look up
     * @return the first declared language with this id, or null for a null or unknown id
     */
    public static SubtitleLanguage getFromPodnapisiId(Integer podnapisiId) {
        if (podnapisiId != null) {
            for (SubtitleLanguage language : SubtitleLanguage.values()) {
                if (podnapisiId.equals(language.getPodnapisiId())) {
                    return language;
                }
            }
        }

        return null;
    }

    /**
     * Return the language of a BetaSeries id ("VO" or "VF")
     *
     * @param betaSeriesId the id to look up, in any case
     * @return the language with this id, or null for a null or unknown id
     */
    public static SubtitleLanguage getFromBetaSeriesId(String betaSeriesId) {
        if (betaSeriesId != null) {
            for (SubtitleLanguage language : SubtitleLanguage.values()) {
                if (betaSeriesId.equalsIgnoreCase(language.getBetaSeriesId())) {
                    return language;
                }
            }
        }

        return null;
    }

    /**
     * Convert a list of languages into an array of constant names, so it can be put in a Bundle.
     * The names, unlike the internal codes, tell an alias from its twin.
     *
     * @param languages the languages to convert, may be null
     * @return the names in list order, an empty array for a null list
     */
    public static String[] convertToStringArray(List<SubtitleLanguage> languages) {
        if (languages == null) {
            return new String[0];
        }

        String[] result = new String[languages.size()];
        int i = 0;
        for (SubtitleLanguage language : languages) {
            result[i++] = language.name();
        }
        return result;
    }

    /**
     * Rebuild the list of languages written by convertToStringArray
     *
     * @param languageNames the constant names, may be null
     * @return the languages in array order; null or unknown names are skipped
     */
    public static List<SubtitleLanguage> loadFromStringArray(String[] languageNames) {
        List<SubtitleLanguage> result = new ArrayList<>();

        if (languageNames != null) {
            for (String name : languageNames) {
                for (SubtitleLanguage language : SubtitleLanguage.values()) {
                    if (language.name().equals(name)) {
                        result.add(language);
                        break;
                    }
                }
            }
        }
        return result;
    }

    public String getInternalCode() {
        return internalCode;
    }

    public String getOpenSubtitlesId() {
        return openSubtitlesId;
    }

    public Integer getPodnapisiId() {
        return podnapisiId;
    }

    public String getBetaSeriesId() {
        return betaSeriesId;
    }

    /**
     * @return true only for the languages BetaSeries offers (English and French)
     */
    public boolean isAvailableForBetaSeries() {
        return betaSeriesId != null;
    }

    public int getLabelAndroidCode() {
        return labelAndroidCode;
    }

    public int getDrawableAndroidCode() {
        return drawableAndroidCode;
    }

    public int getMiniDrawableAndroidCode() {
        return miniDrawableAndroidCode;
    }
}
