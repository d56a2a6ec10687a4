/*
 * Changes each option on the subtitles settings screen, then checks its effect elsewhere. The
 * effects are checked in three places: the saved values through SettingsManager, the Local tab
 * rows of a newly built MainActivity, and the type preselected in the manual search form. The
 * setup saves one temporary folder holding an empty video file and grants storage permissions, so
 * the Local tab has exactly one video to scan.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;
import com.pelterio.android.subtitles.ProviderScreens;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.SettingsManager;
import com.pelterio.android.subtitles.model.AndroidFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesSubtitlesFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void eachOptionChangesWhatTheAppDoes() throws Exception {
        File movies = temp.newFolder("Movies");
        // An empty file is enough, because the row is looked up by the video name without its
        // extension.
        new File(movies, "Film.mkv").createNewFile();
        SettingsManager settings = AndroidManager.getInstance().getSettingsManager();
        settings.saveLocalFolders(RuntimeEnvironment.getApplication(), List.of(new AndroidFile(movies)));
        // Granted on the application's shadow, so permission checks made while the folder is
        // scanned succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PreferencesScreen screen = new PreferencesScreen();
        PreferencesSubtitlesFragment fragment = screen.open(PreferencesSubtitlesFragment.class);
        // Defaults before any tap: the search type is Movie, auto-download keeps matches only, and
        // localised subtitles are off.
        assertEquals("Movie", fragment.findPreference("SubtitlesDefaultSearch").getSummary().toString());
        assertTrue(settings.loadAutoDownloadMatchSubtitlesOnly(screen.activity));
        assertFalse(settings.loadSubtitlesLocalised(screen.activity));

        screen.tap("SubtitlesDefaultSearch");
        // The list preference opens a dialog; choose picks the entry by its shown label, and the
        // summary then follows the choice.
        PreferencesScreen.choose("TV show");
        assertEquals("TV show", fragment.findPreference("SubtitlesDefaultSearch").getSummary().toString());
        // Each check-box tap flips its stored value; the thumbnail option is checked through the
        // Local tab below.
        screen.tap("VideosThumbnailsShow");
        screen.tap("OpenSubtitlesAutoDownloadMatch");
        screen.tap("SubtitlesLocalised");
        // Read by the automatic download (LocalVideoListFragment) and by each provider's download
        assertFalse(settings.loadAutoDownloadMatchSubtitlesOnly(screen.activity));
        assertTrue(settings.loadSubtitlesLocalised(screen.activity));

        // The Local tab shows its videos without thumbnails
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // localTabRow refreshes the list and waits until the Film row appears.
        View film = PreferencesScreen.localTabRow(main, "Film");
        assertEquals(View.GONE, film.findViewById(R.id.localVideoItemThumbnailsImage).getVisibility());

        // The manual search opens on TV shows
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        // The search form appears asynchronously, so the wait lasts until its type spinner exists
        // and background work has settled.
        PreferencesScreen.waitFor(() -> main.findViewById(R.id.subtitleSearchCriteriaTypeValue) != null && ProviderScreens.quiet());
        assertEquals("TV show", ((Spinner) main.findViewById(R.id.subtitleSearchCriteriaTypeValue)).getSelectedItem().toString());
    }
}
