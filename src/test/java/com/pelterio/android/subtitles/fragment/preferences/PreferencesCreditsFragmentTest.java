/*
 * Opens the credits and release-notes preference screens through the PreferencesScreen helper. It
 * checks the version summary, the view intent each thanks entry starts, and the first
 * release-notes group and entry.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesCreditsFragmentTest {

    @Test
    public void showsTheVersionAndEachThanksEntryOpensItsPage() {
        PreferencesScreen screen = new PreferencesScreen();
        PreferenceFragment credits = screen.open(PreferencesCreditsFragment.class);
        // The summary must match this exact text.
        assertEquals("Subtitles v1.0 r1", credits.findPreference("AboutApplicationVersion").getSummary().toString());

        List<String> pages = new ArrayList<>();
        // The keys are tapped in this order, so the expected list below checks both the order and
        // the count of the pages.
        for (String key : new String[] {"OpenSubtitlesThanks", "PodnapisiThanks", "BetaSeriesThanks", "ImdbAPIThanks",
                "TVDBAPIThanks", "IconsThanks", "aXMLRPCThanks", "JcifsThanks"}) {
            screen.tap(key);
            // Reading the next started activity removes it from the queue, so each tap's intent is
            // checked once. A tap that started nothing gives null here and fails the test.
            Intent page = shadowOf(screen.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            pages.add(page.getDataString());
        }
        assertEquals(List.of("http://www.opensubtitles.org/", "http://www.podnapisi.net/", "https://www.betaseries.com/",
                "https://www.themoviedb.org/", "http://thetvdb.com/", "https://www.gosquared.com/resources/flag-icons",
                "https://github.com/timroes/aXMLRPC", "http://jcifs.samba.org/"), pages);
    }

    @Test
    public void releaseNotesShowTheVersionNotes() {
        PreferenceFragment notes = new PreferencesScreen().open(PreferencesReleaseNotesFragment.class);
        // The first child of the release-notes screen is expected to be a group whose first entry
        // is the version heading.
        PreferenceGroup release = (PreferenceGroup) notes.getPreferenceScreen().getPreference(0);
        assertEquals("Release notes", release.getTitle().toString());
        assertEquals("Version 1.0", release.getPreference(0).getTitle().toString());
    }
}
