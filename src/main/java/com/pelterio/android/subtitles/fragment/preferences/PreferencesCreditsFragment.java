/*
 * Shows the credits preference screen from an XML resource, with the app version as the summary of
 * one entry. Tapping an entry whose key matches one of the credit keys opens the matching web page
 * through the shared manager's openURL; some pages come from subtitle origin values and others are
 * fixed strings. Every tap is still passed on to the default preference handling.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.SettingsManager;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;

public class PreferencesCreditsFragment
        extends PreferenceFragment
{

    /**
     * Singleton fetched in onCreate and used by onResume and click handling, so it is set before
     * either runs.
     */
    private AndroidManager manager;

    @Override
    public void onCreate(
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_credits);
        manager = AndroidManager.getInstance();
        manager.getLogger().debug("Displaying settings fragment for credits");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set in onResume, not onCreate, so the summary is refreshed each time the screen comes
        // back into view.
        findPreference("AboutApplicationVersion").setSummary(manager.getApplicationVersion(getActivity()));
    }

    @Override
    public boolean onPreferenceTreeClick(
            PreferenceScreen preferenceScreen,
            Preference preference)
    {
        // Preferences without a key are skipped, so equals is never called on null; a key matching
        // none of the branches opens nothing.
        if (preference.getKey() != null)
        {
            // OpenSubtitles
            if (preference.getKey().equals("OpenSubtitlesThanks"))
            {
                manager.openURL(getActivity(), SubtitleFileOrigin.OPENSUBTITLES.getUrl());
            }
            // Podnapisi
            else if (preference.getKey().equals("PodnapisiThanks"))
            {
                manager.openURL(getActivity(), SubtitleFileOrigin.PODNAPISI.getUrl());
            }
            // Beta Series
            else if (preference.getKey().equals("BetaSeriesThanks"))
            {
                manager.openURL(getActivity(), SubtitleFileOrigin.BETASERIES.getUrl());
            }
            // TheMovieDB API
            else if (preference.getKey().equals("ImdbAPIThanks"))
            {
                manager.openURL(getActivity(), "https://www.themoviedb.org/");
            }
            // TheTVDB API
            else if (preference.getKey().equals("TVDBAPIThanks"))
            {
                manager.openURL(getActivity(), "http://thetvdb.com/");
            }
            // Flag icons
            else if (preference.getKey().equals(SettingsManager.SETTINGS_KEY_THANKS_ICONS))
            {
                manager.openURL(getActivity(), "https://www.gosquared.com/resources/flag-icons");
            }
            // aXMLRPC
            else if (preference.getKey().equals(SettingsManager.SETTINGS_KEY_THANKS_AXMLRPC))
            {
                manager.openURL(getActivity(), "https://github.com/timroes/aXMLRPC");
            }
            // JCIFS
            else if (preference.getKey().equals(SettingsManager.SETTINGS_KEY_THANKS_JCIFS))
            {
                manager.openURL(getActivity(), "http://jcifs.samba.org/");
            }
        }
        // Runs for every tap, matched or not, so any default behaviour of the preference still
        // happens after the page is opened.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

}
