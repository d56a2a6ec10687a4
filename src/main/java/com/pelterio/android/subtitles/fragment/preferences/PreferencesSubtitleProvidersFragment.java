package com.pelterio.android.subtitles.fragment.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.process.BetaSeriesTestAccountAsyncTask;
import com.pelterio.android.subtitles.process.OpenSubtitlesTestAccountAsyncTask;

/**
 * The Subtitle Providers Preferences Fragment.
 * 
 */
public class PreferencesSubtitleProvidersFragment extends PreferenceFragment implements
                                                                        OpenSubtitlesTestAccountAsyncTask.OpenSubtitlesTestAccountListener,
                                                                        BetaSeriesTestAccountAsyncTask.BetaSeriesTestAccountListener,
                                                                        SharedPreferences.OnSharedPreferenceChangeListener {
                                                                            
    /** The open subtitles async task for clicking on test connection. */
    private OpenSubtitlesTestAccountAsyncTask openSubtitlesAsyncTask;
    
    /** The beta series async task for clicking on test connection. */
    private BetaSeriesTestAccountAsyncTask    betaSeriesTestAccountAsyncTask;
    
    /** The Android Manager. */
    private AndroidManager                    manager;
    
    /**
     * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_subtitle_providers);
        // manager is set only here; the lifecycle and click methods below rely on it.
        this.manager = AndroidManager.getInstance();
        this.manager.getLogger().debug("Displaying settings fragment for subtitles providers");
    }
    
    /**
     * @see android.preference.PreferenceFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so account tests start only while the
        // screen is visible. The listener is already active when the update methods below switch
        // the activation box off, which fires onSharedPreferenceChanged but starts no test;
        // switching it on starts an account test.
        getPreferenceManager().getSharedPreferences()
                              .registerOnSharedPreferenceChangeListener(this);
                              
        // update display
        updateOpenSubtitlesAccountDisplay();
        // The display update first switches the activation box off when credentials are missing. A
        // test that finished while paused is replayed afterwards, once.
        if (this.openSubtitlesAsyncTask != null) {
            // reset the listener
            this.openSubtitlesAsyncTask.setListener(this);
            
            // A non-null final status means the test ended while paused. Replaying it sets the
            // checkbox to the tested result.
            if (this.openSubtitlesAsyncTask.getFinalStatus() != null) {
                // the async task is already completed, display the result
                onOpenSubtitlesTestAccountCompleted(this.openSubtitlesAsyncTask.getFinalStatus());
            }
        }
        
        // update display
        updateBetaSeriesAccountDisplay();
        if (this.betaSeriesTestAccountAsyncTask != null) {
            // reset the listener
            this.betaSeriesTestAccountAsyncTask.setListener(this);
            
            if (this.betaSeriesTestAccountAsyncTask.getFinalStatus() != null) {
                // the async task is already completed, display the result
                onBetaSeriesTestAccountCompleted(this.betaSeriesTestAccountAsyncTask.getFinalStatus());
            }
        }
    }
    
    /**
     * @see android.preference.PreferenceFragment#onPause()
     */
    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences()
                              .unregisterOnSharedPreferenceChangeListener(this);
        
        // Detaching stops a test that finishes while paused from touching the preferences;
        // onResume replays its result.
        if (this.openSubtitlesAsyncTask != null) {
            // remove listener
            this.openSubtitlesAsyncTask.removeListener();
        }
        
        if (this.betaSeriesTestAccountAsyncTask != null) {
            // remove listener
            this.betaSeriesTestAccountAsyncTask.removeListener();
        }
        
        super.onPause();
    }
    
    /**
     * @see android.preference.PreferenceFragment#onPreferenceTreeClick(android.preference.PreferenceScreen,
     *      android.preference.Preference)
     */
    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
                                         final Preference preference) {
        if (preference.getKey() != null) {
            // Keys must match the preferences XML. Both entries only open the provider's sign-up
            // page through the manager.
            if (preference.getKey().equals("OpenSubtitlesCreateAccount")) {
                // open the website for account creation
                this.manager
                            .openURL(getActivity(),
                                     "https://www.opensubtitles.org/fr/newuser");
            } else if (preference.getKey().equals("BetaSeriesCreateAccount")) {
                // open the website for account creation
                this.manager
                            .openURL(getActivity(),
                                     "https://www.betaseries.com/inscription/");
            }
        }
        
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    /**
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences,
     *      java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String key) {
        // Switching activation on triggers a test, while switching it off needs no check. A login
        // or password change refreshes the summaries and retests. The refresh can itself flip the
        // activation box and re-enter this method with the activation key.
        switch (key) {
            case "OpenSubtitlesProviderActivation":
                if (sharedPreferences.getBoolean("OpenSubtitlesProviderActivation",
                                                 false)) {
                    // test account to activate checkbox
                    checkOpenSubtitlesAccount();
                }
                break;
                
            case "OpenSubtitlesProviderLogin":
                updateOpenSubtitlesAccountDisplay();
                checkOpenSubtitlesAccount();
                break;
                
            case "OpenSubtitlesProviderPassword":
                updateOpenSubtitlesAccountDisplay();
                checkOpenSubtitlesAccount();
                break;
                
            case "BetaSeriesProviderActivation":
                if (sharedPreferences.getBoolean("BetaSeriesProviderActivation",
                                                 false)) {
                    // test account to activate checkbox
                    checkBetaSeriesAccount();
                }
                break;
                
            case "BetaSeriesProviderLogin":
                updateBetaSeriesAccountDisplay();
                checkBetaSeriesAccount();
                break;
                
            case "BetaSeriesProviderPassword":
                updateBetaSeriesAccountDisplay();
                checkBetaSeriesAccount();
                break;
                
            // Any other key on this screen is only logged.
            default:
                this.manager.getLogger()
                            .debug("The subtitle providers preference key is unknown " + key);
                break;
        }
    }
    
    /**
     * @see OpenSubtitlesTestAccountAsyncTask.OpenSubtitlesTestAccountListener#onOpenSubtitlesTestAccountCompleted(Boolean)
     */
    @Override
    public void onOpenSubtitlesTestAccountCompleted(final Boolean status) {
        // Cleared so onResume never delivers the same result twice.
        this.openSubtitlesAsyncTask = null;
        final CheckBoxPreference activationCheckBox = (CheckBoxPreference) findPreference("OpenSubtitlesProviderActivation");
        // The checkbox follows the test result, so a failed test switches the provider off and
        // shows an error.
        activationCheckBox.setChecked(status);
        if (!status.booleanValue()) {
            this.manager.showAlertSnackbar(this.getView(),
                                           R.string.settings_providers_opensubtitles_account_error);
        }
    }
    
    /**
     * @see BetaSeriesTestAccountAsyncTask.BetaSeriesTestAccountListener#onBetaSeriesTestAccountCompleted(Boolean)
     */
    @Override
    public void onBetaSeriesTestAccountCompleted(final Boolean status) {
        this.betaSeriesTestAccountAsyncTask = null;
        final CheckBoxPreference activationCheckBox = (CheckBoxPreference) findPreference("BetaSeriesProviderActivation");
        // Same rule for the second provider: a failed test unchecks its activation box.
        activationCheckBox.setChecked(status);
        if (!status.booleanValue()) {
            this.manager.showAlertSnackbar(this.getView(),
                                           R.string.settings_providers_betaseries_account_error);
        }
    }
    
    /**
     * Test the Open Subtitles Account.
     */
    protected void checkOpenSubtitlesAccount() {
        // The task receives no credentials, so the stored login and password are copied into the
        // provider manager before it starts.
        this.manager
                    .getOpenSubtitleManager()
                    .setLogin(this.manager.getSettingsManager().loadOpenSubtitlesLogin(getActivity()));
        this.manager
                    .getOpenSubtitleManager()
                    .setPassword(this.manager.getSettingsManager()
                                                                  .loadOpenSubtitlesPassword(getActivity()));
        // Replaces any earlier task reference; only the latest test is rebound and replayed in
        // onResume.
        this.openSubtitlesAsyncTask = new OpenSubtitlesTestAccountAsyncTask(this);
        this.openSubtitlesAsyncTask.execute();
    }
    
    /**
     * Test the Beta Series Account.
     */
    protected void checkBetaSeriesAccount() {
        // Same sequence as checkOpenSubtitlesAccount: credentials are copied to the manager before
        // the task starts.
        this.manager
                    .getBetaSeriesSubtitleManager()
                    .setLogin(this.manager.getSettingsManager().loadBetaSeriesLogin(getActivity()));
        this.manager
                    .getBetaSeriesSubtitleManager()
                    .setPassword(this.manager.getSettingsManager()
                                                                 .loadBetaSeriesPassword(getActivity()));
        this.betaSeriesTestAccountAsyncTask = new BetaSeriesTestAccountAsyncTask(this);
        this.betaSeriesTestAccountAsyncTask.execute();
    }
    
    /**
     * Update the Open Subtitles Account Display.
     */
    protected void updateOpenSubtitlesAccountDisplay() {
        // Starts as true and is cleared by any missing credential. The activation box is then
        // forced off when the login or password is null or empty, and left as it is when both
        // are set.
        Boolean credentialsSet = true;
        
        // set summary for login
        final Preference loginPreference = findPreference("OpenSubtitlesProviderLogin");
        final String definedStorageLogin = this.manager.getSettingsManager()
                                                                        .loadOpenSubtitlesLogin(getActivity());
        if ((definedStorageLogin == null) || (definedStorageLogin.length() == 0)) {
            loginPreference.setSummary(R.string.settings_providers_opensubtitles_login_summary);
            credentialsSet = false;
        } else {
            // The login is shown as the summary. The password never is; only its set or unset
            // state is shown.
            loginPreference.setSummary(definedStorageLogin);
        }
        
        // set summary for password
        final Preference passwordPreference = findPreference("OpenSubtitlesProviderPassword");
        final String definedStoragePassword = this.manager.getSettingsManager()
                                                      .loadOpenSubtitlesPassword(getActivity());
        if ((definedStoragePassword == null) || (definedStoragePassword.length() == 0)) {
            passwordPreference.setSummary(R.string.settings_providers_opensubtitles_password_summary_ko);
            credentialsSet = false;
        } else {
            passwordPreference.setSummary(R.string.settings_providers_opensubtitles_password_summary);
        }
        
        final CheckBoxPreference activationCheckBox = (CheckBoxPreference) findPreference("OpenSubtitlesProviderActivation");
        // Only missing credentials switch the box off; with both set, the user's choice stays and
        // an account test decides. Switching it off fires onSharedPreferenceChanged, which starts
        // no test.
        if (!credentialsSet) {
            activationCheckBox.setChecked(false);
        }
    }
    
    /**
     * Update the Beta Series Account Display.
     */
    protected void updateBetaSeriesAccountDisplay() {
        // Same rules as updateOpenSubtitlesAccountDisplay, applied to the second provider's keys.
        Boolean credentialsSet = true;
        
        // set summary for login
        final Preference loginPreference = findPreference("BetaSeriesProviderLogin");
        final String definedStorageLogin = this.manager.getSettingsManager()
                                                                        .loadBetaSeriesLogin(getActivity());
        if ((definedStorageLogin == null) || (definedStorageLogin.length() == 0)) {
            loginPreference.setSummary(R.string.settings_providers_betaseries_login_summary);
            credentialsSet = false;
        } else {
            loginPreference.setSummary(definedStorageLogin);
        }
        
        // set summary for password
        final Preference passwordPreference = findPreference("BetaSeriesProviderPassword");
        final String definedStoragePassword = this.manager.getSettingsManager()
                                                      .loadBetaSeriesPassword(getActivity());
        if ((definedStoragePassword == null) || (definedStoragePassword.length() == 0)) {
            passwordPreference.setSummary(R.string.settings_providers_betaseries_password_summary_ko);
            credentialsSet = false;
        } else {
            passwordPreference.setSummary(R.string.settings_providers_betaseries_password_summary);
        }
        
        final CheckBoxPreference activationCheckBox = (CheckBoxPreference) findPreference("BetaSeriesProviderActivation");
        if (!credentialsSet) {
            activationCheckBox.setChecked(false);
        }
    }
}
