/*
 * Checks SubtitleLanguage's static lookups: each provider's identifier maps to a constant, and
 * unknown or null codes give null. The alias constants JAPANESE2 and CATALAN2 share their twin's
 * internal code but keep their own Podnapisi id. The last test round-trips a list through the
 * string-array form.
 */
package com.pelterio.android.subtitles.model.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SubtitleLanguageTest {

    @Test
    public void lookUpsFindTheLanguageAndGiveNullForUnknownCodes() {
        assertEquals(SubtitleLanguage.FRENCH, SubtitleLanguage.getFromInternalCode("fr"));
        assertEquals(SubtitleLanguage.ENGLISH, SubtitleLanguage.getFromOpenSubtitleId("eng"));
        assertEquals(SubtitleLanguage.FRENCH, SubtitleLanguage.getFromBetaSeriesId("VF"));
        // The Podnapisi lookup takes a number, and passing null to it must also give null.
        assertEquals(SubtitleLanguage.ENGLISH, SubtitleLanguage.getFromPodnapisiId(2));
        assertNull(SubtitleLanguage.getFromInternalCode("mkv"));
        assertNull(SubtitleLanguage.getFromInternalCode(null));
        assertNull(SubtitleLanguage.getFromOpenSubtitleId("xxx"));
        assertNull(SubtitleLanguage.getFromPodnapisiId(null));
        assertNull(SubtitleLanguage.getFromBetaSeriesId("VX"));
    }

    @Test
    public void aliasesShareTheirTwinCodeButKeepTheirOwnProviderId() {
        // The first declared constant wins for the shared code
        assertEquals(SubtitleLanguage.JAPANESE, SubtitleLanguage.getFromInternalCode("ja"));
        assertEquals(SubtitleLanguage.JAPANESE.getInternalCode(), SubtitleLanguage.JAPANESE2.getInternalCode());
        assertEquals(SubtitleLanguage.CATALAN.getInternalCode(), SubtitleLanguage.CATALAN2.getInternalCode());
        // Looking up JAPANESE2's own Podnapisi id must give JAPANESE2, even though the lookup by
        // internal code gives JAPANESE.
        assertEquals(SubtitleLanguage.JAPANESE2, SubtitleLanguage.getFromPodnapisiId(SubtitleLanguage.JAPANESE2.getPodnapisiId()));
        assertTrue(SubtitleLanguage.ENGLISH.isAvailableForBetaSeries());
        assertTrue(!SubtitleLanguage.JAPANESE.isAvailableForBetaSeries());
    }

    @Test
    public void stringArrayRoundTripKeepsOrderAndAliases() {
        // JAPANESE2 and JAPANESE are both present, so the round trip passes only if the string
        // form keeps the alias apart from its twin.
        List<SubtitleLanguage> languages = Arrays.asList(SubtitleLanguage.JAPANESE2, SubtitleLanguage.FRENCH, SubtitleLanguage.JAPANESE);
        assertEquals(languages, SubtitleLanguage.loadFromStringArray(SubtitleLanguage.convertToStringArray(languages)));
    }
}
