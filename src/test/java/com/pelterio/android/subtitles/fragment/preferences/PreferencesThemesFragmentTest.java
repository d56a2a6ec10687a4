/*
 * Checks that a colour theme chosen in settings changes the primary colour of the main and
 * settings screens built afterwards. primary resolves the theme's colorPrimary attribute on a
 * given activity. The test compares that colour with the app's colour resources for each choice,
 * starting from the default blue.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.Preference;
import android.util.TypedValue;

import com.pelterio.android.subtitles.ProviderScreens;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.activity.preferences.PreferencesActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesThemesFragmentTest {

    private static int primary(Activity activity) {
        TypedValue value = new TypedValue();
        // The true flag follows attribute references until a final value is reached, whose colour
        // is held in data.
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theChosenThemeColoursTheMainAndSettingsScreensNextTimeTheyStart() throws Exception {
        // A folder saved, so the main screen's Local tab scans it rather than the whole disk
        AndroidManager.getInstance().getSettingsManager().saveLocalFolders(RuntimeEnvironment.getApplication(),
                List.of(new AndroidFile(temp.newFolder())));
        PreferencesScreen screen = new PreferencesScreen();
        PreferencesThemesFragment themes = screen.open(PreferencesThemesFragment.class);
        Preference theme = themes.findPreference("Themes");
        assertEquals("Blue", theme.getSummary().toString());
        int blue = screen.activity.getColor(R.color.colorBlue);
        // The settings screen that is already running uses the default theme.
        assertEquals(blue, primary(screen.activity));

        for (String colour : new String[] {"Red", "Green"}) {
            // Each pass picks a colour in the list dialog and then builds new activities, since
            // only screens started after the choice are checked.
            screen.tap("Themes");
            PreferencesScreen.choose(colour);
            assertEquals(colour, theme.getSummary().toString());
            int expected = screen.activity.getColor(colour.equals("Red") ? R.color.colorRed : R.color.colorGreen);
            assertEquals(expected, primary(Robolectric.buildActivity(MainActivity.class).setup().get()));
            // Waits for ProviderScreens.quiet after the main screen is built and before the
            // settings screen is built.
            PreferencesScreen.waitFor(ProviderScreens::quiet);
            assertEquals(expected, primary(Robolectric.buildActivity(PreferencesActivity.class).setup().get()));
        }
    }
}
