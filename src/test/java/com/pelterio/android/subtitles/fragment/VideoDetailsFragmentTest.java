/*
 * Tests the video details screen for videos on the Local tab, with DetailsStubs started before the
 * activity. Setup creates empty files in a folder of the app's external files directory, saves
 * that folder as the only local folder, builds MainActivity and triggers the drawer's Refresh.
 * showDetails polls the Local page until a VideoFile of the given name appears, then calls
 * onVideoDetails and, when asked, runs the held tasks while the screen is paused. It then polls
 * until the details flipper shows child 0 with a picture for a found video, or child 1 when
 * nothing is found. Each test then reads the details' text views.
 */
package com.pelterio.android.subtitles.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.ListFragment;

import com.google.android.material.navigation.NavigationView;
import org.robolectric.RuntimeEnvironment;

import com.pelterio.android.subtitles.ProviderScreens;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.SambaServer;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.video.VideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.DetailsStubs;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsFragmentTest {
    /**
     * Kept as the controller so a test can pause and resume the screen.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity activity;

    /** The app's background tasks end within the test, not in the next one's application. */
    @After
    public void awaitTasks() throws InterruptedException {
        SambaServer.awaitTasks();
    }

    @Before
    public void startWithLocalVideos() throws Exception {
        DetailsStubs.start();
        Application application = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the activity starts, so reading the local
        // folder is allowed.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(application.getExternalFilesDir(null), "Videos");
        folder.mkdirs();
        for (String name : new String[]{"The.Matrix.1999.1080p.BluRay.x264.mkv", "Nightfall.Protocol.mkv", "The.Office.S02E03.720p.mkv",
                "Breaking.Bad.S01E01.mkv", "Unknown.Film.2001.mkv", "Office.S01E01.mkv"}) {
            // The files are empty; only their names drive the lookups.
            new File(folder, name).createNewFile();
        }
        AndroidManager.getInstance().getSettingsManager().saveLocalFolders(application, Collections.singletonList(new AndroidFile(folder)));
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        // The list cache outlives an activity: the drawer's Refresh reads this test's folder
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
    }

    @Test
    public void movieDetailsComeFromTheMovieDatabaseWithThePoster() throws Exception {
        showDetails("The.Matrix.1999.1080p.BluRay.x264", true);
        assertEquals("The.Matrix.1999.1080p.BluRay.x264", text(R.id.videoDetailsTitleTextView));
        assertEquals(activity.getString(R.string.video_details_year, "1999"), text(R.id.videoDetailsYearTextView));
        assertTrue(text(R.id.videoDetailsDirectorTextView).contains("Lana Wachowski, Lilly Wachowski"));
        assertTrue(text(R.id.videoDetailsActorTextView).contains("Keanu Reeves"));
        // The revenue is checked with its thousands separators.
        assertTrue(text(R.id.videoDetailsRevenueTextView).contains("463,517,383"));

        // A movie with no release date yet still gets its title
        activity.getSupportFragmentManager().popBackStackImmediate();
        showDetails("Nightfall.Protocol", true);
        assertEquals("Nightfall.Protocol", text(R.id.videoDetailsTitleTextView));
        // Without a year, the unknown text is put into the same year string.
        assertEquals(activity.getString(R.string.video_details_year, activity.getString(R.string.video_details_unknown)),
                text(R.id.videoDetailsYearTextView));
        assertTrue(text(R.id.videoDetailsDirectorTextView).contains("Ana Lopes"));
    }

    @Test
    public void episodeDetailsComeFromTvdbWithTheBanner() throws Exception {
        showDetails("The Office", true);
        // An episode's title is built from the series name, season and episode.
        assertEquals("The Office - Season 2, episode 3", text(R.id.videoDetailsTitleTextView));
        assertTrue(text(R.id.videoDetailsDateTextView).contains("2005-03-24"));
        assertTrue(text(R.id.videoDetailsPlotTextView).contains("mockumentary"));

        activity.getSupportFragmentManager().popBackStackImmediate();
        showDetails("Breaking Bad", true);
        assertTrue(text(R.id.videoDetailsDateTextView).contains("2008-01-20"));
    }

    @Test
    public void detailsFoundWhileTheScreenIsPausedShowWhenItResumes() throws Exception {
        showDetails("The Office", true, true);
        assertEquals("The Office - Season 2, episode 3", text(R.id.videoDetailsTitleTextView));
    }

    @Test
    public void anUnknownTitleShowsTheInformationView() throws Exception {
        // Both names end on the information view; the back stack is popped after each one.
        for (String name : new String[]{"Unknown.Film.2001", "Office"}) {
            showDetails(name, false);
            assertEquals(activity.getString(R.string.video_details_no_information), text(R.id.videoDetailsInformationTextView));
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /** Opens the details of a video of the Local tab and waits for them, and for the picture when found. */
    private void showDetails(String name, boolean found) throws InterruptedException {
        showDetails(name, found, false);
    }

    /** The same, with the screen paused while the details are searched for when asked. */
    private void showDetails(String name, boolean found, boolean paused) throws InterruptedException {
        VideoFile video = null;
        // Polls every 50 ms for up to 20 seconds, idling the main looper each time, until the
        // video shows up in the adapter.
        for (long end = System.currentTimeMillis() + 20000; video == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0");
            // The page or its view may not exist yet, and a null adapter skips the inner loop for
            // that pass.
            ListAdapter adapter = list == null || list.getView() == null ? null : list.getListAdapter();
            for (int idx = 0; adapter != null && idx < adapter.getCount(); idx++) {
                // Only VideoFile items with an equal name are taken, and a later match replaces an
                // earlier one.
                if (adapter.getItem(idx) instanceof VideoFile && name.equals(((VideoFile) adapter.getItem(idx)).getName())) {
                    video = (VideoFile) adapter.getItem(idx);
                }
            }
        }
        // A video never found within the deadline fails here with its name.
        assertNotNull(name + " is not in the Local tab", video);
        List<Runnable> held = new ArrayList<>();
        if (paused) {
            ShadowPausedAsyncTask.overrideExecutor(held::add);
        }
        activity.onVideoDetails(video);
        // Idling lets the details screen start its search, which is held when paused was asked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        if (paused) {
            // The held tasks run while paused, so their results come in before resume. The
            // executor is restored before resuming.
            screen.pause();
            ProviderScreens.runHeld(held);
            ShadowPausedAsyncTask.overrideExecutor(null);
            screen.resume();
        }
        // 0 is the details view and 1 the information view.
        int expected = found ? 0 : 1;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !shown(expected, found); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, ((ViewFlipper) activity.findViewById(R.id.ViewFlipperDetailsView)).getDisplayedChild());
        // The picture is required only for a found video.
        assertTrue(!found || ((ImageView) activity.findViewById(R.id.videoDetailsImageView)).getDrawable() != null);
    }

    private boolean shown(int child, boolean withPicture) {
        ViewFlipper flipper = activity.findViewById(R.id.ViewFlipperDetailsView);
        ImageView image = activity.findViewById(R.id.videoDetailsImageView);
        // The flipper is null until the details view exists. Without a picture wanted, the image
        // is not read.
        return flipper != null && flipper.getDisplayedChild() == child && (!withPicture || image.getDrawable() != null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
