/*
 * Application-wide hub that builds and holds one instance of each settings, data, video, subtitle
 * and media-information manager, reached through a lazily created singleton. Each sub-manager
 * receives this hub in its constructor, so they can reach one another through the getters. Beyond
 * the getters, it opens videos and IMDB pages through the inherited base-class helpers with added
 * debug logging. It also shows short info snackbars coloured by the current theme, or long alert
 * snackbars in a fixed red. The debug and screenshot flags are compile-time constants.
 */
package com.pelterio.android.subtitles.manager;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.pelterio.android.manager.AbstractAndroidManager;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.data.MediaDbManager;
import com.pelterio.android.subtitles.manager.data.MediaStoreDbManager;
import com.pelterio.android.subtitles.manager.data.SearchesDbManager;
import com.pelterio.android.subtitles.manager.data.VideoCacheManager;
import com.pelterio.android.subtitles.manager.media.MovieDBManager;
import com.pelterio.android.subtitles.manager.media.TVDBManager;
import com.pelterio.android.subtitles.manager.subtitle.betaseries.BetaSeriesSubtitleManager;
import com.pelterio.android.subtitles.manager.subtitle.opensubtitles.OpenSubtitleOrgSubtitleManager;
import com.pelterio.android.subtitles.manager.subtitle.podnapisi.PodnapisiSubtitlesManager;
import com.pelterio.android.subtitles.manager.video.VideoLocalFolderManager;
import com.pelterio.android.subtitles.manager.video.VideoManager;
import com.pelterio.android.subtitles.manager.video.VideoNetworkFolderManager;
import com.pelterio.android.subtitles.model.video.LocalVideoFile;

import java.io.File;

public class AndroidManager extends AbstractAndroidManager {
    /**
     * Compile-time switch returned by isDebugMode and pushed into the logger by the constructor,
     * so changing it takes effect only after a rebuild.
     */
    private static final boolean IS_DEBUG_MODE = false;
    /**
     * Only read by isScreenshotMode; like the debug flag, it cannot change at run time.
     */
    private static final boolean IS_SCREENSHOT_MODE = false;

    /**
     * Shared instance, created on the first getInstance call and returned unchanged on every later
     * call.
     */
    private static AndroidManager INSTANCE;

    private final SettingsManager settingsManager; // All the settings
    private final VideoManager videoManager; // All the videos
    private final OpenSubtitleOrgSubtitleManager openSubtitleManager; // All the subtitles
    private final PodnapisiSubtitlesManager podnapisiSubtitlesManager; // All the subtitles
    private final BetaSeriesSubtitleManager betaSeriesSubtitleManager; // All the subtitles
    private final MovieDBManager imdbManager; // All the IMDB/MovieDB Information
    private final TVDBManager tvdbManager; // All the TVDB Information
    private final MediaDbManager mediaDbManager; // All the database for media
    private final SearchesDbManager searchesDbManager; // All the searches from user
    private final MediaStoreDbManager mediaStoreDbManager; // MediaStore
    private final VideoLocalFolderManager videoLocalFolderManager; // Videos from local storage
    private final VideoNetworkFolderManager videoNetworkFolderManager; // Videos from network storage
    private final VideoCacheManager videoCacheManager; // Cache system

    public AndroidManager() {
        // Debug mode is set on the logger before any sub-manager is built, so it is already in
        // place while they are constructed.
        getLogger().setDebugMode(isDebugMode());

        // Order matters here: each sub-manager receives this hub while fields further down are
        // still null, so a constructor that calls a getter for a manager built later in this list
        // would get null.
        this.settingsManager = new SettingsManager(this);
        this.videoManager = new VideoManager(this);
        this.openSubtitleManager = new OpenSubtitleOrgSubtitleManager(this);
        this.podnapisiSubtitlesManager = new PodnapisiSubtitlesManager(this);
        this.betaSeriesSubtitleManager = new BetaSeriesSubtitleManager(this);
        this.imdbManager = new MovieDBManager(this);
        this.tvdbManager = new TVDBManager(this);
        this.mediaDbManager = new MediaDbManager(this);
        this.searchesDbManager = new SearchesDbManager(this);
        this.mediaStoreDbManager = new MediaStoreDbManager((this));
        this.videoLocalFolderManager = new VideoLocalFolderManager(this);
        this.videoNetworkFolderManager = new VideoNetworkFolderManager(this);
        this.videoCacheManager = new VideoCacheManager(this);
    }

    /**
     * Creates the hub through the public constructor on first use, which builds every sub-manager
     * at that moment; later calls return the same object.
     */
    public static AndroidManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AndroidManager();
        }

        return INSTANCE;
    }

    /**
     * Getters for the different managers
     */

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }
    public VideoManager getVideoManager() {
        return videoManager;
    }
    public OpenSubtitleOrgSubtitleManager getOpenSubtitleManager() {
        return openSubtitleManager;
    }
    public MovieDBManager getImdbManager() {
        return imdbManager;
    }
    public TVDBManager getTvdbManager() {
        return tvdbManager;
    }
    public MediaDbManager getMediaDbManager() {
        return mediaDbManager;
    }
    public MediaStoreDbManager getMediaStoreDbManager() { return mediaStoreDbManager; }
    public SearchesDbManager getSearchesDbManager() {
        return searchesDbManager;
    }
    public PodnapisiSubtitlesManager getPodnapisiSubtitlesManager() {
        return podnapisiSubtitlesManager;
    }
    public BetaSeriesSubtitleManager getBetaSeriesSubtitleManager() { return betaSeriesSubtitleManager;  }
    /**
     * Returns the local-folder video manager; getVideoNetworkManager returns the network-folder
     * one.
     */
    public VideoLocalFolderManager getVideoFolderManager() { return videoLocalFolderManager; }
    public VideoNetworkFolderManager getVideoNetworkManager() { return videoNetworkFolderManager; }
    public VideoCacheManager getVideoCacheManager() { return videoCacheManager; }

    /**
     * Open a video
     */
    public void playVideo(Context context, LocalVideoFile localVideoFile) {
        // Only entries that actually carry a video are played; anything else is logged as a
        // warning and nothing opens.
        if (localVideoFile.getHasVideo()) {

                getLogger().debug("We will play the video " + localVideoFile);

                // The stored video reference is resolved to a real File through the given context,
                // and the inherited openVideo then handles launching it.
                final File videoFile = localVideoFile.getVideoFile().getRealFileFromURI(context);
                openVideo(context, videoFile);
        } else {
            getLogger().warn("Can not open a subtitle " + localVideoFile + " !");
        }
    }

    @Override
    public void openIMDB(Context context, String idIMDB) {
        // Logs the IMDB id, then leaves the actual page opening to the base class.
        getLogger().debug("We will open the video page in IMDB for" + idIMDB);
        super.openIMDB(context, idIMDB);
    }

    @Override
    public void searchIMDB(Context context, String nameMedia) {
        // Same pattern as openIMDB: log the searched name, then delegate the search to the base
        // class.
        getLogger().debug("We will open the search video page in IMDB for" + nameMedia);
        super.searchIMDB(context, nameMedia);
    }

    @Override
    public boolean isDebugMode() {
        return IS_DEBUG_MODE;
    }

    public boolean isScreenshotMode() {
        return IS_SCREENSHOT_MODE;
    }

    /**
     * Shows a short snackbar with the string resource formatted with args, for example a "%1$s"
     * resource plus one argument; a null view or context only logs a warning.
     */
    public void showInfoSnackbar(final View view, int stringToShow, Object ... args) {
        // We verify that we can show the snackbar
        if (view != null && view.getContext() != null) {
            // We will display a small snackbar informing the user
            final Snackbar snackbar = Snackbar.make(view, view.getContext().getString(stringToShow, args), Snackbar.LENGTH_SHORT);

            // The snackbar's root view is treated as a ViewGroup so its inner text view can be
            // found by the library id and restyled.
            ViewGroup group = (ViewGroup) snackbar.getView();
            TextView textView = group.findViewById(R.id.snackbar_text);

            // The colours follow the stored theme: red and green themes get their light background
            // with dark text, and any other theme value falls back to blue. The theme is looked up
            // again for the green check.
            if (getSettingsManager().loadStyleThemeNoActionBar(view.getContext()) == R.style.GMT_Red) {
                group.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorRedLight));
                textView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorRedLight));
                textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorRedDark));
            } else if (getSettingsManager().loadStyleThemeNoActionBar(view.getContext()) == R.style.GMT_Green) {
                group.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorGreenLight));
                textView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorGreenLight));
                textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorGreenDark));

            } else {
                group.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorBlueLight));
                textView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorBlueLight));
                textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorBlueDark));
            }

            // Up to five lines are shown, so longer messages wrap instead of being cut to the
            // default height.
            textView.setMaxLines(5);
            // setTextAlignment exists only from API 17, so it is skipped on older devices; the
            // gravity below still centres the text horizontally on every version.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            snackbar.show();

        } else {
            getLogger().warn("Can not display a snackbar for an empty view or empty context");
        }
    }

    /**
     * Alert variant: ignores the theme, always uses a red background with light grey text, and
     * stays on screen for the long duration; the same null checks and warning apply.
     */
    public void showAlertSnackbar(final View view, int stringToShow, Object ... args) {

        // We verify that we can show the snackbar
        if (view != null && view.getContext() != null) {
            // We will display a small snackbar informing the user
            final Snackbar snackbar = Snackbar.make(view, view.getContext().getString(stringToShow, args), Snackbar.LENGTH_LONG);

            ViewGroup group = (ViewGroup) snackbar.getView();
            // Both the container and the text view are painted red so the text area does not show
            // a different background inside the bar.
            group.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorRed));
            TextView textView = group.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorGreyLight));
            textView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorRed));
            // Same wrapping and centring rules as the info snackbar, including the API 17 guard
            // for text alignment.
            textView.setMaxLines(5);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            snackbar.show();

        } else {
            getLogger().warn("Can not display a snackbar for an empty view or empty context");
        }
    }
}
