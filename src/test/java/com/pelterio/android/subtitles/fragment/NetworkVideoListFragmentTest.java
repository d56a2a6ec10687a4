package com.pelterio.android.subtitles.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;


import androidx.fragment.app.DialogFragment;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.SambaServer;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.network.NetworkShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import stubs.DetailsStubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Network tab against the Samba server: the list, and the long-press menu's jobs on the share. */
@RunWith(RobolectricTestRunner.class)
public class NetworkVideoListFragmentTest {

    private MainActivity activity;
    private NetworkVideoListFragment fragment;

    @Before
    public void openTheNetworkTab() throws Exception {
        SambaServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NetworkShare series = SambaServer.share(SambaServer.PASSWORD);
        series.setPath("videos/Series");
        AndroidManager.getInstance().getSettingsManager().saveNetworkFolders(app, Arrays.asList(SambaServer.share(SambaServer.PASSWORD), series));
        AndroidManager.getInstance().getSettingsManager().saveVideosGroupingByFolders(app, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (NetworkVideoListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":1");
        SambaServer.awaitTasks();
        fragment.searchData();
        SambaServer.awaitTasks();
    }

    @Test
    public void theTabListsEachShareWithItsVideosSubtitlesAndFlags() {
        assertEquals(Arrays.asList("Folder: smb://subtitles@127.0.0.1/videos/",
                "Inception.2010|Subtitles found|2 flags", "Lonely.Movie|Subtitle without video|1 flags", "Lost - S1E5|No subtitle|0 flags",
                "The.Matrix.1999|No subtitle|0 flags",
                "Folder: smb://subtitles@127.0.0.1/videos/Series/", "Lost - S1E5|No subtitle|0 flags"), rows());
    }

    @Test
    public void detailsShowTheShareVideoFromTheMovieDatabase() throws Exception {
        DetailsStubs.start();
        longPress("The.Matrix.1999", R.id.itemNetworkVideoDetails, null);
        SambaServer.awaitTasks();
        assertEquals("The.Matrix.1999", ((TextView) activity.findViewById(R.id.videoDetailsTitleTextView)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.videoDetailsActorTextView)).getText().toString().contains("Keanu Reeves"));
    }

    @Test
    public void renameRenamesTheVideoAndItsSubtitlesOnTheShare() throws Exception {
        Dialog dialog = longPress("Inception.2010", R.id.itemNetworkVideoRename, "renameDialog");
        ((EditText) dialog.findViewById(com.pelterio.android.R.id.dialogRenameTextView)).setText("Inception.Dream");
        confirm(dialog);
        assertEquals("[Inception.Dream.avi, Inception.Dream.en.srt, Inception.Dream.fr.srt, Lonely.Movie.es.srt, Series, The.Matrix.1999.mkv]", files());
        assertTrue(rows().contains("Inception.Dream|Subtitles found|2 flags"));
    }

    @Test
    public void deleteAllRemovesTheVideoFromTheShareAndTheList() throws Exception {
        confirm(longPress("The.Matrix.1999", R.id.itemNetworkVideoDeleteAll, "alertDialog"));
        assertFalse(files().contains("The.Matrix"));
        assertFalse(rows().toString().contains("The.Matrix"));
    }

    @Test
    public void deleteSubtitleKeepsTheVideo() throws Exception {
        confirm(longPress("Inception.2010", R.id.itemNetworkVideoDeleteSubtitle, "alertDialog"));
        assertEquals("[Inception.2010.avi, Lonely.Movie.es.srt, Series, The.Matrix.1999.mkv]", files());
        assertTrue(rows().contains("Inception.2010|No subtitle|0 flags"));
    }

    /** Chooses a menu item on the row of that name and gives the dialog it opens. */
    private Dialog longPress(String name, int item, String dialogTag) {
        int position = 0;
        while (!rows().get(position).startsWith(name + "|")) {
            position++;
        }
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        fragment.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return dialogTag == null ? null : ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag)).getDialog();
    }

    private static void confirm(Dialog dialog) throws InterruptedException {
        dialog.findViewById(android.R.id.button1).performClick();
        SambaServer.awaitTasks();
    }

    private static String files() {
        String[] names = SambaServer.SHARE.list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    /** Each row as its texts, then its number of flags. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, fragment.getListView());
            TextView name = view.findViewById(R.id.networkVideoItemName);
            if (name == null) {
                rows.add(((TextView) view.findViewById(R.id.networkVideoItemSourceTextView)).getText().toString());
            } else {
                rows.add(name.getText() + "|" + ((TextView) view.findViewById(R.id.networkVideoItemSubtitle)).getText() + "|"
                        + ((ViewGroup) view.findViewById(R.id.networkVideoItemSubtitleLanguages)).getChildCount() + " flags");
            }
        }
        return rows;
    }
}
