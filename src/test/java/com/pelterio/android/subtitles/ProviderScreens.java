package com.pelterio.android.subtitles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.material.navigation.NavigationView;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.fragment.LocalVideoListFragment;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.items.SubtitleLanguageItem;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.SubtitleCatalogue;
import stubs.SubtitleStubs;

/**
 * What the subtitle job tests share: the replacement servers started, storage granted, a local
 * folder of videos in the app's storage, the three providers on with their accounts, MainActivity
 * started with its Local tab scanned, drawer taps, and waiting for the app's background tasks.
 */
public final class ProviderScreens {

    private ProviderScreens() {
    }

    /** Local videos (zero bytes of the given size) and the settings; languages by internal code. */
    public static void prepare(Object[][] videos, String... languages) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        SubtitleStubs.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(folder().isDirectory() || folder().mkdirs());
        for (Object[] video : videos) {
            Files.write(new File(folder(), (String) video[0]).toPath(), new byte[(Integer) video[1]]);
        }
        AndroidManager manager = AndroidManager.getInstance();
        manager.getSettingsManager().saveLocalFolders(app, Collections.singletonList(new AndroidFile(folder())));
        List<SubtitleLanguageItem> items = new ArrayList<>();
        for (String code : languages) {
            items.add(new SubtitleLanguageItem(SubtitleLanguage.getFromInternalCode(code), true));
        }
        manager.getSettingsManager().saveManualLanguagesItems(app, items);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("OpenSubtitlesProviderActivation", true)
                .putString("OpenSubtitlesProviderLogin", SubtitleCatalogue.LOGIN)
                .putString("OpenSubtitlesProviderPassword", SubtitleCatalogue.OPENSUBTITLES_PASSWORD)
                .putBoolean("BetaSeriesProviderActivation", true)
                .putString("BetaSeriesProviderLogin", SubtitleCatalogue.LOGIN)
                .putString("BetaSeriesProviderPassword", SubtitleCatalogue.BETASERIES_PASSWORD).commit();
    }

    /** MainActivity started, and its Local tab rescanned through the drawer's Refresh. */
    public static MainActivity start() {
        return startScreen().get();
    }

    /** The same, given as its controller, for a test that pauses and resumes it. */
    public static ActivityController<MainActivity> startScreen() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        drawer(screen.get(), R.id.menu_refresh);
        waitFor(() -> ((ViewFlipper) screen.get().findViewById(R.id.localVideoFlipperView)).getDisplayedChild() == 0);
        return screen;
    }

    /** The background work held by the test's executor runs while the screen is paused, then it resumes. */
    public static void runPaused(ActivityController<MainActivity> screen, List<Runnable> held) {
        screen.pause();
        runHeld(held);
        screen.resume();
        idle();
    }

    public static void runHeld(List<Runnable> held) {
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
        idle();
    }

    public static void drawer(MainActivity activity, int itemId) {
        MenuItem item = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(itemId);
        activity.onNavigationItemSelected(item);
        idle();
    }

    public static LocalVideoListFragment local(MainActivity activity) {
        return (LocalVideoListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0");
    }

    /** Taps the row whose item's text starts with the given text. */
    public static void tap(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).startsWith(text)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run while the app's background tasks work, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle();
                if (condition.call()) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("Timed out");
    }

    /** Lets the main looper and the app's background tasks run until the condition holds, checking every 50 ms for the given rounds. */
    public static void waitFor(Callable<Boolean> condition, int rounds) {
        try {
            for (int i = 0; i < rounds; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** No background task runs and the main looper has nothing left to do. */
    public static boolean quiet() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The list's rows: subtitles by their id, other rows as their text. */
    public static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item instanceof SubtitleFile ? ((SubtitleFile) item).getId() : String.valueOf(item));
        }
        return rows;
    }

    /** The .srt text the catalogue makes of a line. */
    public static String srt(String line) {
        return "1\r\n00:00:01,000 --> 00:00:04,000\r\n" + line + "\r\n\r\n";
    }

    public static File folder() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Videos");
    }

    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(folder(), name).toPath()), "UTF-8");
    }
}
