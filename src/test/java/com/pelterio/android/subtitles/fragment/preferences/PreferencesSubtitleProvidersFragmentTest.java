/*
 * Tests the subtitle-provider settings against stub provider servers from SubtitleStubs and
 * SubtitleCatalogue: account login and password preferences, activation check boxes and
 * account-creation links. The first test starts the settings activity directly on the providers
 * fragment through intent extras, sets passwords in code and waits on the stubs' session counts.
 * The others open the fragment from the header list through PreferencesScreen and type values
 * through the preferences' dialogs. searched reads back the activated origins that a search would
 * use, and most assertions compare that list.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import static com.pelterio.android.subtitles.ProviderScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.pelterio.android.dialog.preferences.RenameDialogFragment;
import com.pelterio.android.subtitles.ProviderScreens;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.activity.preferences.PreferencesActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.SubtitleCatalogue;
import stubs.SubtitleStubs;

@RunWith(RobolectricTestRunner.class)
public class PreferencesSubtitleProvidersFragmentTest {

    @Test
    public void changingAnAccountTestsItOnItsProviderAndTheAppLogsOutWhenItCloses() throws Exception {
        prepare(new Object[0][], "en");
        // EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS makes PreferenceActivity show only
        // that fragment, with no header list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferencesSubtitleProvidersFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        // With no header list, the requested fragment is the only one in the platform fragment
        // manager, so index 0 is that fragment.
        PreferencesSubtitleProvidersFragment fragment = (PreferencesSubtitleProvidersFragment) activity.getFragmentManager().getFragments().get(0);
        // Only a settings screen may be named so
        Intent other = new Intent(intent).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, RenameDialogFragment.class.getName());
        // The platform raises IllegalArgumentException when the activity does not accept the named
        // fragment class.
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(PreferencesActivity.class, other).setup());

        // Each row holds the key prefix, the stub's correct password, the message expected after a
        // failed login, and a callable that counts the stub's open sessions; because the rows are
        // Object arrays, each field is cast back when read.
        Object[][] accounts = {{"OpenSubtitles", SubtitleCatalogue.OPENSUBTITLES_PASSWORD, R.string.settings_providers_opensubtitles_account_error,
            (Callable<Integer>) SubtitleStubs.openSubtitles::openSessions},
            {"BetaSeries", SubtitleCatalogue.BETASERIES_PASSWORD, R.string.settings_providers_betaseries_account_error,
            (Callable<Integer>) SubtitleStubs.betaSeries::openSessions}};
        for (Object[] account : accounts) {
            CheckBoxPreference activation = (CheckBoxPreference) fragment.findPreference(account[0] + "ProviderActivation");
            EditTextPreference password = (EditTextPreference) fragment.findPreference(account[0] + "ProviderPassword");
            Callable<Integer> sessions = (Callable<Integer>) account[3];
            // Setting the text directly, without the dialog, still runs the preference's change
            // handling. A wrong password must leave activation unticked and show that provider's
            // account error in the snackbar.
            password.setText("wrong");
            waitFor(() -> !activation.isChecked());
            assertEquals(activity.getString((Integer) account[2]), ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
            // The count is taken before the right password is set, so the wait below passes only
            // when a new login reaches the stub.
            int before = sessions.call();
            password.setText((String) account[1]);
            waitFor(() -> sessions.call() > before);
            // Activation must turn back on by itself once the login succeeds.
            waitFor(activation::isChecked);
        }

        // Building and then destroying a main screen is expected to close exactly one
        // OpenSubtitles session, so the wait looks for this count minus one.
        int sessions = SubtitleStubs.openSubtitles.openSessions();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        waitFor(() -> SubtitleStubs.openSubtitles.openSessions() == sessions - 1);
    }

    /** Types a value into the text preference's dialog and confirms it, as the user does. */
    private static void type(PreferencesScreen screen, String key, String value) {
        // tap searches only the list of the fragment currently shown, so the key must belong to
        // that fragment.
        screen.tap(key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The providers a search asks, as SubtitleListFragment and LocalVideoListFragment read them. */
    private static List<SubtitleFileOrigin> searched() {
        // Read through the settings manager from the application context, so it reflects saved
        // preferences rather than what the screen shows.
        return AndroidManager.getInstance().getSettingsManager().loadActivatedOrigins(RuntimeEnvironment.getApplication());
    }

    @Test
    public void accountsWithTheirSummariesAndActivationDecideWhichProvidersAreSearched() {
        SubtitleStubs.start();
        PreferencesScreen screen = new PreferencesScreen();
        PreferencesSubtitleProvidersFragment fragment = screen.open(PreferencesSubtitleProvidersFragment.class);
        for (String provider : new String[] {"OpenSubtitles", "BetaSeries"}) {
            // Both accounts start empty, so each summary shows its placeholder text, and only
            // Podnapisi is searched.
            assertEquals("No user name set", fragment.findPreference(provider + "ProviderLogin").getSummary().toString());
            assertEquals("No password set", fragment.findPreference(provider + "ProviderPassword").getSummary().toString());
        }
        assertEquals(List.of(SubtitleFileOrigin.PODNAPISI), searched());

        // No account: switching the provider on is refused
        screen.tap("OpenSubtitlesProviderActivation");
        // The tap first ticks the box. The wait lasts until the failed login has unticked it and
        // ProviderScreens.quiet holds.
        CheckBoxPreference openSubtitles = (CheckBoxPreference) fragment.findPreference("OpenSubtitlesProviderActivation");
        waitFor(() -> !openSubtitles.isChecked() && quiet());
        assertEquals("The OpenSubtitles account could not log in.", screen.snackbar());

        type(screen, "OpenSubtitlesProviderLogin", SubtitleCatalogue.LOGIN);
        type(screen, "OpenSubtitlesProviderPassword", SubtitleCatalogue.OPENSUBTITLES_PASSWORD);
        // The login summary shows the user name, while the password summary only says that a
        // password is set.
        assertEquals(SubtitleCatalogue.LOGIN, fragment.findPreference("OpenSubtitlesProviderLogin").getSummary().toString());
        assertEquals("Password set", fragment.findPreference("OpenSubtitlesProviderPassword").getSummary().toString());
        // Once both fields are filled, the login turns activation on with no tap on the box.
        waitFor(() -> openSubtitles.isChecked() && quiet());
        type(screen, "BetaSeriesProviderLogin", SubtitleCatalogue.LOGIN);
        type(screen, "BetaSeriesProviderPassword", SubtitleCatalogue.BETASERIES_PASSWORD);
        CheckBoxPreference betaSeries = (CheckBoxPreference) fragment.findPreference("BetaSeriesProviderActivation");
        waitFor(() -> betaSeries.isChecked() && quiet());
        // Tapping the ticked Podnapisi box turns it off, leaving only the two account providers.
        screen.tap("PodnapisiProviderActivation");
        assertEquals(List.of(SubtitleFileOrigin.OPENSUBTITLES, SubtitleFileOrigin.BETASERIES), searched());

        screen.tap("OpenSubtitlesProviderActivation");
        screen.tap("PodnapisiProviderActivation");
        // Each tap toggles, so OpenSubtitles goes off and Podnapisi comes back on; the list order,
        // with Podnapisi first, comes from the settings manager and not from the order of tapping.
        assertEquals(List.of(SubtitleFileOrigin.PODNAPISI, SubtitleFileOrigin.BETASERIES), searched());

        // The app left and opened again: the provider switched off with its account stays off
        screen.controller.pause().resume();
        // Waiting until quiet lets any work started by the resume finish before the origins are
        // read.
        waitFor(ProviderScreens::quiet);
        assertEquals(List.of(SubtitleFileOrigin.PODNAPISI, SubtitleFileOrigin.BETASERIES), searched());
    }

    @Test
    public void createAccountOpensTheProvidersPage() {
        PreferencesScreen screen = new PreferencesScreen();
        screen.open(PreferencesSubtitleProvidersFragment.class);
        // Each create-account preference starts an activity for the provider's page; Robolectric's
        // shadow records the intent instead of launching it, and getNextStartedActivity returns
        // it.
        screen.tap("OpenSubtitlesCreateAccount");
        assertEquals("https://www.opensubtitles.org/fr/newuser", shadowOf(screen.activity).getNextStartedActivity().getDataString());
        screen.tap("BetaSeriesCreateAccount");
        assertEquals("https://www.betaseries.com/inscription/", shadowOf(screen.activity).getNextStartedActivity().getDataString());
    }
}
