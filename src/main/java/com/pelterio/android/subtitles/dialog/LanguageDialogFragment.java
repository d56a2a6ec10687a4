package com.pelterio.android.subtitles.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * Display a dialog allowing to choose our language
 */
public class LanguageDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "languageDialog";

    private final AndroidManager manager = AndroidManager.getInstance();

    private List<SubtitleLanguage> languages;
    private LanguageDialogFragmentListener listener;

    private static final LanguageDialogFragmentListener dummyLanguageDialogFragmentListener = new LanguageDialogFragmentListener() {
        @Override
        public void onLanguageSelectedCompleted(Integer key, List<SubtitleLanguage> languages) {
            // Do nothing, it is the dummy version
        }
    };

    /**
     * Create a new instance of this fragment
     * @param listener - what to do when language selection is done
     * @param key - key passed back to the listener
     * @param titleInt - ID of the message to display as title
     * @param languages - list of languages to choose from
     * @return new instance of this fragment
     */
    public static LanguageDialogFragment newInstance(LanguageDialogFragmentListener listener, Integer key, Integer titleInt, List<SubtitleLanguage> languages) {
        LanguageDialogFragment f = new LanguageDialogFragment();
        // The listener is held only in the field and is not restored when the system recreates the
        // fragment from its arguments.
        f.setListener(listener);
        Bundle args = new Bundle();
        // putInt unboxes key and titleInt, so null values throw NullPointerException here.
        args.putInt("key", key);
        args.putInt("titleInt", titleInt);

        // The list travels as a string array of codes because it goes through the argument bundle.
        // onCreateDialog rebuilds the list from those codes, so it survives recreation.
        String[] languageCodes = SubtitleLanguage.convertToStringArray(languages);
        args.putStringArray("languages", languageCodes);

        f.setArguments(args);

        return f;
    }

    /**
     * @return data listener
     */
    public LanguageDialogFragmentListener getListener() {
        return listener;
    }

    /**
     * Sets the new data listener
     * @param listener data listener (result of the dialog box)
     */
    public void setListener(LanguageDialogFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public AppCompatDialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog result;

        manager.getLogger().debug("Displaying the settings languages selection dialog");
        try {
            final Integer key = getArguments().getInt("key");
            int titleInt = getArguments().getInt("titleInt");
            String[] languageCodes = getArguments().getStringArray("languages");
            languages = SubtitleLanguage.loadFromStringArray(languageCodes);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(titleInt);

            CharSequence[] charSequences = new CharSequence[languages.size()];
            // This starts at -1 because of the pre-increment, so labels fill indexes 0 to size-1
            // in list order and "which" maps back to the same language.
            int i= -1;
            for (SubtitleLanguage l : languages) {
                charSequences[++i] = getText(l.getLabelAndroidCode());
            }

            builder.setItems(charSequences, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    List<SubtitleLanguage> mySelectedLanguages = new ArrayList<>();
                    // Exactly one language is ever returned, wrapped in a new list.
                    mySelectedLanguages.add(languages.get(which));
                    listener.onLanguageSelectedCompleted(key, mySelectedLanguages);
                }
            });
            result = builder.create();
        } catch (NullPointerException e) {
            // A missing argument bundle lands here and yields an empty dialog with no items, so
            // the listener is never called.
            manager.getLogger().error("Could not properly create the language dialog", e);
            result = new AppCompatDialog(getActivity());
        }

        return result;
    }

    @Override
    public void onDetach() {
        // A no-op listener is swapped in on detach, so an item click after detach calls nothing.
        // The item handler reads the field directly, not through getListener.
        listener = dummyLanguageDialogFragmentListener;
        super.onDetach();
    }

    /**
     * Interface to implement to get language change values
     */
    public interface LanguageDialogFragmentListener {

        /**
         * Callback method when user has chosen a new language
         * @param key - key given when creating the dialog
         * @param languages - list of selected languages (size == 1)
         */
        public void onLanguageSelectedCompleted(Integer key, List<SubtitleLanguage> languages);
    }
}
