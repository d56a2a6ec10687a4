/*
 * Shows the subtitles settings screen from the preferences_subtitles XML resource, logging a debug
 * line when created.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;

/**
 * The Subtitles Preferences Fragment.
 * 
 */
public class PreferencesSubtitlesFragment extends PreferenceFragment {
    /**
     * @see PreferenceFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No clicks or changes are handled here, so the screen's behaviour comes from the XML
        // alone.
        addPreferencesFromResource(R.xml.preferences_subtitles);
        final AndroidManager manager = AndroidManager.getInstance();
        manager.getLogger().debug("Displaying settings fragment for subtitles providers");
    }
}
