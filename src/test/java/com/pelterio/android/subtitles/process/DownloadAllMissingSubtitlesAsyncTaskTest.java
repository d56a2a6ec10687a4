/*
 * Runs the drawer's download-all action on a prepared folder of videos against stub providers and
 * checks which subtitle files appear. The first pass runs normally and checks the progress dialog,
 * the Local tab rows and the files written. The second pass turns on downloading of non-matching
 * subtitles and holds the task's background work while the screen is paused, so the result must
 * still arrive after resume. SambaServer.awaitTasks runs after each test.
 */
package com.pelterio.android.subtitles.process;

import static com.pelterio.android.subtitles.ProviderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.SambaServer;
import com.pelterio.android.subtitles.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadAllMissingSubtitlesAsyncTaskTest {

    /** The app's background tasks end within the test, not in the next one's application. */
    @After
    public void awaitTasks() throws InterruptedException {
        SambaServer.awaitTasks();
    }

    @Test
    public void theDrawerDownloadsTheBestRankedSubtitleForEachVideoWithoutOne() throws Exception {
        // Copper.Valley.S01E01 already has an .srt beside it, and that file must be left
        // unchanged.
        prepare(new Object[][]{{"Silent.Harbour.2015.720p.BluRay.mkv", 4096}, {"Copper.Valley.S01E02.mkv", 100},
            {"Paper Moons.mkv", 200}, {"Copper.Valley.S01E01.mkv", 300}, {"Copper.Valley.S01E01.srt", 5}}, "en");
        ActivityController<MainActivity> screen = startScreen();
        MainActivity activity = screen.get();

        // The drawer's item: the progress dialog shows while the task works
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_download));
        // Runs the pending fragment transaction at once, so the tag lookup can find the dialog.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("progressBarDialog"));
        // The flag in a row turns true once its video has a subtitle, as the Paper Moons row shows
        // after the second pass.
        waitFor(() -> rows(local(activity).getListAdapter()).contains("Silent.Harbour.2015.720p.BluRay (true)"));
        assertEquals(Arrays.asList("Copper Valley (true) S01E01", "Copper Valley (true) S01E02", "Paper Moons (false)",
                "Silent.Harbour.2015.720p.BluRay (true)"), rows(local(activity).getListAdapter()));
        // The hash match above the release matches; then HD above hearing impaired
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progressBarDialog"));
        assertEquals(srt("The harbour lights went out at nine."), read("Silent.Harbour.2015.720p.BluRay.srt"));
        assertEquals(srt("The mine opens again tomorrow."), read("Copper.Valley.S01E02.srt"));
        // The existing subtitle keeps its five characters, so a video that already has a subtitle
        // is skipped.
        assertEquals(5, read("Copper.Valley.S01E01.srt").length());
        // Only matches by default: the best for Paper Moons matches nothing
        assertFalse(new File(folder(), "Paper Moons.srt").exists());

        // Once more with the screen paused while the task works
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("OpenSubtitlesAutoDownloadMatch", true).commit();
        List<Runnable> held = new ArrayList<>();
        // Background runnables go to this list instead of running, so the task cannot finish
        // before the screen is paused.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        drawer(activity, R.id.menu_download);
        runPaused(screen, held);
        // The override is cleared before the held work runs, so tasks started later are not
        // captured in the list.
        ShadowPausedAsyncTask.overrideExecutor(null);
        runHeld(held);
        waitFor(() -> rows(local(activity).getListAdapter()).contains("Paper Moons (true)"));
        assertEquals(srt("Paper moons never fall."), read("Paper Moons.srt"));
    }

}
