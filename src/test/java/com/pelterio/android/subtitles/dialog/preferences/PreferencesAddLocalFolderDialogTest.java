/*
 * Robolectric test of the add-local-folder dialog. It makes folders and videos on emulated
 * external storage, opens the dialog for the local folder list screen, and browses by tapping rows
 * and the Back and Root buttons. After each step it compares the dialog, flattened to one string
 * by shown(), with the expected text, then confirms the checked folders are saved. tap, check and
 * button each click, then drain the main looper, so the dialog's updates are drawn before shown()
 * reads them.
 */
package com.pelterio.android.subtitles.dialog.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.preferences.PreferencesActivity;
import com.pelterio.android.subtitles.fragment.preferences.PreferencesLocalFolderListFragment;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.SettingsManager;
import com.pelterio.android.subtitles.model.AndroidFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesAddLocalFolderDialogTest {

    /**
     * Both are set only once the dialog is shown, so shown(), tap and check work only after that
     * point.
     */
    private Dialog dialog;
    private ListView list;

    /** The folder names or paths shown, each with its counts, after the current folder's name. */
    private String shown() {
        // Starts from the current folder's name, "Storage" at the top level, and adds " [Back]" or
        // " [Root]" only for buttons that are visible.
        StringBuilder text = new StringBuilder(((TextView) dialog.findViewById(R.id.preferencesAddFolderFolderNameTextView)).getText());
        if (dialog.findViewById(R.id.preferencesAddFolderBackButton).getVisibility() == View.VISIBLE) text.append(" [Back]");
        if (dialog.findViewById(R.id.preferencesAddFolderRootButton).getVisibility() == View.VISIBLE) text.append(" [Root]");
        // Child 0 is no folder row: rows start at child 1, which is the same +1 offset that tap
        // and check use.
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CheckBox box = row.findViewById(R.id.itemPreferencesAddFolderCheckbox);
            // "[x]" is written only when the checkbox is both visible and checked.
            text.append(box.getVisibility() == View.VISIBLE && box.isChecked() ? " | [x] " : " | ");
            text.append(text(row, R.id.itemPreferencesAddFolderPathTextView));
            // Value and label pairs are added only when visible, which gives texts such as "1
            // folder 2 videos" or "No folder No video".
            for (int id : new int[] {R.id.itemPreferencesAddFolderNbFoldersValue, R.id.itemPreferencesAddFolderNbFoldersLabel,
                    R.id.itemPreferencesAddFolderNbFilesValue, R.id.itemPreferencesAddFolderNbFilesLabel}) {
                if (row.findViewById(id).getVisibility() == View.VISIBLE) text.append(" ").append(text(row, id));
            }
        }
        return text.toString();
    }

    private static String snackbar(View root) {
        View text = root.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar text view is in the hierarchy, so a missing message fails the
        // comparison instead of throwing.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private void tap(int row) {
        // View, position and id are all row + 1, because the list counts the leading child.
        list.performItemClick(list.getChildAt(row + 1), row + 1, row + 1);
        idle();
    }

    private void check(int row) {
        list.getChildAt(row + 1).findViewById(R.id.itemPreferencesAddFolderCheckbox).performClick();
        idle();
    }

    private void button(int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsesMediaFoldersWithTheirCountsAndAddsTheCheckedOnesToTheLocalFolders() throws Exception {
        // Marks storage as mounted so the dialog lists it among the roots.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // Movies gets one subfolder and two videos and Shows stays empty, so the storage itself
        // shows "2 folders No video".
        new File(storage, "Movies/Old").mkdirs();
        new File(storage, "Movies/A.mkv").createNewFile();
        new File(storage, "Movies/B.mkv").createNewFile();
        new File(storage, "Shows").mkdirs();
        SettingsManager settings = AndroidManager.getInstance().getSettingsManager();
        // Shows is already a local folder, so it appears checked before any click.
        settings.saveLocalFolders(RuntimeEnvironment.getApplication(), List.of(new AndroidFile(new File(storage, "Shows"))));

        // The local folders screen opens this dialog from its add button below Lollipop only;
        // it is shown here as that branch shows it.
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The local folder screen lives in the platform fragment manager, so it is read from
        // getFragmentManager(), not a support one.
        activity.switchToHeader(PreferencesLocalFolderListFragment.class.getName(), null);
        idle();
        PreferencesLocalFolderListFragment screen = (PreferencesLocalFolderListFragment) activity.getFragmentManager().getFragments().get(0);
        // The dialog is given the screen so that on confirm the screen's list is updated, which
        // the last assertion checks.
        PreferencesAddLocalFolderDialog.newInstance(screen)
                .show(activity.getFragmentManager(), PreferencesAddLocalFolderDialog.FRAGMENT_TAG);
        idle();
        dialog = ShadowDialog.getLatestDialog();
        list = dialog.findViewById(R.id.preferencesAddFolderList);

        String roots = shown();
        // The roots start with "/" and end with the storage directory, which is why tap(1) opens
        // the storage.
        assertTrue(roots, roots.startsWith("Storage | / ") && roots.endsWith(" | " + storage + " 2 folders No video"));
        tap(1);
        assertEquals(storage + " [Root] | Movies 1 folder 2 videos | [x] Shows No folder No video", shown());
        // Checking Movies and then tapping it must not open it; the snackbar explains why.
        check(0);
        tap(0);
        assertEquals(storage + " [Root] | [x] Movies 1 folder 2 videos | [x] Shows No folder No video", shown());
        assertEquals("A selected folder cannot be opened.", snackbar(dialog.getWindow().getDecorView()));
        // Once unchecked, Movies opens, and Back becomes visible.
        check(0);
        tap(0);
        assertEquals(storage + "/Movies [Back] [Root] | Old No folder No video", shown());
        // Old is checked inside Movies, then Back and Root return to the earlier listings
        // unchanged; Old's mark is not visible from there.
        check(0);
        button(R.id.preferencesAddFolderBackButton);
        assertEquals(storage + " [Root] | Movies 1 folder 2 videos | [x] Shows No folder No video", shown());
        button(R.id.preferencesAddFolderRootButton);
        assertEquals(roots, shown());

        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<String> names = new ArrayList<>();
        for (AndroidFile folder : settings.loadLocalFolders(activity)) names.add(folder.getName());
        // Shows stays first and Old is added after it; Movies was unchecked, so it is not added.
        assertEquals(List.of("Shows", "Old"), names);
        ListView folders = screen.getView().findViewById(android.R.id.list);
        // The screen's own list updates too; child 1 is the new folder Old.
        assertEquals("Old", text(folders.getChildAt(1), R.id.folderItemName));
    }
}
