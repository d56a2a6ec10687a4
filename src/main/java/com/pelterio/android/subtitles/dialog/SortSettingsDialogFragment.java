package com.pelterio.android.subtitles.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.SettingsManager;

/**
 * Display a dialog to allow changing settings related to videos and subtitles sorting and displaying
 */
public class SortSettingsDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "sortSettingsDialog";

    private final AndroidManager manager = AndroidManager.getInstance();

    private SortSettingsDialogFragmentListener listener;

    private static final SortSettingsDialogFragmentListener dummyListener = new SortSettingsDialogFragmentListener() {
        @Override
        public void onSettingsSelected(Integer key, Boolean groupVideosByFolder, Boolean prioritizeNoSubtitle, Integer groupVideoByType, Integer sortSubtitles, Boolean hideWrongSubtitles) {
            // Dummy method
        }
    };

    /**
     * Create a new instance of this fragment
     * @param listener - what to do when settings selection is done
     * @param key - key passed back to the listener
     * @param groupVideosByFolder - group videos and subtitles video files by their folder
     * @param prioritizeNoSubtitle - display first videos which have no subtitle
     * @param groupVideoByType - type of videos group that need to be applied
     * @param sortSubtitlesSettings - choose how to sort the subtitles elements (sort by number of downloads, by date or by flags presence)
     * @param hideWrongSubtitles - hide wrong subtitles
     * @return new instance of this fragment
     */
    public static SortSettingsDialogFragment newInstance(SortSettingsDialogFragmentListener listener, Integer key, Boolean groupVideosByFolder, Boolean prioritizeNoSubtitle, Integer groupVideoByType, Integer sortSubtitlesSettings, Boolean hideWrongSubtitles) {
        SortSettingsDialogFragment f = new SortSettingsDialogFragment();
        // The listener is held only in the field, not in the arguments, so a fragment recreated by
        // the system has none until setListener is called again.
        f.setListener(listener);
        Bundle args = new Bundle();
        // putInt and putBoolean unbox their arguments, so any null parameter throws
        // NullPointerException here.
        args.putInt("key", key);
        args.putBoolean("groupingVideosByFolder", groupVideosByFolder);
        args.putBoolean("missingSubtitlesVideosFirst", prioritizeNoSubtitle);
        args.putInt("sortingVideosByType", groupVideoByType);
        args.putInt("subtitlesSortingSettings", sortSubtitlesSettings);
        args.putBoolean("hideWrongSubtitles", hideWrongSubtitles);

        f.setArguments(args);

        return f;
    }

    /**
     * @return data listener
     */
    public SortSettingsDialogFragmentListener getListener() {
        return listener;
    }

    /**
     * Sets the new data listener
     * @param listener data listener (result of the dialog box)
     */
    public void setListener(SortSettingsDialogFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public AppCompatDialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog result;

        manager.getLogger().debug("Displaying the videos and subtitles settings selection dialog");
        try {
            // Declared final so the button handler can capture it.
            final Integer key = getArguments().getInt("key");
            // Missing keys read back as false or 0. These key names must stay identical to the
            // ones written in newInstance.
            Boolean groupingVideosByFolder = getArguments().getBoolean("groupingVideosByFolder");
            Boolean missingSubtitlesVideosFirst = getArguments().getBoolean("missingSubtitlesVideosFirst");
            Integer sortingVideosByType = getArguments().getInt("sortingVideosByType");
            Integer subtitlesSortingSettings = getArguments().getInt("subtitlesSortingSettings");
            Boolean hideWrongSubtitles = getArguments().getBoolean("hideWrongSubtitles");

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_sort_dialog_title);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // No parent is passed because the AlertDialog supplies its own container for the view.
            View view = inflater.inflate(R.layout.dialog_sort, null);

            // elements for videos sorting
            final CheckBox dialogSortVideosFoldersCheckbox = (CheckBox) view.findViewById(R.id.dialogSortVideosFoldersCheckbox);
            final CheckBox dialogSortVideosMissingSubtitlesCheckbox = (CheckBox) view.findViewById(R.id.dialogSortVideosMissingSubtitlesCheckbox);
            final RadioButton radioSortVideosMergeAll = (RadioButton) view.findViewById(R.id.dialogSortVideosMergeAll);
            final RadioButton dialogSortVideosMoviesFirst = (RadioButton) view.findViewById(R.id.dialogSortVideosMoviesFirst);
            final RadioButton dialogSortVideosTVShowsFirst = (RadioButton) view.findViewById(R.id.dialogSortVideosTVShowsFirst);

            // elements for subtitles sorting
            final RadioButton radioSortSubtitleDownload = (RadioButton) view.findViewById(R.id.dialogSortSubtitleDownload);
            final RadioButton radioSortSubtitleDate = (RadioButton) view.findViewById(R.id.dialogSortSubtitleDate);
            final RadioButton radioSortSubtitleFlags = (RadioButton) view.findViewById(R.id.dialogSortSubtitleFlags);
            final CheckBox checkboxHideSubtitle = (CheckBox) view.findViewById(R.id.dialogHideSubtitle);

            // The conditional unboxes the Boolean. getBoolean never returns null, so this cannot
            // throw.
            dialogSortVideosFoldersCheckbox.setChecked(groupingVideosByFolder ? true : false);
            dialogSortVideosMissingSubtitlesCheckbox.setChecked(missingSubtitlesVideosFirst ? true : false);
            // Every branch sets all three buttons so exactly one is checked. Any value other than
            // movies-first or TV-shows-first, including 0 from a missing key, shows merge-all.
            if (sortingVideosByType.equals(SettingsManager.VIDEOS_TYPES_GROUP_MOVIES_FIRST)) {
                radioSortVideosMergeAll.setChecked(false);
                dialogSortVideosMoviesFirst.setChecked(true);
                dialogSortVideosTVShowsFirst.setChecked(false);
            } else if (sortingVideosByType.equals(SettingsManager.VIDEOS_TYPES_GROUP_TVSHOW_FIRST)) {
                radioSortVideosMergeAll.setChecked(false);
                dialogSortVideosMoviesFirst.setChecked(false);
                dialogSortVideosTVShowsFirst.setChecked(true);
            } else {
                radioSortVideosMergeAll.setChecked(true);
                dialogSortVideosMoviesFirst.setChecked(false);
                dialogSortVideosTVShowsFirst.setChecked(false);
            }

            // Subtitles follow the same pattern: values other than downloads or date, including 0,
            // select the flags button.
            if (subtitlesSortingSettings.equals(SettingsManager.SUBTITLE_SORT_DOWNLOADS)) {
                radioSortSubtitleDownload.setChecked(true);
                radioSortSubtitleDate.setChecked(false);
                radioSortSubtitleFlags.setChecked(false);
            } else if (subtitlesSortingSettings.equals(SettingsManager.SUBTITLE_SORT_DATE)) {
                radioSortSubtitleDownload.setChecked(false);
                radioSortSubtitleDate.setChecked(true);
                radioSortSubtitleFlags.setChecked(false);
            } else {
                // default behavior
                radioSortSubtitleDownload.setChecked(false);
                radioSortSubtitleDate.setChecked(false);
                radioSortSubtitleFlags.setChecked(true);
            }
            checkboxHideSubtitle.setChecked(hideWrongSubtitles);

            builder.setView(view);

            // Callback on click for positive feedback button
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Boolean groupVideosByFolder = dialogSortVideosFoldersCheckbox.isChecked();
                    Boolean prioritizeNoSubtitle = dialogSortVideosMissingSubtitlesCheckbox.isChecked();
                    Boolean hideWrongSubtitles = checkboxHideSubtitle.isChecked();
                    // This is read back in priority order, movies then TV shows. With neither
                    // checked the result is VIDEOS_TYPES_GROUP_ALL, so the merge-all button itself
                    // is never read.
                    Integer groupVideoByType = dialogSortVideosMoviesFirst.isChecked() ? SettingsManager.VIDEOS_TYPES_GROUP_MOVIES_FIRST :
                            dialogSortVideosTVShowsFirst.isChecked() ? SettingsManager.VIDEOS_TYPES_GROUP_TVSHOW_FIRST : SettingsManager.VIDEOS_TYPES_GROUP_ALL;
                    // Downloads is checked before date. With neither checked the result is
                    // SUBTITLE_SORT_FLAGS, even if no button is checked at all.
                    Integer sortSubtitlesSettings = radioSortSubtitleDownload.isChecked() ? SettingsManager.SUBTITLE_SORT_DOWNLOADS :
                            radioSortSubtitleDate.isChecked() ? SettingsManager.SUBTITLE_SORT_DATE : SettingsManager.SUBTITLE_SORT_FLAGS;
                    // Values are passed in the order of the listener signature. The Boolean and
                    // Integer arguments share types, so a swapped pair would still compile.
                    getListener().onSettingsSelected(key, groupVideosByFolder, prioritizeNoSubtitle, groupVideoByType, sortSubtitlesSettings, hideWrongSubtitles);
                }
            });

            // Callback on click for negative feedback button
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            result = builder.create();
        } catch (NullPointerException e) {
            // A missing argument bundle, activity or layout view ends here with an empty dialog,
            // so the listener is never called.
            manager.getLogger().error("Could not properly create the sort settings dialog", e);
            result = new AppCompatDialog(getActivity());
        }

        return result;
    }

    @Override
    public void onDetach() {
        // A no-op listener is swapped in on detach, so a button click delivered after the fragment
        // leaves its activity reaches nothing instead of the old listener.
        listener = dummyListener;
        super.onDetach();
    }

    /**
     * Interface to implement to get settings change values
     */
    public interface SortSettingsDialogFragmentListener {

        /**
         * Callback method when user has changed the settings
         * @param fragmentKey - to know who is calling that function
         * @param groupingVideosByFolder - group videos and subtitles video files by their folder
         * @param missingSubtitlesVideosFirst - display videos without subtitles first
         * @param groupingVideosByType - type of videos group that need to be applied
         * @param subtitlesSortingSettings - choose how to sort the subtitles elements (sort by number of downloads, by date or by flags presence)
         * @param hideWrongSubtitles - choose whether wrong subtitles must be hidden
         */
        public void onSettingsSelected(Integer fragmentKey,
                                       Boolean groupingVideosByFolder,
                                       Boolean missingSubtitlesVideosFirst,
                                       Integer groupingVideosByType,
                                       Integer subtitlesSortingSettings,
                                       Boolean hideWrongSubtitles);
    }
}
