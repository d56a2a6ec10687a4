/*
 * Tests the local folders settings screen against real folders made in a temporary directory. Each
 * test seeds the saved folder list through the settings manager, opens the screen, and reads back
 * both the drawn rows and the saved list. The list field is set by openWith and by every reopen,
 * and rows, centre and drag read whichever list is current. The last test answers the folder
 * picker with URIs from FolderDocumentsProvider, then builds the main activity to check that its
 * local tab scans the picked tree.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.pelterio.android.subtitles.ProviderScreens;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesLocalFolderListFragmentTest {

    /**
     * Gives each test fresh folders on disk, which are deleted afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ListView list;

    /**
     * Reads the saved folders straight from settings and keeps only their names, so it shows what
     * was persisted rather than what is drawn.
     */
    private static List<String> saved() {
        List<String> names = new ArrayList<>();
        for (AndroidFile folder : AndroidManager.getInstance().getSettingsManager().loadLocalFolders(RuntimeEnvironment.getApplication())) {
            names.add(folder.getName());
        }
        return names;
    }

    /**
     * Folders are saved before the screen opens, so the fragment loads them. A folder that was
     * never created on disk can still be saved.
     */
    private PreferencesScreen openWith(File... folders) {
        List<AndroidFile> list = new ArrayList<>();
        for (File folder : folders) list.add(new AndroidFile(folder));
        AndroidManager.getInstance().getSettingsManager().saveLocalFolders(RuntimeEnvironment.getApplication(), list);
        PreferencesScreen screen = new PreferencesScreen();
        this.list = screen.open(PreferencesLocalFolderListFragment.class).getListView();
        return screen;
    }

    /** Each row's name and state: "+" writable (unlocked icon), "-" not (locked icon). */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The drawable's source resource tells the unlocked icon from the locked one.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.folderItemStatusIcon)).getDrawable()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.folderItemName)).getText() + (icon == R.drawable.action_unlocked ? " +" : " -"));
        }
        return rows;
    }

    private int centre(int row) {
        // The vertical centre of a drawn row, in the list's own coordinates.
        return (list.getChildAt(row).getTop() + list.getChildAt(row).getBottom()) / 2;
    }

    /** Drags a row by its handle (the right quarter) and releases it at toY. */
    private void drag(int row, int toY) {
        // Five pixels in from the right edge falls inside the drag handle.
        int x = list.getWidth() - 5;
        // The down, move and up events are stamped at 0, 10 and 20 ms. The row is picked up at its
        // centre and released at toY.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, centre(row), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, toY, 0));
        ProviderScreens.idle();
    }

    @Test
    public void listsEachFolderWithItsStateAndDragAndDropReordersAndRemovesSavedAtOnce() throws Exception {
        // "Gone #1" is saved but never created, so it is expected to show as locked.
        PreferencesScreen screen = openWith(temp.newFolder("Movies"), new File(temp.getRoot(), "Gone #1"), temp.newFolder("Shows"));
        assertEquals(List.of("Movies +", "Gone #1 -", "Shows +"), rows());

        // Dropping Movies on the third row gives Gone #1, Shows, Movies. Releasing the new first
        // row, Gone #1, at the bottom edge is then expected to remove it, leaving Shows, Movies.
        drag(0, centre(2));
        drag(0, list.getHeight() - 5);
        assertEquals(List.of("Shows +", "Movies +"), rows());
        // The saved list must already hold the new order without any pause.
        assertEquals(List.of("Shows", "Movies"), saved());

        // Back to the headers and the same screen again: the new order is shown, and stays saved
        list = screen.reopen(PreferencesLocalFolderListFragment.class).getListView();
        assertEquals(List.of("Shows +", "Movies +"), rows());
        // Pausing must not write an older order back over the saved one.
        screen.controller.pause();
        assertEquals(List.of("Shows", "Movies"), saved());
    }

    @Test
    public void deletesFromTheLongPressMenuOnlyAfterTheConfirmation() throws Exception {
        PreferencesScreen screen = openWith(temp.newFolder("Movies"), temp.newFolder("Shows"));
        // A long press on the first row opens the menu whose first item is Delete.
        list.getChildAt(0).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        menu.getListView().performItemClick(null, 0, 0);
        ProviderScreens.idle();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove this folder from the list?", shadowOf(confirmation).getMessage().toString());
        // Until the confirmation is answered, both rows are still shown.
        assertEquals(List.of("Movies +", "Shows +"), rows());

        // Only the positive button removes the row and saves at once.
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProviderScreens.idle();
        assertEquals(List.of("Shows +"), rows());
        assertEquals(List.of("Shows"), saved());
        list = screen.reopen(PreferencesLocalFolderListFragment.class).getListView();
        assertEquals(List.of("Shows +"), rows());
        screen.controller.pause();
        assertEquals(List.of("Shows"), saved());
    }

    @Test
    public void thePickedFolderIsKeptWithAPersistablePermissionAndScannedByTheLocalTab() throws Exception {
        // The picked tree holds Film.mkv, plus an Extras subfolder with Trailer.mkv and notes.txt.
        File picked = temp.newFolder("Picked");
        File video = new File(picked, "Film.mkv");
        video.createNewFile();
        new File(picked, "Extras").mkdir();
        new File(picked, "Extras/Trailer.mkv").createNewFile();
        new File(picked, "Extras/notes.txt").createNewFile();
        PreferencesScreen screen = openWith(temp.newFolder("Shows"));

        // A picked file is not a folder: refused
        pick(screen, FolderDocumentsProvider.treeUri(video));
        // Picking a plain file shows this message and leaves the saved list unchanged.
        assertEquals("This is not a folder.", screen.snackbar());
        assertEquals(List.of("Shows"), saved());

        Uri tree = FolderDocumentsProvider.treeUri(picked);
        pick(screen, tree);
        assertEquals(List.of("Shows +", "Picked +"), rows());
        assertEquals(List.of("Shows", "Picked"), saved());
        // The tree URI must be the first persisted permission, so the folder stays readable later.
        assertEquals(tree, screen.activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // The main activity's scan needs the storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferencesScreen.localTabRow(main, "Film");
        // In a subfolder too, only the videos are listed
        PreferencesScreen.localTabRow(main, "Trailer");
        // "android:switcher:<pager id>:0" is the tag a FragmentPagerAdapter gives its first page,
        // here the local tab.
        ListAdapter local = ((ListFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0")).getListAdapter();
        for (int i = 0; i < local.getCount(); i++) {
            // No listed item may start with "notes", so notes.txt must not be shown.
            assertFalse(String.valueOf(local.getItem(i)).startsWith("notes"));
        }
    }

    /** Taps the add button and answers the folder picker it starts with this folder. */
    private static void pick(PreferencesScreen screen, Uri folder) {
        // The add button is expected to start ACTION_OPEN_DOCUMENT_TREE for a result.
        screen.activity.findViewById(R.id.preferencesLocalFolderAddFab).performClick();
        Intent picker = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The picker is answered as if the user chose this folder. The idle call then lets the
        // fragment handle the result.
        shadowOf(screen.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(folder));
        ProviderScreens.idle();
    }
}
