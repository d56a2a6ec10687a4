package com.pelterio.android.subtitles.fragment.preferences;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelterio.android.subtitles.adapter.PreferencesMultipleSubtitlesAdapter;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.items.SubtitleLanguageItem;

import java.util.List;

/**
 * Multiple-choice list of manual download languages. Each item keeps its own checked state, and
 * the list is saved as each row is checked or unchecked, and on pause.
 */
public class PreferencesManualDownloadLanguagesListFragment
        extends ListFragment
        implements AdapterView.OnItemClickListener
{
    private final AndroidManager manager = AndroidManager.getInstance();

    private PreferencesMultipleSubtitlesAdapter adapter;
    private List<SubtitleLanguageItem> displayedLanguages;

    @Override
    public void onCreate(
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        manager.getLogger().debug("Displaying settings fragment for languages");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setOnItemClickListener(this);

        adapter = new PreferencesMultipleSubtitlesAdapter(getActivity());
        // The same list object goes to the adapter, so toggling an item changes what the adapter
        // shows.
        displayedLanguages = manager.getSettingsManager().loadManualLanguagesItems(getActivity());
        adapter.updateData(displayedLanguages);
        setListAdapter(adapter);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Save first, then clear, and tell the adapter, whose list it is. onResume reloads the
        // list, so clearing it loses nothing that was saved.
        manager.getSettingsManager().saveManualLanguagesItems(getActivity(), displayedLanguages);
        displayedLanguages.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id)
    {
        // The position indexes displayedLanguages, the same list the adapter holds.
        SubtitleLanguageItem selectedLanguage = displayedLanguages.get(position);
        if (selectedLanguage.getIsChecked())
        {
            selectedLanguage.setIsChecked(false);
        }
        else
        {
            selectedLanguage.setIsChecked(true);
        }

        // Passed to the adapter again so the row redraws with its new checked state.
        adapter.updateData(displayedLanguages);
        manager.getSettingsManager().saveManualLanguagesItems(getActivity(), displayedLanguages);
    }

}
