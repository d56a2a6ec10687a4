/*
 * Tests the manual download languages screen. It reads each row's checked state from fresh adapter
 * views and toggles rows with item clicks. After each change it compares the screen with the
 * languages the settings manager loads for searches, including after reopening, pausing, and a
 * pause and resume with nothing checked.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckedTextView;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.pelterio.android.subtitles.ProviderScreens;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManualDownloadLanguagesListFragmentTest {

    /**
     * Replaced whenever the screen is opened or reopened, so row, checked and tap read the current
     * list.
     */
    private ListView list;

    private CheckedTextView row(int position) {
        // A new view is built from the adapter on each call, with no view to recycle. The checked
        // state therefore comes from the adapter's data, not from the rows already on screen.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.languageItemName);
    }

    /** The checked languages as the screen shows them. */
    private List<String> checked() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(i).isChecked()) names.add(row(i).getText().toString());
        }
        return names;
    }

    private void tap(String language) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row with a matching name gets an item click, so two rows with the same name
            // would each be toggled.
            if (row(i).getText().toString().equals(language)) list.performItemClick(null, i, i);
        }
    }

    /** The languages the searches take (SubtitleListFragment reads them through this method). */
    private static List<SubtitleLanguage> searched() {
        return AndroidManager.getInstance().getSettingsManager().loadManualLanguages(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theCheckedLanguagesAreSavedAsTheyChangeAndSearched() {
        PreferencesScreen screen = new PreferencesScreen();
        list = screen.open(PreferencesManualDownloadLanguagesListFragment.class).getListView();
        // There are twelve rows, and only English is checked by default.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(List.of("English"), checked());

        tap("English");
        tap("French");
        tap("Japanese");
        assertEquals(List.of("French", "Japanese"), checked());
        // Checking Japanese adds two search languages, JAPANESE and JAPANESE2, after French.
        assertEquals(List.of(SubtitleLanguage.FRENCH, SubtitleLanguage.JAPANESE, SubtitleLanguage.JAPANESE2), searched());

        // Back to the headers and the same screen again: the change is shown, and stays saved
        tap("Japanese");
        list = screen.reopen(PreferencesManualDownloadLanguagesListFragment.class).getListView();
        assertEquals(List.of("French"), checked());
        // After the pause, the saved languages must still match what the reopened screen shows.
        screen.controller.pause();
        assertEquals(List.of(SubtitleLanguage.FRENCH), searched());

        // Paused but still shown, as in split screen: a tap on the list once it is drawn again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A tap at (10, 10) after the list is drawn again, with no assertion: the test passes only
        // if handling the tap while paused throws nothing.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void noLanguageCheckedFallsBackToEnglish() {
        PreferencesScreen screen = new PreferencesScreen();
        list = screen.open(PreferencesManualDownloadLanguagesListFragment.class).getListView();
        // Unchecking English leaves nothing checked on screen.
        tap("English");
        assertEquals(List.of(), checked());
        screen.controller.pause().resume();
        ProviderScreens.idle();
        // After the pause and resume, the list is taken from the first fragment's view again.
        list = screen.activity.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        assertEquals(List.of("English"), checked());
        // An empty selection is saved or loaded as English alone.
        assertEquals(List.of(SubtitleLanguage.ENGLISH), searched());
    }
}
