package com.pelterio.android.subtitles.fragment.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.fragment.LocalVideoListFragment;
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
        new File(movies, "Film.mkv").createNewFile();
        SettingsManager settings = AndroidManager.getInstance().getSettingsManager();
        settings.saveLocalFolders(RuntimeEnvironment.getApplication(), List.of(new AndroidFile(movies)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PreferencesScreen screen = new PreferencesScreen();
        PreferencesSubtitlesFragment fragment = screen.open(PreferencesSubtitlesFragment.class);
        assertEquals("Movie", fragment.findPreference("SubtitlesDefaultSearch").getSummary().toString());
        assertTrue(settings.loadAutoDownloadMatchSubtitlesOnly(screen.activity));
        assertFalse(settings.loadSubtitlesLocalised(screen.activity));

        screen.tap("SubtitlesDefaultSearch");
        PreferencesScreen.choose("TV show");
        assertEquals("TV show", fragment.findPreference("SubtitlesDefaultSearch").getSummary().toString());
        screen.tap("VideosThumbnailsShow");
        screen.tap("OpenSubtitlesAutoDownloadMatch");
        screen.tap("SubtitlesLocalised");
        // Read by the automatic download (LocalVideoListFragment) and by each provider's download
        assertFalse(settings.loadAutoDownloadMatchSubtitlesOnly(screen.activity));
        assertTrue(settings.loadSubtitlesLocalised(screen.activity));

        // The Local tab shows its videos without thumbnails
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalVideoListFragment local = (LocalVideoListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0");
        for (int i = 0; i < 200 && local.getListAdapter().getCount() == 0; i++) {
            PreferencesScreen.idle();
            Thread.sleep(50);
        }
        View film = local.getListAdapter().getView(0, null, local.getListView());
        assertEquals("Film", ((TextView) film.findViewById(R.id.localVideoItemName)).getText().toString());
        assertEquals(View.GONE, film.findViewById(R.id.localVideoItemThumbnailsImage).getVisibility());

        // The manual search opens on TV shows
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.menu_search));
        PreferencesScreen.idle();
        assertEquals("TV show", ((Spinner) main.findViewById(R.id.subtitleSearchCriteriaTypeValue)).getSelectedItem().toString());
    }
}
