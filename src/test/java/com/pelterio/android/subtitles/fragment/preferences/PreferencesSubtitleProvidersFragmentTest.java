package com.pelterio.android.subtitles.fragment.preferences;

import static com.pelterio.android.subtitles.ProviderScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.activity.preferences.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.SubtitleCatalogue;
import stubs.SubtitleStubs;

@RunWith(RobolectricTestRunner.class)
public class PreferencesSubtitleProvidersFragmentTest {

    @Test
    public void changingAnAccountTestsItOnItsProviderAndTheAppLogsOutWhenItCloses() throws Exception {
        prepare(new Object[0][], "en");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferencesSubtitleProvidersFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        PreferencesSubtitleProvidersFragment fragment = (PreferencesSubtitleProvidersFragment) activity.getFragmentManager().getFragments().get(0);

        Object[][] accounts = {{"OpenSubtitles", SubtitleCatalogue.OPENSUBTITLES_PASSWORD, R.string.settings_providers_opensubtitles_account_error,
            (Callable<Integer>) SubtitleStubs.openSubtitles::openSessions},
            {"BetaSeries", SubtitleCatalogue.BETASERIES_PASSWORD, R.string.settings_providers_betaseries_account_error,
            (Callable<Integer>) SubtitleStubs.betaSeries::openSessions}};
        for (Object[] account : accounts) {
            CheckBoxPreference activation = (CheckBoxPreference) fragment.findPreference(account[0] + "ProviderActivation");
            EditTextPreference password = (EditTextPreference) fragment.findPreference(account[0] + "ProviderPassword");
            Callable<Integer> sessions = (Callable<Integer>) account[3];
            password.setText("wrong");
            waitFor(() -> !activation.isChecked());
            assertEquals(activity.getString((Integer) account[2]), ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
            int before = sessions.call();
            password.setText((String) account[1]);
            waitFor(() -> sessions.call() > before);
            waitFor(activation::isChecked);
        }

        int sessions = SubtitleStubs.openSubtitles.openSessions();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        waitFor(() -> SubtitleStubs.openSubtitles.openSessions() == sessions - 1);
    }
}
