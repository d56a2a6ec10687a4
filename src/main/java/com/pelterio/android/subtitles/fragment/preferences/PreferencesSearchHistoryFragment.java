/*
 * Shows the search history settings screen. When the preference keyed SearchesHistoryCleanAll is
 * clicked, it asks for confirmation in an AlertDialogFragment with this fragment as listener, and
 * a positive click clears the stored searches through the searches database manager.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.pelterio.android.dialog.preferences.AlertDialogFragment;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;

/**
 * The Search History Preferences Fragment (to erase everything).
 * 
 */
public class PreferencesSearchHistoryFragment extends PreferenceFragment implements
                                                                        AlertDialogFragment.AlertDialogFragmentListener {
                                                                            
    /** The alert dialog request code for deleting elements. */
    private static final Integer ALERT_DIALOG_DELETE = 1;
    
    /** The Android Manager. */
    private AndroidManager     manager;
    
    /**
     * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_searches_history);
        // The manager is set here and later read by doAlertDialogPositiveClick, so onCreate must
        // run before any dialog result arrives.
        this.manager = AndroidManager.getInstance();
        this.manager.getLogger().debug("Displaying settings fragment for searches history");
    }
    
    /**
     * @see android.preference.PreferenceFragment#onPreferenceTreeClick(android.preference.PreferenceScreen,
     *      android.preference.Preference)
     */
    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
                                         final Preference preference) {
        // A preference with no key returns null here; checking first keeps equals from throwing.
        if (preference.getKey() != null) {
            if (preference.getKey().equals("SearchesHistoryCleanAll")) {
                // display the confirmation dialog
                final AlertDialogFragment alertDialog = AlertDialogFragment
                         .newInstance(this,
                                      PreferencesSearchHistoryFragment.ALERT_DIALOG_DELETE,
                                      R.mipmap.a_launcher_round,
                                      R.string.settings_header_search_history_clean_all_dialog_title,
                                      R.string.settings_header_search_history_clean_all_dialog_summary);
                // The dialog passes its positive click back to doAlertDialogPositiveClick with
                // request code ALERT_DIALOG_DELETE.
                alertDialog.show(getFragmentManager(), "renameDialog");
            }
        }
        
        // The super call still runs for every click, so the default handling and return value are
        // kept.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    /**
     * The alert dialog has triggered a positive button click event.
     * 
     * @param requestCode
     *            The dialog request code.
     * @param id
     *            The folder name (ignored here).
     */
    @Override
    public void doAlertDialogPositiveClick(final Integer requestCode, final Long id) {
        // delete the Search History
        if (!this.manager.getSearchesDbManager().cleanSearches(getActivity())) {
            // Any positive click routed here clears the history, because neither requestCode nor
            // id is checked. A false result from cleanSearches is only logged as a warning, and
            // the user is not told.
            this.manager.getLogger().warn("The subtitles searches history could not be erased");
        }
    }
}
