/*
 * Robolectric tests that start MainActivity and check what it shows: the toolbar title, two tabs
 * with their list fragments, which drawer items are visible on each page, the settings screen
 * opened from the drawer with a refresh on return, and the two-pane layout on large screens.
 * Before each test, setUp grants storage permissions and saves one temporary folder as the only
 * local folder. start() builds the activity and drains the main looper. await() polls for results
 * that background scans post back. After each test, awaitTasks blocks on SambaServer.awaitTasks.
 */
package com.pelterio.android.subtitles.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.SambaServer;
import com.pelterio.android.subtitles.activity.preferences.PreferencesActivity;
import com.pelterio.android.subtitles.fragment.EmptyFragment;
import com.pelterio.android.subtitles.fragment.LocalVideoListFragment;
import com.pelterio.android.subtitles.fragment.NetworkVideoListFragment;
import com.pelterio.android.subtitles.fragment.TabsFragment;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.SettingsManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.video.VideoFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The app's background tasks end within the test, not in the next one's application. */
    @After
    public void awaitTasks() throws InterruptedException {
        // JUnit runs @After methods after failed tests as well, so the wait also happens when an
        // assertion has thrown.
        SambaServer.awaitTasks();
    }

    /**
     * The rule makes a fresh folder before each test and deletes it afterwards; its root is the
     * only local folder saved in setUp, so files made here are the only ones the local list can
     * find.
     */
    @Rule
    public TemporaryFolder videos = new TemporaryFolder();
    /**
     * Set when JUnit creates the test instance, which it does once per test method, before setUp
     * runs.
     */
    private final SettingsManager settings = AndroidManager.getInstance().getSettingsManager();
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Granting both permissions on the shadow lets the activity's permission checks pass
        // without a prompt.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One local folder of our own, so the start does not search the whole disk
        settings.saveLocalFolders(application, Collections.singletonList(new AndroidFile(application, videos.getRoot().getPath())));
    }

    /**
     * setup() drives the activity through create, start, resume and visible; idling the main
     * looper then runs work posted during startup, so the pager's fragments can be looked up right
     * after.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Idles the main looper until the condition holds, 20 s at most. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Deadline of 20000 ms; the condition is tested first, so the loop returns at once if it
        // already holds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // The sleep gives background threads time to work; idling then delivers whatever they
            // posted to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Re-evaluated so that a timeout fails the test instead of returning quietly.
        assertTrue(condition.call());
    }

    private static LocalVideoListFragment localList(MainActivity activity) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>";
        // position 0 is the local tab, so the cast relies on that page order.
        return (LocalVideoListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0");
    }

    @Test
    public void startShowsToolbarTabsAndDrawer() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.mainToolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());

        TabLayout tabs = activity.findViewById(R.id.mainTabLayout);
        // Tab 0 is the local list and tab 1 is the network list, matching the fragment tags
        // checked below.
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.video_list_pager_title_local), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.video_list_pager_title_network), tabs.getTabAt(1).getText().toString());
        assertTrue(localList(activity) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":1") instanceof NetworkVideoListFragment);

        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Of the six drawer items, four are visible at start, and sort subtitles and download are
        // hidden.
        assertEquals(6, drawer.size());
        assertTrue(drawer.findItem(R.id.menu_search).isVisible() && drawer.findItem(R.id.menu_refresh).isVisible()
                && drawer.findItem(R.id.menu_sort_videos).isVisible() && drawer.findItem(R.id.menu_settings).isVisible());
        assertFalse(drawer.findItem(R.id.menu_sort_subtitles).isVisible() || drawer.findItem(R.id.menu_download).isVisible());
    }

    @Test
    public void swipingSavesThePageAndRefreshesTheDrawer() throws Exception {
        // A video with no subtitle file beside it, so once scanned the local list has a video with
        // missing subtitles.
        new File(videos.getRoot(), "Movie.2010.mkv").createNewFile();
        // Saved before start, so the activity opens on the network tab, as the next assertion
        // checks.
        settings.saveCurrentPagePosition(application, 1);
        final MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.mainViewPager);
        assertEquals(1, pager.getCurrentItem());

        // Refresh from the drawer, so the local list reads our folder
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // performIdentifierAction runs the item's action as a tap would, without opening the
        // drawer.
        drawer.performIdentifierAction(R.id.menu_refresh, 0);
        await(() -> localList(activity).hasVideoWithMissingSubtitles());
        // Even with a video missing subtitles, download stays hidden while the network page is
        // current.
        assertFalse(drawer.findItem(R.id.menu_download).isVisible());

        // Download of missing subtitles is offered on the local page only
        pager.setCurrentItem(0);
        // Each page change saves the position and updates the drawer; both directions are checked.
        assertEquals(0, settings.loadCurrentPagePosition(activity));
        assertTrue(drawer.findItem(R.id.menu_download).isVisible());
        pager.setCurrentItem(1);
        assertEquals(1, settings.loadCurrentPagePosition(activity));
        assertFalse(drawer.findItem(R.id.menu_download).isVisible());
    }

    @Test
    public void settingsOpenOnTheHeadersAndUpRefreshesTheLists() throws Exception {
        final MainActivity activity = start();
        final ViewFlipper flipper = activity.findViewById(R.id.localVideoFlipperView);
        // The flipper shows child 0 once the startup scan has finished; the refresh further down
        // needs that first scan done.
        await(() -> flipper.getDisplayedChild() == 0);
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // Robolectric records startActivityForResult instead of starting the activity, so the
        // intent and request are read back here.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreferencesActivity.class.getName(), opened.intent.getComponent().getClassName());

        // The preferences screen is built by hand from the recorded intent, because Robolectric
        // does not start it.
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, opened.intent).setup().get();
        assertEquals(9, preferences.getListView().getAdapter().getCount());
        assertTrue((preferences.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // android.R.id.home is the Up button's item id; selecting it has to finish the screen.
        preferences.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(preferences.isFinishing());

        // A video added meanwhile shows once the main screen is back
        new File(videos.getRoot(), "Later.mkv").createNewFile();
        // Delivers the cancelled result to MainActivity for the recorded request; the list must
        // refresh on that return, so the file created just before shows up.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        await(() -> {
            ListAdapter list = localList(activity).getListAdapter();
            for (int i = 0; i < list.getCount(); i++) {
                // The match is on "Later" without ".mkv", the name as VideoFile.getName returns
                // it.
                if (list.getItem(i) instanceof VideoFile && "Later".equals(((VideoFile) list.getItem(i)).getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * The "large" qualifier makes Robolectric pick large-screen resources, whose layout holds both
     * mainFrameLayout and mainAdditionalLayout.
     */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenStartsInTwoPanes() {
        MainActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof TabsFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainAdditionalLayout) instanceof EmptyFragment);
    }
}
