package com.pelterio.android.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelterio.android.adapter.AbstractListAdapter;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;

import java.util.List;

/**
 * Adapter used to display the subtitles search history
 */
public class  SearchesHistoryAdapter extends AbstractListAdapter<SubtitleSearchCriteria>
{
    /**
     * Constructor
     * @param context context to use
     */
    public SearchesHistoryAdapter(Context context)
    {
        // The history is read from the local database only in this constructor; the list then
        // shows that snapshot until updateData is given new data.
        super(context);
        
        //Load the list of searches in the local database
        List<SubtitleSearchCriteria> searches = AndroidManager.getInstance().getSearchesDbManager().loadSearches(context);
        updateData(searches);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position)
    {
        // Item ids are the stored search ids, not positions, so an id stays with the same search
        // when rows shift.
        List<SubtitleSearchCriteria> searches = getDisplayedData();
        return searches.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Returning null here avoids the exception that get(position) would throw past the end of
        // the list.
        if (position >= getDisplayedData().size()) //Requesting views for removed elements
        {
            return null;
        }

        ViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the layout params of the item root are not resolved
            // against the list.
            convertView = layoutInflater.inflate(R.layout.item_search_history, null, false);
            holder = new ViewHolder();
            holder.itemSearchMedia = (TextView) convertView.findViewById(R.id.searchMedia);
            holder.itemSearchMediaType = (TextView) convertView.findViewById(R.id.searchMediaType);
            convertView.setTag(holder);
        }
        else
        {
            // A recycled row already carries the holder set at inflation; the cast holds because
            // only this one layout is inflated here.
            holder = (ViewHolder) convertView.getTag();
        }

        // On recupere le critere de recherche correspondant
        SubtitleSearchCriteria criteria = getDisplayedData().get(position);

        // On remplit la ligne
        if(criteria != null)
        {
            // Media searched
            if(criteria.getYear() != null)
            {
                // A search shows in the TV show format only when season and episode are both set;
                // season 2 with no episode falls back to the movie format.
                if(criteria.getSeason() != null && criteria.getEpisode() != null) 
                {
                    holder.itemSearchMedia.setText(getContext().getString(R.string.subtitle_criteria_history_tvshow_with_year, criteria.getName(), criteria.getSeason().toString(), criteria.getEpisode().toString(), criteria.getYear().toString()));
                }
                else
                {
                    holder.itemSearchMedia.setText(getContext().getString(R.string.subtitle_criteria_history_movie_with_year, criteria.getName(), criteria.getYear().toString()));
                }
            }
            else
            {
                if(criteria.getSeason() != null && criteria.getEpisode() != null) 
                {
                    holder.itemSearchMedia.setText(getContext().getString(R.string.subtitle_criteria_history_tvshow, criteria.getName(), criteria.getSeason().toString(), criteria.getEpisode().toString()));
                }
                else
                {
                    holder.itemSearchMedia.setText(getContext().getString(R.string.subtitle_criteria_history_movie, criteria.getName()));
                }
            }

            // Media type
            holder.itemSearchMediaType.setText(getContext().getString(criteria.getType().getLabelId()));
        }
        return convertView;
    }

    /**
     * Used in the getView method, it holds different objects associated to a view to prevent to have to search an element from its layout all the time.
     */
    static class ViewHolder
    {
        TextView itemSearchMedia;   // Searched media (title / season / episode / year)
        TextView itemSearchMediaType;   // Media type (movie or episode)
    }
}
