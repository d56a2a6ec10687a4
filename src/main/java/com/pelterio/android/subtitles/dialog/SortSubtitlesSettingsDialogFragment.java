package com.pelterio.android.subtitles.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.SettingsManager;

/**
 * Display a dialog to allow changing settings related to subtitles sorting and displaying
 */
public class SortSubtitlesSettingsDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "sortSubtitlesSettingsDialog";

    private final AndroidManager manager = AndroidManager.getInstance();

    private SortSubtitlesSettingsDialogFragmentListener listener;

    private static final SortSubtitlesSettingsDialogFragmentListener dummyListener = new SortSubtitlesSettingsDialogFragmentListener() {
        @Override
        public void onSettingsSelected(Integer key, Integer sortSubtitles, Boolean hideWrongSubtitles) {
            // Dummy method
        }
    };

    /**
     * Create a new instance of this fragment
     * @param listener - what to do when settings selection is done
     * @param key - key passed back to the listener
     * @param sortSubtitlesSettings - choose how to sort the subtitles elements (sort by number of downloads, by date or by flags presence)
     * @param hideWrongSubtitles - hide wrong subtitles
     * @return new instance of this fragment
     */
    public static SortSubtitlesSettingsDialogFragment newInstance(SortSubtitlesSettingsDialogFragmentListener listener, Integer key, Integer sortSubtitlesSettings, Boolean hideWrongSubtitles) {
        SortSubtitlesSettingsDialogFragment f = new SortSubtitlesSettingsDialogFragment();
        // The listener is held only in the field, not in the arguments, so a fragment recreated by
        // the system has none until setListener is called again.
        f.setListener(listener);
        Bundle args = new Bundle();
        // putInt and putBoolean unbox their arguments, so a null parameter throws
        // NullPointerException here.
        args.putInt("key", key);
        args.putInt("subtitlesSortingSettings", sortSubtitlesSettings);
        args.putBoolean("hideWrongSubtitles", hideWrongSubtitles);
        f.setArguments(args);

        return f;
    }

    /**
     * @return data listener
     */
    public SortSubtitlesSettingsDialogFragmentListener getListener() {
        return listener;
    }

    /**
     * Sets the new data listener
     * @param listener data listener (result of the dialog box)
     */
    public void setListener(SortSubtitlesSettingsDialogFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the sibling dialogs, this one builds a platform android.app.AlertDialog and returns a
     * plain Dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        manager.getLogger().debug("Displaying the subtitles settings selection dialog");
        // The builder is created outside the try block, so a failure still returns
        // builder.create(). That dialog holds only what was set before the exception, for example
        // the title with no view or buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        try {
            final Integer key = getArguments().getInt("key");
            // Missing keys read back as 0 or false, which fall to the default branches below.
            Integer subtitlesSortingSettings = getArguments().getInt("subtitlesSortingSettings");
            final Boolean hideWrongSubtitles = getArguments().getBoolean("hideWrongSubtitles");

            builder.setTitle(R.string.dialog_subtitle_sort_dialog_title);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_sort_subtitles, null);

            // elements for subtitles sorting
            final RadioButton radioSortSubtitleDownload = (RadioButton) view.findViewById(R.id.dialogSortSubtitleDownload);
            final RadioButton radioSortSubtitleDate = (RadioButton) view.findViewById(R.id.dialogSortSubtitleDate);
            final RadioButton radioSortSubtitleFlags = (RadioButton) view.findViewById(R.id.dialogSortSubtitleFlags);
            final CheckBox checkboxHideSubtitle = (CheckBox) view.findViewById(R.id.dialogHideSubtitle);

            // Every branch sets all three buttons so exactly one is checked. Any value other than
            // downloads or date, including 0 from a missing key, selects flags.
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
                    // This shadows the outer hideWrongSubtitles, so the value sent is the checkbox
                    // state at click time, not the initial argument.
                    Boolean hideWrongSubtitles = checkboxHideSubtitle.isChecked();
                    // Downloads is checked before date. With neither checked the result is
                    // SUBTITLE_SORT_FLAGS, so the flags button itself is never read.
                    Integer sortSubtitlesSettings = radioSortSubtitleDownload.isChecked() ? SettingsManager.SUBTITLE_SORT_DOWNLOADS :
                            radioSortSubtitleDate.isChecked() ? SettingsManager.SUBTITLE_SORT_DATE : SettingsManager.SUBTITLE_SORT_FLAGS;
                    getListener().onSettingsSelected(key, sortSubtitlesSettings, hideWrongSubtitles);
                }
            });

            // Callback on click for negative feedback button
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
        } catch (NullPointerException e) {
            manager.getLogger().error("Could not properly create the sort subtitles settings dialog", e);
        }

        return builder.create();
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
    public interface SortSubtitlesSettingsDialogFragmentListener {

        /**
         * Callback method when user has changed the settings
         * @param fragmentKey - to know who is calling that function
         * @param subtitlesSortingSettings - choose how to sort the subtitles elements (sort by number of downloads, by date or by flags presence)
         * @param hideWrongSubtitles - choose whether wrong subtitles must be hidden
         */
        public void onSettingsSelected(Integer fragmentKey,
                                       Integer subtitlesSortingSettings,
                                       Boolean hideWrongSubtitles);
    }
}
