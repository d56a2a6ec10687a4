package com.pelterio.android.subtitles.fragment.preferences;

import static com.pelterio.android.subtitles.ProviderScreens.idle;

import android.app.AlertDialog;
import android.app.Fragment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.navigation.NavigationView;
import com.pelterio.android.subtitles.ProviderScreens;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.activity.preferences.PreferencesActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Test support: starts PreferencesActivity and taps the header (from preferences_header.xml)
 * whose fragment is the given class, as a user does.
 */
final class PreferencesScreen {

    final ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
    final PreferencesActivity activity = controller.get();

    @SuppressWarnings("unchecked")
    <F extends Fragment> F open(Class<F> fragmentClass) {
        ListView headers = activity.getListView();
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getAdapter().getItem(i);
            if (fragmentClass.getName().equals(header.fragment)) {
                headers.performItemClick(null, i, i);
                idle();
                return (F) activity.getFragmentManager().getFragments().get(0);
            }
        }
        throw new AssertionError("No header for " + fragmentClass.getName());
    }

    /** Back to the header list (one pane: the open screen is only hidden), then the same header again. */
    <F extends Fragment> F reopen(Class<F> fragmentClass) {
        activity.onBackPressed();
        idle();
        return open(fragmentClass);
    }

    /** Taps the preference with this key in the open preference fragment's list. */
    void tap(String key) {
        ListView list = activity.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No preference " + key);
    }

    /** Picks an entry in the list dialog that a tapped ListPreference shows. */
    static void choose(String entry) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = dialog.getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entry.equals(entries.getAdapter().getItem(i).toString())) entries.performItemClick(null, i, i);
        }
        idle();
    }

    /** The text of the snackbar shown in the screen, or null. */
    String snackbar() {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /**
     * Has the drawer's Refresh scan the saved local folders (the list cache outlives earlier
     * activities) and returns the Local tab's row of this video.
     */
    static View localTabRow(MainActivity main, String video) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        ListFragment local = (ListFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0");
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < local.getListAdapter().getCount() && row[0] == null; i++) {
                View view = local.getListAdapter().getView(i, null, local.getListView());
                TextView name = view.findViewById(R.id.localVideoItemName);
                if (name != null && video.equals(name.getText().toString())) row[0] = view;
            }
            return row[0] != null && ProviderScreens.quiet();
        });
        return row[0];
    }

    /** Lets the main looper and the app's background tasks run until the condition holds (20 s at most). */
    static void waitFor(Callable<Boolean> condition) {
        ProviderScreens.waitFor(condition, 400);
    }
}
