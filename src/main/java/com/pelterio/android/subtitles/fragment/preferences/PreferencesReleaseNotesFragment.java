/*
 * Shows a static settings screen built from the preferences_releasenotes XML resource, logging a
 * debug line when created.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;

/**
 * The Release Notes Preferences Fragment.
 * 
 */
public class PreferencesReleaseNotesFragment extends PreferenceFragment {
    /**
     * @see PreferenceFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No clicks or preference changes are handled here, so everything shown comes from the
        // XML.
        addPreferencesFromResource(R.xml.preferences_releasenotes);
        final AndroidManager manager = AndroidManager.getInstance();
        manager.getLogger().debug("Displaying settings fragment for release notes");
    }
}
