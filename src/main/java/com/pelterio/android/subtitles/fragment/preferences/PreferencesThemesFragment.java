/*
 * Preference screen for the theme settings: on creation it inflates its entries from the theme XML
 * resource, then writes a debug line through the shared AndroidManager singleton.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;

public class PreferencesThemesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences_theme);

        AndroidManager.getInstance().getLogger().debug("Displaying settings fragment for themes");
    }
}
