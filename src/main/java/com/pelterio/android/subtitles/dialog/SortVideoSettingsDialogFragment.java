/*
 * Shows a dialog for choosing how videos are sorted. The options are grouping by folder, listing
 * videos that lack subtitles first, and one of three video type orders. newInstance packs the
 * current values and a caller-chosen key into the arguments bundle. onCreateDialog reads them
 * back, presets two check boxes and three radio buttons, and on OK reads the widgets again and
 * hands the key and the new values to the listener. The listener lives in a plain field rather
 * than in the arguments, and onDetach replaces it with a no-op one.
 */
package com.pelterio.android.subtitles.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.SettingsManager;

public class SortVideoSettingsDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "sortVideoSettingsDialog";
    private final AndroidManager manager = AndroidManager.getInstance();
    private SortVideoSettingsDialogFragmentListener listener;
    /**
     * No-op listener installed by onDetach, so a click handled after detaching calls this instead
     * of a listener that belongs to a gone host.
     */
    private static final SortVideoSettingsDialogFragmentListener dummyListener = new SortVideoSettingsDialogFragmentListener() {
        @Override
        public void onSettingsSelected(final Integer key, final Boolean groupingVideosByFolder, final Boolean missingSubtitlesVideosFirst, final Integer sortingVideosByType) {
            // Do nothing
        }
    };

    // Listener
    public interface SortVideoSettingsDialogFragmentListener {
        /**
         * Called only from the OK button. The key is the value given to newInstance, passed back
         * unchanged, and the three values are read from the widgets at click time.
         */
        void onSettingsSelected(final Integer key, final Boolean groupingVideosByFolder, final Boolean missingSubtitlesVideosFirst, final Integer sortingVideosByType);
    }

    /**
     * Public default constructor
     */
    public SortVideoSettingsDialogFragment() {
    }

    /**
     * Create a new fragment
     *
     * @param listener               the listener
     * @param groupingVideosByFolder the group videos by folder
     * @return the fragment
     */
    public static SortVideoSettingsDialogFragment newInstance(final SortVideoSettingsDialogFragmentListener listener, final Integer key, final Boolean groupingVideosByFolder,
                                                             final Boolean missingSubtitlesVideosFirst, final Integer sortingVideosByType) {
        final SortVideoSettingsDialogFragment fragment = new SortVideoSettingsDialogFragment();
        fragment.setListener(listener);
        Bundle bundle = new Bundle();
        // The boxed arguments are unboxed here, so a null key, flag or type makes this call throw
        // NullPointerException in the caller before any dialog exists.
        bundle.putInt("key", key);
        bundle.putBoolean("groupingVideosByFolder", groupingVideosByFolder);
        bundle.putBoolean("missingSubtitlesVideosFirst", missingSubtitlesVideosFirst);
        bundle.putInt("sortingVideosByType", sortingVideosByType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @return the listener
     */
    public SortVideoSettingsDialogFragmentListener getListener() {
        return listener;
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(final SortVideoSettingsDialogFragmentListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("all")
    @Override
    public AppCompatDialog onCreateDialog(final Bundle savedInstanceState) {
        manager.getLogger().debug("Displaying the videos settings selection dialog");
        try {
            // If the arguments or the activity are missing, the NullPointerException that follows
            // is caught at the end of this method, which then returns an empty dialog.
            final int key = getArguments().getInt("key");
            final Boolean groupingVideosByFolder = getArguments().getBoolean("groupingVideosByFolder");
            final Boolean missingSubtitlesVideosFirst = getArguments().getBoolean("missingSubtitlesVideosFirst");
            // getInt yields 0 when the key is absent, and 0 then falls into the merge-all branch
            // below unless it equals one of the two constants.
            final Integer sortingVideosByType = getArguments().getInt("sortingVideosByType");

            final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sort_videos, null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_video_sort_dialog_title);
            final CheckBox dialogSortVideosFoldersCheckbox = (CheckBox) view.findViewById(R.id.dialogSortVideosFoldersCheckbox);
            final CheckBox dialogSortVideosMissingSubtitlesCheckbox = (CheckBox) view.findViewById(R.id.dialogSortVideosMissingSubtitlesCheckbox);
            final RadioButton dialogSortVideosMergeAll = (RadioButton) view.findViewById(R.id.dialogSortVideosMergeAll);
            final RadioButton dialogSortVideosMoviesFirst = (RadioButton) view.findViewById(R.id.dialogSortVideosMoviesFirst);
            final RadioButton dialogSortVideosTVShowsFirst = (RadioButton) view.findViewById(R.id.dialogSortVideosTVShowsFirst);

            if (groupingVideosByFolder) {
                dialogSortVideosFoldersCheckbox.setChecked(true);
            } else {
                dialogSortVideosFoldersCheckbox.setChecked(false);
            }

            if (missingSubtitlesVideosFirst) {
                dialogSortVideosMissingSubtitlesCheckbox.setChecked(true);
            } else {
                dialogSortVideosMissingSubtitlesCheckbox.setChecked(false);
            }

            // Exactly one radio button ends up checked. Any value that is neither the movies-first
            // nor the TV-shows-first constant selects merge all, including VIDEOS_TYPES_GROUP_ALL
            // and unknown integers.
            if (sortingVideosByType.equals(SettingsManager.VIDEOS_TYPES_GROUP_MOVIES_FIRST)) {
                dialogSortVideosMergeAll.setChecked(false);
                dialogSortVideosMoviesFirst.setChecked(true);
                dialogSortVideosTVShowsFirst.setChecked(false);
            } else if (sortingVideosByType.equals(SettingsManager.VIDEOS_TYPES_GROUP_TVSHOW_FIRST)) {
                dialogSortVideosMergeAll.setChecked(false);
                dialogSortVideosMoviesFirst.setChecked(false);
                dialogSortVideosTVShowsFirst.setChecked(true);
            } else {
                dialogSortVideosMergeAll.setChecked(true);
                dialogSortVideosMoviesFirst.setChecked(false);
                dialogSortVideosTVShowsFirst.setChecked(false);
            }

            builder.setView(view);
            // The click handler closes over the final widget references and the key, so it reads
            // the state the user left in the widgets, not the initial arguments.
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    final Boolean newGroupingVideosByFolder = dialogSortVideosFoldersCheckbox.isChecked();
                    final Boolean newMissingSubtitlesVideosFirst = dialogSortVideosMissingSubtitlesCheckbox.isChecked();
                    final Integer newSortingVideosByType;
                    // Reverses the mapping used to preset the radios, so a value shown as
                    // movies-first or TV-shows-first comes back as the same constant. Anything
                    // else comes back as VIDEOS_TYPES_GROUP_ALL.
                    if (dialogSortVideosMoviesFirst.isChecked()) {
                        newSortingVideosByType = SettingsManager.VIDEOS_TYPES_GROUP_MOVIES_FIRST;
                    } else if (dialogSortVideosTVShowsFirst.isChecked()) {
                        newSortingVideosByType = SettingsManager.VIDEOS_TYPES_GROUP_TVSHOW_FIRST;
                    } else {
                        newSortingVideosByType = SettingsManager.VIDEOS_TYPES_GROUP_ALL;
                    }
                    // Uses whatever listener is set at click time, which is the no-op one after
                    // onDetach.
                    getListener().onSettingsSelected(key, newGroupingVideosByFolder, newMissingSubtitlesVideosFirst, newSortingVideosByType);
                }
            });
            // Cancel only dismisses the dialog, and the listener is not told.
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    // User cancelled the dialog
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        } catch (NullPointerException exception) {
            manager.getLogger().error("Could not properly create the sort videos settings dialog", exception);
            // A bare AppCompatDialog with the fragment's theme is returned so the fragment still
            // has a dialog to show after the failure.
            return new AppCompatDialog(requireContext(), getTheme());
        }
    }

    @Override
    public void onDetach() {
        // Swapping before super.onDetach means a late OK callback never reaches the detached host.
        listener = dummyListener;
        super.onDetach();
    }

}
