/*
 * Tests the network folders settings screen against a local Samba server started before each test.
 * open goes through the headers list to the screen, and start records the activity controller and
 * the network folder fragment, so later helpers always act on the latest activity. Shares are
 * seeded or read back through the settings manager. Dialogs are found by fragment tag, and
 * context-menu actions are sent to the fragment directly. Tests also recreate the activity, or
 * rebuild it from a parcelled state, in the middle of an add or an edit.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.SambaServer;
import com.pelterio.android.subtitles.activity.preferences.PreferencesActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.network.NetworkShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The network folders settings against the Samba server: add, test, edit, reorder and delete shares. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesNetworkFolderListFragmentTest {

    /**
     * A host name under the reserved .invalid domain, which never resolves, so testing a share on
     * it fails to reach the server.
     */
    private static final String UNKNOWN = "unknown-server.invalid";
    /**
     * Both fields are replaced by start, so helpers act on the most recently started activity.
     */
    private ActivityController<PreferencesActivity> controller;
    private PreferencesNetworkFolderListFragment fragment;

    @Before
    public void startSamba() throws Exception {
        SambaServer.start();
    }

    @Test
    public void addTestsTheShareThenSavesIt() throws Exception {
        open();
        fragment.getActivity().findViewById(R.id.preferencesNetworkFolderAddFab).performClick();
        // Idling lets the add dialog fragment be shown before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = dialog("dialogPickNetworkFolder");
        type(dialog, R.id.dialogPreferencesAddNetworkFolderUsernameValue, SambaServer.USER);
        type(dialog, R.id.dialogPreferencesAddNetworkFolderPasswordValue, SambaServer.PASSWORD);
        type(dialog, R.id.dialogPreferencesAddNetworkFolderServerValue, SambaServer.SERVER);
        type(dialog, R.id.dialogPreferencesAddNetworkFolderPathValue, "videos");
        confirm(dialog);
        assertEquals("The network share can be reached.", snackbar());
        // The saved form holds the user and server but no password.
        assertEquals("[smb://subtitles@127.0.0.1/videos/]", saved());

        // Leaving the app and coming back does not add it again
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[smb://subtitles@127.0.0.1/videos/]", saved());

        // A share tested while the screen turns is saved, and the progress goes
        fragment.getActivity().findViewById(R.id.preferencesNetworkFolderAddFab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = dialog("dialogPickNetworkFolder");
        type(dialog, R.id.dialogPreferencesAddNetworkFolderUsernameValue, SambaServer.USER);
        type(dialog, R.id.dialogPreferencesAddNetworkFolderPasswordValue, SambaServer.PASSWORD);
        type(dialog, R.id.dialogPreferencesAddNetworkFolderServerValue, SambaServer.SERVER);
        type(dialog, R.id.dialogPreferencesAddNetworkFolderPathValue, "videos/Series");
        // The asynchronous test task is held in this list instead of running, so the activity can
        // be recreated while it is pending.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen turns while the test is pending. start then picks up the recreated activity's
        // fragment.
        start(controller.recreate());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held task runs after recreation, with the normal executor restored first.
        held.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[smb://subtitles@127.0.0.1/videos/, smb://subtitles@127.0.0.1/videos/Series/]", saved());
        // The progress dialog fragment must be gone from the new activity.
        assertEquals(null, fragment.getFragmentManager().findFragmentByTag("progressBarDialog"));
    }

    @Test
    public void testTellsAGoodShareAWrongPasswordAndAnUnknownServerApart() throws Exception {
        // Positions 0, 1 and 2 hold a good share, one with a wrong password, and one on the
        // unknown server.
        NetworkShare unknown = SambaServer.share(SambaServer.PASSWORD);
        unknown.setServer(UNKNOWN);
        save(SambaServer.share(SambaServer.PASSWORD), SambaServer.share("wrong"), unknown);
        open();
        List<String> messages = new ArrayList<>();
        // Each share is tested in turn. The test waits for the task to finish and reads the last
        // snackbar before moving on.
        for (int position = 0; position < 3; position++) {
            menu(R.id.settings_network_folder_menu_test, position);
            SambaServer.awaitTasks();
            messages.add(snackbar());
        }
        assertEquals(Arrays.asList("The network share can be reached.",
                "Access to the share was refused: check the user name and password.", "The server cannot be reached."), messages);
    }

    @Test
    public void editReplacesTheShareEvenWhenTheAppWasRestoredMeanwhile() throws Exception {
        NetworkShare other = SambaServer.share(SambaServer.PASSWORD);
        other.setPath("videos/Series");
        save(SambaServer.share("wrong"), other);
        open();
        menu(R.id.settings_network_folder_menu_edit, 0);
        // The process dies between opening the edit dialog and confirming it, so the dialog comes
        // back from the saved state.
        restoreAfterTheProcessWasKilled();
        Dialog dialog = dialog("dialogPickNetworkFolder");
        // Only the password is retyped. The other fields are left as the restored dialog shows
        // them.
        type(dialog, R.id.dialogPreferencesAddNetworkFolderPasswordValue, SambaServer.PASSWORD);
        confirm(dialog);
        // The edited share keeps first place instead of being added again.
        assertEquals("[smb://subtitles@127.0.0.1/videos/, smb://subtitles@127.0.0.1/videos/Series/]", saved());
        assertEquals(SambaServer.PASSWORD, AndroidManager.getInstance().getSettingsManager().loadNetworkFolders(fragment.getActivity()).get(0).getPassword());
    }

    @Test
    public void reorderAndDeleteAreSavedWhenLeaving() throws Exception {
        // A password containing '#' must survive saving and loading.
        NetworkShare series = SambaServer.share("se#cret");
        series.setPath("videos/Series");
        NetworkShare unknown = SambaServer.share(SambaServer.PASSWORD);
        unknown.setServer(UNKNOWN);
        save(SambaServer.share(SambaServer.PASSWORD), series, unknown);
        open();
        // Moves Series to the front. The unknown share stays at position 2, which the delete below
        // then removes.
        fragment.onDrop(1, 0);
        menu(R.id.settings_network_folder_menu_delete, 2);
        confirm(dialog("alertDialog"));
        // The order and the deletion must be saved by the time the screen pauses.
        controller.pause();
        assertEquals("[smb://subtitles@127.0.0.1/videos/Series/, smb://subtitles@127.0.0.1/videos/]", saved());
        assertEquals("se#cret", AndroidManager.getInstance().getSettingsManager().loadNetworkFolders(fragment.getActivity()).get(0).getPassword());
    }

    /** Settings, then the "Network folders" header, as the user taps it. */
    private void open() {
        ActivityController<PreferencesActivity> headers = Robolectric.buildActivity(PreferencesActivity.class).setup();
        // Position 3 in the headers list is the Network folders header.
        shadowOf(headers.get().getListView()).performItemClick(3);
        start(headers);
    }

    private void start(ActivityController<PreferencesActivity> started) {
        controller = started;
        // Idling first lets the fragment transaction finish. If no network folder fragment is
        // found, the field keeps its previous value.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : controller.get().getFragmentManager().getFragments()) {
            if (f instanceof PreferencesNetworkFolderListFragment) {
                fragment = (PreferencesNetworkFolderListFragment) f;
            }
        }
    }

    /** The system saves the screen's state, the process dies, and the screen comes back from the parcelled state. */
    private void restoreAfterTheProcessWasKilled() {
        Bundle state = new Bundle();
        // The state is saved as the system would save it, before the activity is torn down.
        controller.pause().saveInstanceState(state).stop().destroy();
        // The round trip through a parcel requires every saved value to be parcelable, as in a
        // real process death. Reading back uses the test's class loader so the app's classes can
        // be found.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        start(Robolectric.buildActivity(PreferencesActivity.class).setup(restored));
    }

    private void menu(int item, int position) {
        // The menu info carries no view. Position and id are both the row position.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        // The menu item returns this info, just as a real context menu item would for the
        // long-pressed row.
        fragment.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog dialog(String tag) {
        // If no dialog fragment has this tag, the cast succeeds on null and the call then throws.
        return ((DialogFragment) fragment.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static void confirm(Dialog dialog) throws InterruptedException {
        // The positive button. The test then waits for the Samba tasks it started.
        dialog.findViewById(android.R.id.button1).performClick();
        SambaServer.awaitTasks();
    }

    private static void save(NetworkShare... shares) {
        AndroidManager.getInstance().getSettingsManager().saveNetworkFolders(RuntimeEnvironment.getApplication(), Arrays.asList(shares));
    }

    private String saved() {
        return AndroidManager.getInstance().getSettingsManager().loadNetworkFolders(fragment.getActivity()).toString();
    }

    /** The text of the snackbar shown last. */
    private String snackbar() {
        List<TextView> texts = new ArrayList<>();
        find(controller.get().getWindow().getDecorView(), texts);
        // The last snackbar text found in the walk is returned, or null when none is shown.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1).getText().toString();
    }

    /**
     * A depth-first walk that collects every snackbar text view under the given view.
     */
    private static void find(View view, List<TextView> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
