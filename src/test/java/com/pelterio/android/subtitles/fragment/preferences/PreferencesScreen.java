package com.pelterio.android.subtitles.fragment.preferences;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterio.android.subtitles.activity.preferences.PreferencesActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

    /** The text of the snackbar shown in the screen, or null. */
    String snackbar() {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
