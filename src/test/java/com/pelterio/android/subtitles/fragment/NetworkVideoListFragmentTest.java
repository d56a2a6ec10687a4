/*
 * Runs the Network tab's fragment under Robolectric against a local Samba server, with two network
 * folders configured: the share root and its videos/Series path. Setup saves settings before the
 * activity is built, so the fragment sees them when it is created, and then runs one search and
 * waits for it. Each test picks a row by name, opens its long-press menu item by hand, confirms
 * the dialog if one opens, and waits for the server's tasks. It then compares the file names on
 * the share with the rows the adapter renders. rows() flattens each row into "name|subtitle text|N
 * flags", or into a folder header's text, and every assertion is written against that form.
 */
package com.pelterio.android.subtitles.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.TextView;


import androidx.fragment.app.DialogFragment;

import com.pelterio.android.subtitles.ProviderScreens;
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

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Network tab against the Samba server: the list, and the long-press menu's jobs on the share. */
@RunWith(RobolectricTestRunner.class)
public class NetworkVideoListFragmentTest {

    /**
     * The running MainActivity; the dialogs and panels opened from the menu are looked up in its
     * fragment manager.
     */
    private MainActivity activity;
    /**
     * The Network page of the main pager; its adapter is what rows() reads.
     */
    private NetworkVideoListFragment fragment;

    @Before
    public void openTheNetworkTab() throws Exception {
        // The server has to be up before any share is saved or listed.
        SambaServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ProviderScreens.prepare(new Object[0][], "en", "fr");
        // Localised names are on, so subtitles written to the share carry a language code, such as
        // the ".en.srt" names asserted below.
        AndroidManager.getInstance().getSettingsManager().saveSubtitlesLocalised(app, true);
        // A second share object for the same server is pointed at its Series folder, so the tab
        // shows two folder headers.
        NetworkShare series = SambaServer.share(SambaServer.PASSWORD);
        series.setPath("videos/Series");
        // Two folders are saved: the share root and Series. Their order here is the order of the
        // headers in the first test.
        AndroidManager.getInstance().getSettingsManager().saveNetworkFolders(app, Arrays.asList(SambaServer.share(SambaServer.PASSWORD), series));
        AndroidManager.getInstance().getSettingsManager().saveVideosGroupingByFolders(app, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "android:switcher:<pager id>:1" is the tag a FragmentPagerAdapter gives to its page at
        // index 1.
        fragment = (NetworkVideoListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":1");
        // The tasks started by the activity's setup finish first. The explicit search then gets
        // its own wait, so rows() sees the final list.
        SambaServer.awaitTasks();
        fragment.searchData();
        SambaServer.awaitTasks();
    }

    @Test
    public void theTabListsEachShareWithItsVideosSubtitlesAndFlags() {
        // Each header is followed by its videos. A video with two subtitles reads "Subtitles
        // found" with 2 flags, while a lone subtitle with no video reads "Subtitle without video".
        assertEquals(Arrays.asList("Folder: smb://subtitles@127.0.0.1/videos/", "Copper Valley - S1E2|Subtitle found|0 flags",
                "Inception.2010|Subtitles found|2 flags", "Lonely.Movie|Subtitle without video|1 flags", "Silent.Harbour.2015|No subtitle|0 flags",
                "The.Matrix.1999|No subtitle|0 flags",
                "Folder: smb://subtitles@127.0.0.1/videos/Series/", "Copper Valley - S1E2|Subtitle found|0 flags"), rows());
    }

    @Test
    public void detailsShowTheShareVideoFromTheMovieDatabase() throws Exception {
        DetailsStubs.start();
        // Details open a screen rather than a dialog, so no dialog tag is passed and the result is
        // read after the tasks end.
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
        // Both language subtitles follow the new name, and every other entry stays. "Series"
        // appears because files() lists top-level names only.
        assertEquals("[Inception.Dream.avi, Inception.Dream.en.srt, Inception.Dream.fr.srt, Lonely.Movie.es.srt, Series, Silent.Harbour.2015.mkv, The.Matrix.1999.mkv]", files());
        assertTrue(rows().contains("Inception.Dream|Subtitles found|2 flags"));
    }

    @Test
    public void deleteAllRemovesTheVideoFromTheShareAndTheList() throws Exception {
        confirm(longPress("The.Matrix.1999", R.id.itemNetworkVideoDeleteAll, "alertDialog"));
        // files() returns one joined string, so contains() here matches any file name that
        // includes the text.
        assertFalse(files().contains("The.Matrix"));
        assertFalse(rows().toString().contains("The.Matrix"));
    }

    @Test
    public void deleteSubtitleKeepsTheVideo() throws Exception {
        confirm(longPress("Inception.2010", R.id.itemNetworkVideoDeleteSubtitle, "alertDialog"));
        // Both .en.srt and .fr.srt are gone, while the .avi stays.
        assertEquals("[Inception.2010.avi, Lonely.Movie.es.srt, Series, Silent.Harbour.2015.mkv, The.Matrix.1999.mkv]", files());
        assertTrue(rows().contains("Inception.2010|No subtitle|0 flags"));
    }

    @Test
    public void searchWritesTheChosenSubtitleOntoTheShareNextToTheVideo() throws Exception {
        longPress("Silent.Harbour.2015", R.id.itemNetworkVideoSearch, null);
        ProviderScreens.tap(results(), "Silent Harbour (OpenSubtitles - 9001)");
        SambaServer.awaitTasks();
        // The chosen result is written at the share root next to the video, under the video's name
        // plus ".en.srt".
        assertEquals(ProviderScreens.srt("The harbour lights went out at nine."), read("Silent.Harbour.2015.en.srt"));
        assertTrue(rows().contains("Silent.Harbour.2015|Subtitle found|1 flags"));
    }

    @Test
    public void replaceAddsTheChosenLanguageNextToTheEpisodesSubtitle() throws Exception {
        longPress("Copper Valley - S1E2", R.id.itemNetworkVideoReplace, null);
        ProviderScreens.tap(results(), "Copper Valley (BetaSeries - 5002)");
        SambaServer.awaitTasks();
        // The episode lives in Series, so its subtitle is read through that subfolder.
        assertEquals(ProviderScreens.srt("La mine rouvre demain."), read("Series/Copper.Valley.S01E02.fr.srt"));
        // Index 0 is the first folder header, so index 1 is that folder's episode row. It changes
        // from "Subtitle found|0 flags" to "Subtitles found|1 flags".
        assertEquals("Copper Valley - S1E2|Subtitles found|1 flags", rows().get(1));

        // A downloaded subtitle replaced by another of its language: the file is written over, and
        // the row still counts one subtitle
        longPress("Silent.Harbour.2015", R.id.itemNetworkVideoSearch, null);
        // The first download gives the video its .en.srt, which the replace below then overwrites.
        ProviderScreens.tap(results(), "Silent Harbour (OpenSubtitles - 9001)");
        SambaServer.awaitTasks();
        longPress("Silent.Harbour.2015", R.id.itemNetworkVideoReplace, null);
        ProviderScreens.tap(results(), "Silent Harbour (OpenSubtitles - 9002)");
        SambaServer.awaitTasks();
        assertEquals(ProviderScreens.srt("Nobody rang the harbour bell."), read("Silent.Harbour.2015.en.srt"));
        // Index 4 is Silent.Harbour in the first folder: header, Copper Valley, Inception, Lonely,
        // then this row.
        assertEquals("Silent.Harbour.2015|Subtitle found|1 flags", rows().get(4));
    }

    /** The search panel the menu opened, once its results are in. */
    private ListView results() throws InterruptedException {
        // The results fragment is only looked up after the search tasks end, so its list is
        // filled.
        SambaServer.awaitTasks();
        return ((SubtitleListFragment) activity.getSupportFragmentManager().findFragmentByTag("subtitlesFragment")).getListView();
    }

    private static String read(String name) throws IOException {
        // The name is resolved against the share root, so a relative path such as "Series/..."
        // reaches a file in a subfolder.
        return new String(Files.readAllBytes(new File(SambaServer.SHARE, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Chooses a menu item on the row of that name and gives the dialog it opens. */
    private Dialog longPress(String name, int item, String dialogTag) {
        // Header rows contain no "|", so only video rows can match. If no row matches, the loop
        // runs past the end and get() throws.
        int position = 0;
        while (!rows().get(position).startsWith(name + "|")) {
            position++;
        }
        // The fragment reads the clicked row from the menu info, so the row position stands in for
        // both position and id. No view is needed.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        // RoboMenuItem has no menu info of its own, so getMenuInfo is overridden to hand the
        // fragment the chosen row.
        fragment.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Idling the main looper commits the dialog fragment's transaction, so the lookup by tag
        // below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the menu item opens no dialog, as for details, search and replace.
        return dialogTag == null ? null : ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag)).getDialog();
    }

    private static void confirm(Dialog dialog) throws InterruptedException {
        // button1 is the dialog's positive button. The wait lets the file work on the share finish
        // before any assertion.
        dialog.findViewById(android.R.id.button1).performClick();
        SambaServer.awaitTasks();
    }

    private static String files() {
        String[] names = SambaServer.SHARE.list();
        // The order of list() is not fixed, so the names are sorted to make the string comparable.
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    /** Each row as its texts, then its number of flags. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With a null convertView, each call builds a fresh row view, so the texts read here
            // come straight from the adapter's data.
            View view = adapter.getView(i, null, fragment.getListView());
            TextView name = view.findViewById(R.id.networkVideoItemName);
            // Folder headers have no name view, so only their source text is kept.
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
