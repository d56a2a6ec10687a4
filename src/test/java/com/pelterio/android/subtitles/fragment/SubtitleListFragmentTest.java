/*
 * Tests the subtitle results screen under Robolectric, reached by tapping a local video, by the
 * drawer's manual search form, or by an entry of the search history. Each test prepares local
 * videos and search languages through ProviderScreens, starts MainActivity, triggers a search, and
 * reads the results as a flat list. In that list, each provider's name in capitals is followed by
 * the ids of its results. Downloads are checked by reading the written subtitle and by waiting for
 * the Local tab's rows to show it. The last test holds the background tasks in a list so they can
 * be run while the screen is paused.
 */
package com.pelterio.android.subtitles.fragment;

import static com.pelterio.android.subtitles.ProviderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.pelterio.android.subtitles.ProviderScreens;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.SambaServer;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.dialog.ChooseSubtitleDestinationDialogFragment;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.SettingsManager;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;
import com.pelterio.android.subtitles.model.video.VideoFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubtitleListFragmentTest {

    /** The app's background tasks end within the test, not in the next one's application. */
    @After
    public void awaitTasks() throws InterruptedException {
        SambaServer.awaitTasks();
    }

    @Test
    public void tappingALocalVideoSearchesEachActiveProviderInTheChosenLanguages() throws Exception {
        // Two local videos with "en" and "fr" as the search languages. The second value of each
        // pair is passed through as given.
        prepare(new Object[][]{{"Silent.Harbour.2015.720p.BluRay.mkv", 4096}, {"Copper.Valley.S01E02.mkv", 100}}, "en", "fr");
        MainActivity activity = start();
        // These settings are saved after start but before the tap, so the search the tap starts
        // uses them.
        AndroidManager.getInstance().getSettingsManager().saveSubtitlesSorting(activity, SettingsManager.SUBTITLE_SORT_DOWNLOADS);
        AndroidManager.getInstance().getSettingsManager().saveSubtitlesHidden(activity, true);

        // Hash match (9001), release matches (9003, kH7a) kept; the DVDRip and BRRip hidden; German
        // not asked for; BetaSeries has no movies
        tap(local(activity).getListView(), "Silent.Harbour");
        // The same fragment is kept, so the settings change below is checked against the results
        // already shown, without a new search.
        SubtitleListFragment list = results(activity);
        assertEquals(Arrays.asList("OPENSUBTITLES", "9001", "9003", "PODNAPISI", "kH7a", "BETASERIES", "null"), rows(list));

        // The sorting dialog's answer: ranked by flags, mismatches shown
        activity.onSettingsSelected(4, false, false, SettingsManager.VIDEOS_TYPES_GROUP_ALL, SettingsManager.SUBTITLE_SORT_FLAGS, false);
        // Against the list above, 9002 and kH7b join, and each stays inside its provider's group.
        assertEquals(Arrays.asList("OPENSUBTITLES", "9001", "9003", "9002", "PODNAPISI", "kH7a", "kH7b", "BETASERIES", "null"), rows(list));

        // Back returns to the Local tab, so the next tap searches a new video.
        activity.onBackPressed();
        tap(local(activity).getListView(), "Copper Valley");
        // For the episode, BetaSeries now returns two results, 5001 and 5002, where the movie had
        // none.
        assertEquals(Arrays.asList("OPENSUBTITLES", "9006", "PODNAPISI", "kC1d", "BETASERIES", "5001", "5002"), rows(results(activity)));
    }

    @Test
    public void theManualSearchChecksItsFormRecordsEachSearchAndRepeatsOneFromTheHistory() throws Exception {
        prepare(new Object[][]{{"Paper Moons.mkv", 100}}, "en", "fr");
        MainActivity activity = start();

        drawer(activity, R.id.menu_search);
        // An empty name is refused, and the error is shown on the name field.
        search(activity, "", 0, "", "", "");
        assertEquals(activity.getString(R.string.subtitle_criteria_name_error), ((EditText) activity.findViewById(R.id.subtitleSearchCriteriaNameValue)).getError());
        // With type 1, season "0" is refused while episode "2" passes, as the null error on the
        // episode field shows.
        search(activity, "Copper Valley", 1, "0", "2", "");
        assertEquals(activity.getString(R.string.subtitle_criteria_season_error), ((EditText) activity.findViewById(R.id.subtitleSearchCriteriaSeasonValue)).getError());
        assertNull(((EditText) activity.findViewById(R.id.subtitleSearchCriteriaEpisodeValue)).getError());
        // A valid season 1, episode 2 gives the same results as tapping the local episode file in
        // the first test.
        search(activity, "Copper Valley", 1, "1", "2", "");
        assertEquals(Arrays.asList("OPENSUBTITLES", "9006", "PODNAPISI", "kC1d", "BETASERIES", "5001", "5002"), rows(results(activity)));

        activity.onBackPressed();
        drawer(activity, R.id.menu_search);
        search(activity, "paper moons", 0, "", "", "2019");
        assertEquals(Arrays.asList("OPENSUBTITLES", "9005", "PODNAPISI", "kP2c", "BETASERIES", "null"), rows(results(activity)));

        List<String> history = new ArrayList<>();
        for (SubtitleSearchCriteria criteria : AndroidManager.getInstance().getSearchesDbManager().loadSearches(activity)) {
            // toString renders the criteria, with season and episode as S01E02. The year is
            // appended separately and is null when its field was left empty.
            history.add(criteria.toString() + " " + criteria.getYear());
        }
        // The newest search comes first. The refused attempts are not recorded.
        assertEquals(Arrays.asList("paper moons 2019", "Copper Valley S01E02 null"), history);

        activity.onBackPressed();
        drawer(activity, R.id.menu_search);
        // Tapping a history entry runs that search again without the form.
        tap((ListView) activity.findViewById(R.id.subtitleSearchHistoryList), "Copper Valley");
        assertEquals(Arrays.asList("OPENSUBTITLES", "9006", "PODNAPISI", "kC1d", "BETASERIES", "5001", "5002"), rows(results(activity)));
    }

    @Test
    public void tappingAResultDownloadsItNextToTheVideoOrWhereTheDialogSays() throws Exception {
        prepare(new Object[][]{{"Silent.Harbour.2015.720p.BluRay.mkv", 4096}, {"Copper.Valley.S01E02.mkv", 100}}, "en", "fr");
        MainActivity activity = start();

        // Localised names off, then on
        tap(local(activity).getListView(), "Silent.Harbour");
        tap(results(activity).getListView(), "Silent Harbour (OpenSubtitles - 9001)");
        waitFor(() -> ProviderScreens.rows(local(activity).getListAdapter()).contains("Silent.Harbour.2015.720p.BluRay (true)"));
        // Localised names are still off here, so the subtitle takes the video's name with no
        // language code.
        assertEquals(srt("The harbour lights went out at nine."), read("Silent.Harbour.2015.720p.BluRay.srt"));

        // Replace: another subtitle written over that one, and the video still holds one
        List<String> videos = ProviderScreens.rows(local(activity).getListAdapter());
        // Adapter items and rendered rows share their index, so the row's position finds the
        // matching VideoFile.
        VideoFile harbour = (VideoFile) local(activity).getListAdapter().getItem(videos.indexOf("Silent.Harbour.2015.720p.BluRay (true)"));
        // The video is reopened through the activity rather than the list, passing true as the
        // second argument.
        activity.onSelectedVideo(harbour, true);
        idle();
        tap(results(activity).getListView(), "Silent Harbour (OpenSubtitles - 9002)");
        SambaServer.awaitTasks();
        assertEquals(srt("Nobody rang the harbour bell."), read("Silent.Harbour.2015.720p.BluRay.srt"));
        // The second download overwrote the first file, so the video still counts one subtitle.
        assertEquals(1, harbour.getNbSubtitles());

        // With localised names on, the next subtitle is written as ".fr.srt".
        AndroidManager.getInstance().getSettingsManager().saveSubtitlesLocalised(activity, true);
        tap(local(activity).getListView(), "Copper Valley");
        tap(results(activity).getListView(), "Copper Valley (BetaSeries - 5002)");
        waitFor(() -> ProviderScreens.rows(local(activity).getListAdapter()).contains("Copper Valley (true) S01E02"));
        assertEquals(srt("La mine rouvre demain."), read("Copper.Valley.S01E02.fr.srt"));

        // No video: the dialog takes the folder and the name
        drawer(activity, R.id.menu_search);
        search(activity, "Copper Valley", 1, "1", "2", "");
        tap(results(activity).getListView(), "Copper Valley (Podnapisi.net - kC1d)");
        // There is no video for a manual search, so a destination dialog opens, its name prefilled
        // from the criteria.
        AlertDialog dialog = destination(activity);
        EditText name = dialog.findViewById(R.id.dialogChooseSubtitlePathValue);
        assertEquals("Copper Valley S01E02", name.getText().toString());
        // An empty name makes the download fail, and the snackbar reports it.
        name.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.subtitle_download_failure), ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        tap(results(activity).getListView(), "Copper Valley (Podnapisi.net - kC1d)");
        dialog = destination(activity);
        ((EditText) dialog.findViewById(R.id.dialogChooseSubtitlePathValue)).setText("Valley pilot");
        // The folder spinner starts on the prepared folder.
        assertEquals(folder().getPath(), ((Spinner) dialog.findViewById(R.id.dialogChooseSubtitleFolderValue)).getSelectedItem().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new file appears in the Local tab as a subtitle with no video, and its name takes
        // the "en" code.
        waitFor(() -> ProviderScreens.rows(local(activity).getListAdapter()).contains("Valley pilot (Subtitle only)"));
        assertEquals(srt("[drilling] The mine opens again."), read("Valley pilot.en.srt"));
    }

    @Test
    public void aScreenPausedWhileItsTasksRunShowsTheirResultsWhenResumed() throws Exception {
        prepare(new Object[][]{{"Silent.Harbour.2015.720p.BluRay.mkv", 4096}}, "en");
        // A controller rather than the activity, so the screen can be paused and resumed around
        // the held tasks.
        ActivityController<MainActivity> screen = startScreen();
        MainActivity activity = screen.get();
        // The background work waits here, so that it runs while the screen is paused
        List<Runnable> held = new ArrayList<>();
        // Tasks are added to the list instead of executed, so they run only when the test chooses.
        ShadowPausedAsyncTask.overrideExecutor(held::add);

        // Loading the video, then its search
        tap(local(activity).getListView(), "Silent.Harbour");
        // The first held task, which loads the video, runs while the screen is paused, and the
        // search it starts is held in turn.
        runPaused(screen, held);
        runHeld(held);
        runPaused(screen, held);
        // A null executor restores normal execution for whatever the test runs next.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(Arrays.asList("OPENSUBTITLES", "9002", "9001", "PODNAPISI", "kH7a", "BETASERIES", "null"), rows(results(activity)));

        // The download
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tap(results(activity).getListView(), "Silent Harbour (OpenSubtitles - 9001)");
        runPaused(screen, held);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The success snackbar shows even though the download ended while the screen was paused.
        assertEquals(activity.getString(R.string.subtitle_download_success), ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(srt("The harbour lights went out at nine."), read("Silent.Harbour.2015.720p.BluRay.srt"));
    }

    /**
     * Returns the destination dialog, found by the tag its fragment was shown under.
     */
    private static AlertDialog destination(MainActivity activity) {
        return (AlertDialog) ((ChooseSubtitleDestinationDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("chooseSubtitleDestinationDialog")).getDialog();
    }

    /**
     * Fills the manual search form and presses its search icon. Empty strings leave fields blank,
     * which the validation tests rely on.
     */
    private static void search(MainActivity activity, String name, int type, String season, String episode, String year) {
        // The form shows once the panel's loading task has reported
        waitFor(() -> activity.findViewById(R.id.subtitleSearchCriteriaNameValue) != null);
        ((EditText) activity.findViewById(R.id.subtitleSearchCriteriaNameValue)).setText(name);
        ((Spinner) activity.findViewById(R.id.subtitleSearchCriteriaTypeValue)).setSelection(type);
        // Spinner selection is reported through the main looper, so the type is allowed to take
        // effect before the season and episode fields are filled.
        idle();
        ((EditText) activity.findViewById(R.id.subtitleSearchCriteriaSeasonValue)).setText(season);
        ((EditText) activity.findViewById(R.id.subtitleSearchCriteriaEpisodeValue)).setText(episode);
        ((EditText) activity.findViewById(R.id.subtitleSearchCriteriaYearValue)).setText(year);
        activity.findViewById(R.id.subtitleSearchCriteriaSearchIcon).performClick();
        // Idling lets the form's validation or its search start before the caller reads errors or
        // results.
        idle();
    }

    private static SubtitleListFragment results(MainActivity activity) {
        SubtitleListFragment list = (SubtitleListFragment) activity.getSupportFragmentManager().findFragmentByTag("subtitlesFragment");
        // Child 0 of the flipper is read as the results list. Waiting for a non-empty adapter
        // keeps rows() from reading a list still loading.
        waitFor(() -> ((ViewFlipper) activity.findViewById(R.id.viewFlipperSubtitlesView)).getDisplayedChild() == 0
                && list.getListAdapter().getCount() > 0);
        return list;
    }

    private static List<String> rows(SubtitleListFragment list) {
        return ProviderScreens.rows(list.getListAdapter());
    }
}
