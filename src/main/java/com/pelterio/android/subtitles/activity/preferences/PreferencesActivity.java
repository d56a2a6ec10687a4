package com.pelterio.android.subtitles.activity.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.preferences.compat.AppCompatPreferenceActivity;
import com.pelterio.android.subtitles.fragment.preferences.PreferencesSubtitlesFragment;
import com.pelterio.android.subtitles.manager.AndroidManager;

import java.util.List;

public class PreferencesActivity extends AppCompatPreferenceActivity {

    /** Unique status code for the preferences activity **/
    public static final Integer ACTIVITY_CODE = 1331;

    /** Whether the user has accessed fragment of preferences **/
    private Boolean accessedPreferenceFragment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidManager currentManager = AndroidManager.getInstance();
        currentManager.getLogger().debug("Starting the preferences activity");
        // Applies the theme preferences before creating the activity
        Integer themeCode = currentManager.getSettingsManager().loadStyleThemePreferences(this);
        // The theme must be set before super.onCreate, which builds the window and action bar;
        // setting it afterwards would not restyle views already created.
        setTheme(themeCode);
        super.onCreate(savedInstanceState);
        // Adds the up button in the action bar
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // We set the title of the activity
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_preferences_main);
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preferences_header, target);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up on the headers list closes the screen with RESULT_CANCELED; Up inside a fragment
            // only clears the flag and leaves navigation to the superclass.
            if (!this.accessedPreferenceFragment) {
                // We set the cancel result when leaving from the headers list
                setResult(RESULT_CANCELED);
                finish();
            } else {
                this.accessedPreferenceFragment = false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        // Marked before delegating so the next Up or back press is treated as leaving a fragment
        // rather than the whole screen.
        this.accessedPreferenceFragment = true;
        super.onHeaderClick(header, position);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the open fragment, so the flag is cleared before the superclass handles it.
        if (this.accessedPreferenceFragment) {
            this.accessedPreferenceFragment = false;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the settings screens that the headers open may be shown, whatever an intent names
        return fragmentName.startsWith(PreferencesSubtitlesFragment.class.getPackage().getName() + ".");
    }

}
