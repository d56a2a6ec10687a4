package com.pelterio.android.subtitles.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.adapter.FoldersAdapter;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;

/**
 * Display a dialog allowing the user to choose a destination folder and a name for a subtitle file
 */
public class ChooseSubtitleDestinationDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "chooseSubtitleDestinationDialog";

    private final AndroidManager manager = AndroidManager.getInstance();

    private ChooseSubtitleDestinationDialogFragmentListener listener;

    private static final ChooseSubtitleDestinationDialogFragmentListener dummyListener = new ChooseSubtitleDestinationDialogFragmentListener() {
        @Override
        public void onFolderChosen(Integer key, AndroidFile destinationFolder, AndroidFile destinationSubtitle) {
            // dummy method
        }
    };

    /**
     * Create a new instance of this fragment
     * @param listener - what to do when the dialog result has been computed
     * @param key - key passed back to the listener
     * @param videoName - initial name proposed for the subtitle file
     * @return new instance of this fragment
     */
    public static ChooseSubtitleDestinationDialogFragment newInstance(ChooseSubtitleDestinationDialogFragmentListener listener, Integer key, String videoName) {
        ChooseSubtitleDestinationDialogFragment f = new ChooseSubtitleDestinationDialogFragment();
        // The listener is held only in the field, not in the arguments, so a fragment recreated by
        // the system has none until setListener is called again.
        f.setListener(listener);
        Bundle args = new Bundle();
        // putInt unboxes key, so a null key throws NullPointerException here.
        args.putInt("key", key);
        args.putString("filename", videoName);
        f.setArguments(args);

        return f;
    }

    /**
     * @return data listener
     */
    public ChooseSubtitleDestinationDialogFragmentListener getListener() {
        return listener;
    }

    /**
     * Sets data listener
     * @param listener what to do when the dialog result has been computed
     */
    public void setListener(ChooseSubtitleDestinationDialogFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public AppCompatDialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog result;

        manager.getLogger().debug("Displaying the subtitle destination dialog");
        try {
            final Integer key = getArguments().getInt("key");
            String videoName = getArguments().getString("filename");

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_choose_subtitle_path_title);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // No parent is passed because the AlertDialog supplies its own container for the view.
            View view = inflater.inflate(R.layout.dialog_choose_subtitle_path, null);

            // path elements for subtitle file
            final EditText dialogChooseSubtitlePathValue = (EditText) view.findViewById(R.id.dialogChooseSubtitlePathValue);
            dialogChooseSubtitlePathValue.setText(videoName);

            final Spinner dialogChooseSubtitleFolderValue = (Spinner) view.findViewById(R.id.dialogChooseSubtitleFolderValue);
            dialogChooseSubtitleFolderValue.setAdapter(new FoldersAdapter(getActivity()));

            builder.setView(view);

            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AndroidFile destinationFolder = (AndroidFile) dialogChooseSubtitleFolderValue.getSelectedItem();
                    // The typed name is used as is and ".srt" is always appended: "Movie" becomes
                    // "Movie.srt", and "Movie.srt" becomes "Movie.srt.srt".
                    String destinationFileName = dialogChooseSubtitlePathValue.getText().toString();
                    AndroidFile destinationSubtitle = null;
                    // With no folder selected (empty spinner) or an empty name, the listener is
                    // still called, with destinationSubtitle left null.
                    if (destinationFolder != null && destinationFileName.length() > 0) {
                        // actually we consider that it will be a SubRip file
                        destinationSubtitle = destinationFolder.create(destinationFileName + ".srt");
                    }

                    getListener().onFolderChosen(key, destinationFolder, destinationSubtitle);
                }
            });

            // Cancel only dismisses the dialog; the listener is not called.
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });

            result = builder.create();
        } catch (NullPointerException e) {
            // A null argument bundle, activity or layout view lands here. The fallback dialog has
            // no content or buttons, so the listener is never called.
            manager.getLogger().error("Could not properly create the subtitle destination dialog", e);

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
     * Interface to implement to get the result of the dialog
     */
    public interface ChooseSubtitleDestinationDialogFragmentListener {

        /**
         * Callback method when user has chosen where to save the file
         * @param key - key given when creating the dialog
         * @param destinationFolder - where to put the subtitle file
         * @param destinationSubtitle - the resulted file (null if no folder is selected or the name is empty)
         */
        public void onFolderChosen(Integer key, AndroidFile destinationFolder, AndroidFile destinationSubtitle);
    }
}
