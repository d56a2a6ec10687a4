/*
 * Robolectric tests of the local tab as MainActivity shows it: the scan of two folders, the sort
 * dialogs, thumbnails kept in the media database, the long-press menu actions, and drawer
 * visibility on a phone and in two panes. makeFolders fills a Videos folder with three-byte files,
 * makes an Empty folder on emulated external storage, and saves both as local folders with
 * grouping by folder on and thumbnails off. start() builds the activity, refreshes from the drawer
 * and waits for the scan. Helpers read the list through its adapter: rows() joins each row's
 * visible texts with "|", names() keeps each row's first word, and menu() drives the long-press
 * menu.
 */
package com.pelterio.android.subtitles.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelterio.android.subtitles.ProviderScreens.idle;
import static com.pelterio.android.subtitles.ProviderScreens.quiet;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.pelterio.android.subtitles.ProviderScreens;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.dialog.SortVideoSettingsDialogFragment;
import com.pelterio.android.subtitles.SambaServer;
import com.pelterio.android.subtitles.activity.MainActivity;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.SettingsManager;
import com.pelterio.android.subtitles.manager.data.MediaDbManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;
import com.pelterio.android.subtitles.provider.Data;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Local tab as MainActivity shows it: scan, sorting, thumbnails, the long-press menu and the
 * drawer, on files made in the app's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoListFragmentTest {

    private Application app;
    private SettingsManager settings;
    private File videos;
    private File empty;
    /**
     * activity and fragment are set by start(), so every helper that uses them needs start()
     * first.
     */
    private MainActivity activity;
    private LocalVideoListFragment fragment;

    /** The app's background tasks end within the test, not in the next one's application. */
    @After
    public void awaitTasks() throws InterruptedException {
        SambaServer.awaitTasks();
    }

    @Before
    public void makeFolders() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted on the shadow, so the scan can read the folders without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings = AndroidManager.getInstance().getSettingsManager();
        videos = new File(Environment.getExternalStorageDirectory(), "Videos");
        empty = new File(Environment.getExternalStorageDirectory(), "Empty");
        // mkdirs returns false for a folder that already exists, so the assertion also requires
        // both folders to be new in this test.
        assertTrue(empty.mkdirs() && videos.mkdirs());
        // One movie with two subtitles, TV episodes in two naming forms, a movie with no subtitle
        // and a subtitle with no video.
        for (String name : new String[]{"Inception.mkv", "Inception.fr.srt", "Inception.en.srt", "Lost S01E05.avi",
                "Friends 12x05.mp4", "Zodiac.mp4", "Orphan.en.srt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(videos, name))) {
                // Three bytes each, so the rows show "3 B".
                out.write(new byte[]{1, 2, 3});
            }
        }
        // Videos comes before Empty, the same order as their folder rows.
        settings.saveLocalFolders(app, Arrays.asList(new AndroidFile(videos), new AndroidFile(empty)));
        // Grouping by folder gives the "Folder: ..." header rows that the row positions in the
        // tests count on.
        settings.saveVideosGroupingByFolders(app, true);
        // Thumbnails are off unless a test turns them on, as the thumbnail test does.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("VideosThumbnailsShow", false).commit();
    }

    @Test
    public void scanListsVideosAndSubtitlesByFolderWithProgressAndRefresh() throws Exception {
        start();
        // Within Videos the rows are sorted by name; "Lost S01E05" becomes "Lost - S1E5" and
        // "Friends 12x05" becomes "S12E5", and Orphan is listed as a subtitle without video.
        assertEquals(Arrays.asList("Folder: Videos", "Friends - S12E5|TV show, 3 B, MP4|No subtitle",
                "Inception|Movie, 3 B, MKV|Subtitles found", "Lost - S1E5|TV show, 3 B, AVI|No subtitle",
                "Orphan|Movie (subtitle only)|Subtitle without video", "Zodiac|Movie, 3 B, MP4|No subtitle",
                "Folder: Empty", app.getString(R.string.video_item_empty_source)), rows());
        // Inception.en.srt and Inception.fr.srt are shown as their flags, in the languages' order
        assertEquals(Arrays.asList(SubtitleLanguage.ENGLISH.getMiniDrawableAndroidCode(),
                SubtitleLanguage.FRENCH.getMiniDrawableAndroidCode()), flags(2));
        // After the scan, the progress text still names the last folder processed, Empty.
        assertEquals(app.getString(R.string.video_item_progress_processing, "Empty"),
                ((TextView) activity.findViewById(R.id.localVideoItemProgressDetailsTextView)).getText().toString());

        // A new video, and the empty folder removed behind the app's back: the drawer's Refresh
        // shows the progress, then the new list
        new File(videos, "Dune.mkv").createNewFile();
        assertTrue(empty.delete());
        drawer(R.id.menu_refresh);
        // Right after Refresh the flipper is on child 1, the progress view; child 0, the list,
        // returns when the scan ends.
        assertEquals(1, flipper().getDisplayedChild());
        waitFor(() -> flipper().getDisplayedChild() == 0);
        List<String> rows = rows();
        // Dune was made with createNewFile, so it is 0 B, and it sorts first, just under the
        // folder header.
        assertEquals("Dune|Movie, 0 B, MKV|No subtitle", rows.get(1));
        // Empty no longer exists, so its last row shows the missing-folder text.
        assertEquals(app.getString(R.string.video_item_missing_folder), rows.get(rows.size() - 1));
    }

    @Test
    public void sortDialogsAreSavedAndAppliedAtOnce() {
        start();
        // The subtitle sorting needs the subtitle list: from the tabs it opens nothing
        drawer(R.id.menu_sort_subtitles);
        idle();
        // The absent fragment under "sortSettingsDialog" shows that nothing was opened.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sortSettingsDialog"));

        drawer(R.id.menu_sort_videos);
        Dialog dialog = dialog("sortVideoSettingsDialog");
        check(dialog, R.id.dialogSortVideosFoldersCheckbox, false);
        check(dialog, R.id.dialogSortVideosMissingSubtitlesCheckbox, true);
        check(dialog, R.id.dialogSortVideosTVShowsFirst, true);
        ok(dialog);
        assertFalse(settings.loadVideosGroupingByFolders(app));
        assertEquals(SettingsManager.VIDEOS_TYPES_GROUP_TVSHOW_FIRST, settings.loadVideosGroupingByTypes(app));
        // Grouping by folder is off, so there are no header rows; TV shows Friends and Lost come
        // first, then the movie without a subtitle, Zodiac, before Inception, then Orphan.
        assertEquals(Arrays.asList("Friends", "Lost", "Zodiac", "Inception", "Orphan"), names());
        // Without its settings the dialog opens empty instead of failing
        SortVideoSettingsDialogFragment empty = new SortVideoSettingsDialogFragment();
        empty.show(activity.getSupportFragmentManager(), "emptySortDialog");
        idle();
        assertTrue(empty.getDialog().isShowing());
        empty.dismiss();

        // The subtitle list of a video without subtitles, then its sorting dialog
        shadowOf(fragment.getListView()).performItemClick(1);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof SubtitleListFragment);
        drawer(R.id.menu_sort_subtitles);
        dialog = dialog("sortSettingsDialog");
        check(dialog, R.id.dialogSortSubtitleDate, true);
        check(dialog, R.id.dialogHideSubtitle, true);
        check(dialog, R.id.dialogSortVideosMoviesFirst, true);
        check(dialog, R.id.dialogSortVideosMissingSubtitlesCheckbox, false);
        ok(dialog);
        assertEquals(SettingsManager.SUBTITLE_SORT_DATE, settings.loadSubtitlesSorting(app));
        assertTrue(settings.loadSubtitlesHidden(app));
        // With movies first and missing-subtitles ordering off, the three movies come in name
        // order, then the two TV shows.
        assertEquals(Arrays.asList("Inception", "Orphan", "Zodiac", "Friends", "Lost"), names());
    }

    @Test
    public void thumbnailsAreMadeStoredReusedAndCleaned() throws Exception {
        // Thumbnails are turned on for this test only; makeFolders turns them off for the others.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("VideosThumbnailsShow", true).commit();
        // Robolectric's retriever gives a frame only where one is added: a 64x48 video of 2 s is
        // read at its middle; the other videos have none, so no thumbnail is made for them
        String inception = new File(videos, "Inception.mkv").getAbsolutePath();
        String lost = new File(videos, "Lost S01E05.avi").getAbsolutePath();
        for (String path : new String[]{inception, lost}) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            // The frame time is in microseconds: 1000000 is 1 s, the middle of the 2000 ms
            // duration.
            ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        MediaDbManager db = AndroidManager.getInstance().getMediaDbManager();
        start();
        // Waits until the app's tasks have reported, so the thumbnails are stored before they are
        // read.
        waitFor(ProviderScreens::quiet);
        assertNotNull(db.loadThumbnail(app, inception));
        assertNotNull(db.loadThumbnail(app, lost));
        assertNull(db.loadThumbnail(app, new File(videos, "Zodiac.mp4").getAbsolutePath()));

        // Next scan, with no frame to make them again: the stored ones are reused and kept, while
        // an entry not seen for more than two hours is cleaned
        ShadowMediaMetadataRetriever.reset();
        ContentValues old = new ContentValues();
        // Three hours back, that is 3 * 3600 * 1000 = 10,800,000 ms, more than the two hours after
        // which an entry is cleaned.
        old.put(Data.Thumbnails.THUMBNAIL_LAST_UPDATE, System.currentTimeMillis() - 3 * 3600 * 1000);
        assertTrue(db.insertOrUpdateMedia(app, "/gone.mkv", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // A null selection updates every row; the 3 rows are the two stored thumbnails plus
        // /gone.mkv, all backdated.
        assertEquals(3, app.getContentResolver().update(Data.Thumbnails.CONTENT_URI, old, null, null));
        drawer(R.id.menu_refresh);
        waitFor(() -> flipper().getDisplayedChild() == 0 && quiet());
        // /gone.mkv was not seen by the scan and is removed, while the two thumbnails seen again
        // are kept despite the old date.
        assertNull(db.loadThumbnail(app, "/gone.mkv"));
        assertNotNull(db.loadThumbnail(app, inception));
        assertNotNull(db.loadThumbnail(app, lost));
        // Row 2 is Inception: the folder header is row 0 and Friends is row 1.
        ImageView image = row(2).findViewById(R.id.localVideoItemThumbnailsImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The 64 px width is that of the frame added above.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Row 5 is Zodiac, which had no frame, so its image has no drawable.
        assertNull(((ImageView) row(5).findViewById(R.id.localVideoItemThumbnailsImage)).getDrawable());
    }

    @Test
    public void longPressMenuOffersTheItemsOfEachRowAndPlaysSharesShowsAndSearches() {
        start();
        // Row 2 is Inception, a video with subtitles; row 3 is Lost, a video without any; row 4 is
        // Orphan, a subtitle alone, so it has no play, search or delete-all item.
        assertEquals(Arrays.asList(R.id.itemLocalVideoDetails, R.id.itemLocalVideoPlay, R.id.itemLocalVideoShare,
                R.id.itemLocalVideoReplace, R.id.itemLocalVideoRename, R.id.itemLocalVideoDeleteSubtitle,
                R.id.itemLocalVideoDeleteAll), menu(2, 0));
        assertEquals(Arrays.asList(R.id.itemLocalVideoDetails, R.id.itemLocalVideoPlay, R.id.itemLocalVideoSearch,
                R.id.itemLocalVideoRename, R.id.itemLocalVideoDeleteAll), menu(3, 0));
        assertEquals(Arrays.asList(R.id.itemLocalVideoDetails, R.id.itemLocalVideoShare, R.id.itemLocalVideoReplace,
                R.id.itemLocalVideoRename, R.id.itemLocalVideoDeleteSubtitle), menu(4, 0));

        // Play opens the video file itself with a video MIME type.
        menu(2, R.id.itemLocalVideoPlay);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(new File(videos, "Inception.mkv")), play.getData());
        assertEquals("video/*", play.getType());

        // Two subtitles go in one ACTION_SEND_MULTIPLE, a lone one in an ACTION_SEND
        menu(2, R.id.itemLocalVideoShare);
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser intent does;
        // the subtitles go as content URIs with read permission granted.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.contains(Uri.parse("content://com.pelterio.android.subtitles.provider/external/Videos/Inception.en.srt")));
        menu(4, R.id.itemLocalVideoShare);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://com.pelterio.android.subtitles.provider/external/Videos/Orphan.en.srt",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Details and the subtitle search open over the tabs on a phone; Back returns to the tabs
        int[][] panels = {{2, R.id.itemLocalVideoDetails}, {3, R.id.itemLocalVideoSearch}, {2, R.id.itemLocalVideoReplace}};
        for (int[] panel : panels) {
            menu(panel[0], panel[1]);
            Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
            // The top fragment is VideoDetailsFragment only for the details item; search and
            // replace both give a SubtitleListFragment.
            assertTrue(top instanceof VideoDetailsFragment == (panel[1] == R.id.itemLocalVideoDetails));
            assertTrue(top instanceof VideoDetailsFragment || top instanceof SubtitleListFragment);
            // Each panel receives the video under "video_parameters".
            assertNotNull(top.getArguments().getParcelable("video_parameters"));
            activity.onBackPressed();
            idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof TabsFragment);
        }
    }

    @Test
    public void renameKeepsExtensionAndLanguageAndReportsAFailedRename() {
        start();
        menu(2, R.id.itemLocalVideoRename);
        Dialog dialog = dialog("renameDialog");
        EditText value = dialog.findViewById(R.id.dialogRenameTextView);
        // The dialog starts with the name without extension, and the new name is applied to the
        // video and to both subtitles, keeping their language parts.
        assertEquals("Inception", value.getText().toString());
        value.setText("Dream");
        ok(dialog);
        waitFor(() -> names().contains("Dream"));
        for (String name : new String[]{"Dream.mkv", "Dream.fr.srt", "Dream.en.srt"}) {
            assertTrue(name, new File(videos, name).isFile());
        }
        assertFalse(new File(videos, "Inception.mkv").exists());
        // The renamed video still shows two flags, so the renamed subtitles stay matched to it.
        assertEquals(2, flags(names().indexOf("Dream")).size());

        // Into a folder that does not exist: nothing is renamed and the error is shown
        menu(3, R.id.itemLocalVideoRename);
        dialog = dialog("renameDialog");
        ((EditText) dialog.findViewById(R.id.dialogRenameTextView)).setText("None/Lost S01E05");
        ok(dialog);
        waitFor(() -> shown(app.getString(R.string.video_item_dialog_rename_error)));
        assertTrue(new File(videos, "Lost S01E05.avi").isFile());
        assertEquals("Lost - S1E5|TV show, 3 B, AVI|No subtitle", rows().get(3));
    }

    @Test
    public void deleteAskedFirstThenUpdatesTheListAndReportsAFailure() {
        start();
        menu(2, R.id.itemLocalVideoDeleteSubtitle);
        // Each delete first asks in "alertDialog", and OK confirms it.
        ok(dialog("alertDialog"));
        // Row 2 is still Inception, now without subtitles, while the video file is kept.
        waitFor(() -> rows().get(2).endsWith("No subtitle"));
        assertFalse(new File(videos, "Inception.fr.srt").exists() || new File(videos, "Inception.en.srt").exists());
        assertTrue(new File(videos, "Inception.mkv").exists());

        menu(3, R.id.itemLocalVideoDeleteAll);
        ok(dialog("alertDialog"));
        waitFor(() -> !names().contains("Lost"));
        assertFalse(new File(videos, "Lost S01E05.avi").exists());

        // A subtitle already gone from the folder cannot be deleted: the row stays, with an error
        assertTrue(new File(videos, "Orphan.en.srt").delete());
        menu(3, R.id.itemLocalVideoDeleteSubtitle);
        ok(dialog("alertDialog"));
        waitFor(() -> shown(app.getString(R.string.video_item_dialog_delete_subtitle_error)));
        assertTrue(names().contains("Orphan"));
    }

    @Test
    public void drawerFollowsThePanelOnAPhone() {
        start();
        assertEquals(Arrays.asList(R.id.menu_search, R.id.menu_download, R.id.menu_refresh, R.id.menu_sort_videos,
                R.id.menu_settings), visibleDrawerItems());
        // Row 3 is Lost, with no subtitles; its subtitle list replaces the tabs, and the drawer
        // then offers only subtitle sorting and settings.
        shadowOf(fragment.getListView()).performItemClick(3);
        idle();
        assertEquals(Arrays.asList(R.id.menu_sort_subtitles, R.id.menu_settings), visibleDrawerItems());
        // Back returns to the tabs before the pager moves to the network page.
        activity.onBackPressed();
        idle();
        // The network tab has no download
        ((ViewPager) activity.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        idle();
        assertEquals(Arrays.asList(R.id.menu_search, R.id.menu_refresh, R.id.menu_sort_videos, R.id.menu_settings),
                visibleDrawerItems());
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPanesOpenDetailsOrSearchOnTheRight() {
        start();
        assertTrue(pane() instanceof EmptyFragment);
        assertEquals(Arrays.asList(R.id.menu_search, R.id.menu_download, R.id.menu_refresh, R.id.menu_sort_videos,
                R.id.menu_settings), visibleDrawerItems());
        // A folder row is no video: nothing opens
        shadowOf(fragment.getListView()).performItemClick(0);
        idle();
        assertTrue(pane() instanceof EmptyFragment);
        // A video with subtitles shows its details, one without its subtitle search
        shadowOf(fragment.getListView()).performItemClick(2);
        idle();
        assertTrue(pane() instanceof VideoDetailsFragment);
        assertEquals(2, fragment.getListView().getCheckedItemPosition());
        shadowOf(fragment.getListView()).performItemClick(3);
        idle();
        assertTrue(pane() instanceof SubtitleListFragment);
        // The tabs stay in the main frame, and the drawer swaps video sorting for subtitle sorting
        // while the right pane holds a subtitle list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof TabsFragment);
        assertEquals(Arrays.asList(R.id.menu_search, R.id.menu_download, R.id.menu_refresh, R.id.menu_sort_subtitles,
                R.id.menu_settings), visibleDrawerItems());
    }

    /* Helpers */

    /**
     * Starts the app once the tasks left by earlier tests have reported (to the list cache, which
     * outlives an activity); the drawer's Refresh then scans this test's folders.
     */
    private void start() {
        ProviderScreens.waitFor(ProviderScreens::quiet, 2400);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (LocalVideoListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":0");
        // Waits for the startup listing, then for the scan started by Refresh, so the list holds
        // this test's folders before it is read.
        waitFor(() -> flipper().getDisplayedChild() == 0);
        drawer(R.id.menu_refresh);
        waitFor(() -> flipper().getDisplayedChild() == 0);
    }

    private void waitFor(Callable<Boolean> condition) {
        // All in-test waits pass the same 400 to ProviderScreens.waitFor; start() passes 2400 for
        // the wait on earlier tests' tasks.
        ProviderScreens.waitFor(condition, 400);
    }

    private ViewFlipper flipper() {
        return activity.findViewById(R.id.localVideoFlipperView);
    }

    private Fragment pane() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainAdditionalLayout);
    }

    private void drawer(int id) {
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Ids of the visible drawer items, in menu order, so a test checks both the set and the order.
     */
    private List<Integer> visibleDrawerItems() {
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            if (navigation.getMenu().getItem(i).isVisible()) {
                ids.add(navigation.getMenu().getItem(i).getItemId());
            }
        }
        return ids;
    }

    private View row(int position) {
        ListView list = fragment.getListView();
        // A new view from the adapter with no recycled view, so rows off screen can be read and
        // each read reflects the current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of each row, as the adapter draws them. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < fragment.getListView().getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(row(i), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : rows()) {
            // Splits on a space or "|" and keeps the first piece: "Lost - S1E5|..." gives "Lost"
            // and "Folder: Videos" gives "Folder:".
            names.add(row.split("[ |]")[0]);
        }
        return names;
    }

    private static void texts(View view, List<String> texts) {
        // Depth-first over the view tree, keeping visible TextViews with text; visibility is
        // checked on each TextView itself, not on its parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private List<Integer> flags(int position) {
        LinearLayout languages = row(position).findViewById(R.id.localVideoItemSubtitleLanguages);
        List<Integer> flags = new ArrayList<>();
        for (int i = 0; i < languages.getChildCount(); i++) {
            // The resource id each flag drawable was created from, which is compared with
            // SubtitleLanguage's mini drawable codes.
            flags.add(shadowOf(((ImageView) languages.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return flags;
    }

    /** Long-presses a row: with item 0 returns the ids offered, else taps that item. */
    private List<Integer> menu(int position, int item) {
        ListView list = fragment.getListView();
        // The row is selected first so that it is laid out as a child; its child index is its
        // position minus the first visible position.
        list.setSelection(position);
        idle();
        // Robolectric shows the context menu as an AlertDialog, whose list items are the menu
        // items read below.
        assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            ids.add(((MenuItem) items.getAdapter().getItem(i)).getItemId());
        }
        if (item != 0) {
            // The item is clicked by its index among the ids offered, so a missing item gives
            // index -1.
            shadowOf(items).performItemClick(ids.indexOf(item));
            idle();
        }
        return ids;
    }

    private Dialog dialog(String tag) {
        idle();
        // The looper is idled first so a dialog fragment just shown is committed; the tag is the
        // assertion message when it is missing.
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialogFragment);
        return dialogFragment.getDialog();
    }

    private static void check(Dialog dialog, int id, boolean checked) {
        ((CompoundButton) dialog.findViewById(id)).setChecked(checked);
    }

    private void ok(Dialog dialog) {
        // android.R.id.button1 is the positive button of an AlertDialog layout.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }

    private boolean shown(String text) {
        List<String> texts = new ArrayList<>();
        // Searches the whole activity window, so a message is found wherever it is drawn.
        texts(activity.getWindow().getDecorView(), texts);
        return texts.contains(text);
    }
}
