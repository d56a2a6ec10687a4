/*
 * Tests the search-history settings screen. Searches are recorded straight into the shared
 * SearchesDbManager, and the screen is used to flip the option that decides which searches are
 * kept and to drive the clean-all confirmation. The search helper builds criteria either from an
 * empty temporary video file or from a typed name. shown reads the stored names back in sorted
 * order. Each step of the test depends on the history left by the one before, so their order
 * matters.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelterio.android.subtitles.ProviderScreens;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.data.SearchesDbManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;
import com.pelterio.android.subtitles.model.video.LocalVideoFile;
import com.pelterio.android.subtitles.model.video.VideoFileType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesSearchHistoryFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Taken from the AndroidManager singleton, so it is the same manager the settings screen acts
     * on; the test writes and reads the history through it rather than through the UI.
     */
    private final SearchesDbManager history = AndroidManager.getInstance().getSearchesDbManager();

    /** Records a search as SearchSubtitlesAsyncTask does: for a video file, or typed by hand (file null). */
    private void search(Context context, String name, String file) throws Exception {
        SubtitleSearchCriteria criteria;
        if (file != null) {
            // The file is created empty in the temporary folder; the expected names below show
            // that the criteria name comes from the file name, so "Fargo S03E01.mp4" is listed as
            // Fargo.
            criteria = new SubtitleSearchCriteria(new LocalVideoFile(new AndroidFile(temp.newFile(file))), null);
        } else {
            // A search typed by hand has no file, so its name and a movie type are set directly.
            criteria = new SubtitleSearchCriteria();
            criteria.setName(name);
            criteria.setType(VideoFileType.MOVIE);
        }
        history.recordSearchIntoHistory(context, criteria);
    }

    /** The names of the searches in the history the subtitles screen lists, sorted. */
    private List<String> shown(Context context) {
        List<String> names = new ArrayList<>();
        for (SubtitleSearchCriteria criteria : history.loadSearches(context)) names.add(criteria.getName());
        // Sorting makes the comparison independent of the order loadSearches returns.
        Collections.sort(names);
        return names;
    }

    @Test
    public void theRecordOptionDecidesWhatIsKeptAndCleanAllEmptiesAfterTheConfirmation() throws Exception {
        PreferencesScreen screen = new PreferencesScreen();
        screen.open(PreferencesSearchHistoryFragment.class);
        // With the option left at its default, both kinds of search are kept.
        search(screen.activity, null, "Fargo S03E01.mp4");
        search(screen.activity, "Moonlight", null);
        assertEquals(List.of("Fargo", "Moonlight"), shown(screen.activity));

        // The tap flips the option. The assertion then expects the file-based Broadchurch search
        // to be dropped while the typed Zootopia search is kept.
        screen.tap("SearchesHistoryWhichData");
        search(screen.activity, null, "Broadchurch S03E05.mp4");
        search(screen.activity, "Zootopia", null);
        assertEquals(List.of("Fargo", "Moonlight", "Zootopia"), shown(screen.activity));

        screen.tap("SearchesHistoryCleanAll");
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the confirmation, so all three entries must remain.
        confirmation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ProviderScreens.idle();
        assertEquals(3, shown(screen.activity).size());

        screen.tap("SearchesHistoryCleanAll");
        confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming empties the whole history.
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProviderScreens.idle();
        assertEquals(List.of(), shown(screen.activity));
    }
}
