/*
 * Shows subtitle search results grouped by origin, with a header row per origin, a detail row per
 * subtitle file and a placeholder row for the empty item type. New data goes through updateData,
 * which stores the hide flag, optionally filters each group down to certified matches or titles
 * equal to a reference searched title, sorts the items with the comparator picked by the order
 * setting, and passes the result to the superclass. getView then asks getItemViewType which kind
 * of row a position is, inflates or recycles the matching layout, and fills it from the displayed
 * data. The empty row's text reads the flag stored by updateData, so updateData must run before
 * any empty row is drawn, because that Boolean is unboxed in getView.
 */
package com.pelterio.android.subtitles.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelterio.android.adapter.AbstractGroupListAdapter;
import com.pelterio.android.model.list.GroupedItems;
import com.pelterio.android.model.list.ItemsGroup;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.SettingsManager;
import com.pelterio.android.subtitles.model.subtitle.SubtitleDateComparator;
import com.pelterio.android.subtitles.model.subtitle.SubtitleDownloadComparator;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileCertification;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFlagsComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter used to display the subtitles list
 */
public class  SubtitlesListAdapter extends AbstractGroupListAdapter<SubtitleFileOrigin, SubtitleFile>
{
    /** Save in the adapter if we have to hide wrong subtitles found */
    private Boolean hideWrongSubtitles;

    /**
     * Constructor
     *
     * @param context context to use
     */
    public SubtitlesListAdapter(Context context)
    {
        super(context);
    }


    /**
     * Each of the three branches caches its child views in a holder stored as the view tag, and
     * casts the tag back when a view is recycled, so a recycled convertView must have been
     * inflated for the same view type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Positions at or past the current count can still be requested after the data shrinks; no
        // view is built for them.
        if (position >= getDisplayedData().getCount()) //Requesting views for removed elements
        {
            return null;
        }

        // Get view type and create/update view according to view type
        Integer itemViewType = getItemViewType(position);
        // The view type is a boxed Integer, so equals is used to compare it with the GroupedItems
        // constants.
        if(GroupedItems.ITEM_TYPE_EMPTY.equals(itemViewType))
        {
            ViewHolderEmpty holder;
            if (convertView == null)
            {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                convertView = layoutInflater.inflate(R.layout.item_subtitle_empty, null, false);
                holder = new ViewHolderEmpty();
                holder.subtitleItemEmptyOriginTextView = (TextView) convertView.findViewById(R.id.subtitleItemEmptyOriginTextView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolderEmpty) convertView.getTag();
            }

            // Set origin name
            if(hideWrongSubtitles)
            {
                // With filtering active the empty row uses a different message, since a group can
                // be empty only because its non-matching subtitles were removed.
                holder.subtitleItemEmptyOriginTextView.setText(R.string.subtitle_item_empty_hidden_origin);
            }
            else
            {
                holder.subtitleItemEmptyOriginTextView.setText(R.string.subtitle_item_empty_origin);
            }
        }
        else if(GroupedItems.ITEM_TYPE_GROUP.equals(itemViewType))
        {
            ViewHolderOrigin holder;
            if (convertView == null)
            {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                convertView = layoutInflater.inflate(R.layout.item_subtitle_origin, null, false);
                holder = new ViewHolderOrigin();
                holder.subtitleItemOriginTextView = (TextView) convertView.findViewById(R.id.subtitleItemOriginTextView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolderOrigin) convertView.getTag();
            }

            // Fill the view
            SubtitleFileOrigin origin = (SubtitleFileOrigin) getDisplayedData().getItem(position);
            // A null origin leaves the header text unchanged, so a recycled header keeps whatever
            // text it showed before.
            if(origin != null)
            {
                // Set origin name
                holder.subtitleItemOriginTextView.setText(origin.getLabelId());
            }

        }
        else if(GroupedItems.ITEM_TYPE_ITEM.equals(itemViewType))
        {
            ViewHolderSubtitle holder;
            if (convertView == null)
            {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                convertView = layoutInflater.inflate(R.layout.item_subtitle, null, false);
                holder = new ViewHolderSubtitle();
                holder.subtitleItemLanguageImageView = (ImageView) convertView.findViewById(R.id.subtitleItemLanguageImage);
                holder.subtitleItemNameTextView = (TextView) convertView.findViewById(R.id.subtitleItemName);
                holder.subtitleItemDateTextView = (TextView) convertView.findViewById(R.id.subtitleItemDate);
                holder.subtitleItemReleaseTextView = (TextView) convertView.findViewById(R.id.subtitleItemRelease);
                holder.subtitleItemDetailsTextView = (TextView) convertView.findViewById(R.id.subtitleItemDetails);
                holder.subtitleItemFlagsTextView = (TextView) convertView.findViewById(R.id.subtitleItemFlags);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolderSubtitle) convertView.getTag();
            }
    
            // Get subtitle and fill view
            SubtitleFile subtitle = (SubtitleFile) getDisplayedData().getItem(position);
            if(subtitle != null)
            {
                // Set subtitle country flag
                if(subtitle.getLangage() != null)
                {
                    // The language supplies its own drawable resource id; a subtitle without a
                    // language gets the unknown-country drawable instead.
                    holder.subtitleItemLanguageImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), subtitle.getLangage().getDrawableAndroidCode()));
                }
                else
                {
                    holder.subtitleItemLanguageImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.country_unknown));
                }
    
                // Get subtitle string values
                String title = getDisplayedString(subtitle.getTitle());
                // These values go through getDisplayedString so a missing field is formatted as an
                // empty string instead of "null"; for example a null year gives "" in both name
                // formats.
                String season = getDisplayedString(subtitle.getSeason());
                String episode = getDisplayedString(subtitle.getEpisode());
                String year = getDisplayedString(subtitle.getYear());
    
                // Set subtitle file name
                if(subtitle.getSeason() != null && subtitle.getEpisode() != null)
                {
                    //If the season and episode are defined the media is a TV show
                    holder.subtitleItemNameTextView.setText(getContext().getString(R.string.subtitle_item_tvshow, title, season, episode, year));
                }
                else
                {
                    // The movie format is used whenever season or episode is missing, so season 2
                    // with no episode still shows as a movie with only title and year.
                    holder.subtitleItemNameTextView.setText(getContext().getString(R.string.subtitle_item_movie, title, year));
                }
    
                // Set subtitle name color
                if(subtitle.getCertification().isAMatch())
                {
                    // Certified matches get a red name.
                    holder.subtitleItemNameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                }
                else
                {
                    // Other rows copy the details view's color list, which this adapter never
                    // changes, so a recycled row that was red goes back to the normal color.
                    holder.subtitleItemNameTextView.setTextColor(holder.subtitleItemDetailsTextView.getTextColors());
                }
    
                // subtitle date
                if(subtitle.getDate() != null)
                {
                    // The date is formatted with the device's short date format; without a date
                    // the label is still shown with an empty value.
                    holder.subtitleItemDateTextView.setText(getContext().getString(R.string.subtitle_item_date, DateFormat.getDateFormat(getContext()).format(subtitle.getDate())));
                }
                else
                {
                    holder.subtitleItemDateTextView.setText(getContext().getString(R.string.subtitle_item_date, ""));
                }
    
                // Set subtitle details
                if(subtitle.getDownloads() != null)
                {
                    // Download counts use the same null-to-empty conversion before going into the
                    // localized label.
                    String downloads = getDisplayedString(subtitle.getDownloads());
                    String details = getContext().getString(R.string.subtitle_item_nb_downloads, downloads);
                    holder.subtitleItemDetailsTextView.setText(details);
                    holder.subtitleItemDetailsTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Rows without a download count hide the details line entirely, and a recycled
                    // row shows it again when a count is present.
                    holder.subtitleItemDetailsTextView.setVisibility(View.GONE);
                }
    
                // Set subtitle flags
                StringBuilder flags = new StringBuilder();
                // PERFECTMATCH and FILENAMEMATCH are mutually exclusive labels, then the extended,
                // HD and hearing-impaired labels follow in that order; a filename match for HD
                // gives "<filename match> - <HD>".
                if(SubtitleFileCertification.PERFECTMATCH.compareTo(subtitle.getCertification()) == 0)
                {
                    flags.append(getContext().getString(R.string.subtitle_item_perfect_match));
                }
                else if(SubtitleFileCertification.FILENAMEMATCH.compareTo(subtitle.getCertification()) == 0)
                {
                    flags.append(getContext().getString(R.string.subtitle_item_filename_match));
                }
                if(subtitle.getIsForExtendedVersion())
                {
                    // A separator is added only when an earlier label was already written, so the
                    // text never starts with " - ".
                    if(flags.length() > 0)
                    {
                        flags.append(" - ");
                    }
                    flags.append(getContext().getString(R.string.subtitle_item_extended_version));
                }
                if(subtitle.getIsForHD())
                {
                    if(flags.length() > 0)
                    {
                        flags.append(" - ");
                    }
                    flags.append(getContext().getString(R.string.subtitle_item_is_for_hd));
                }
                if(subtitle.getIsForHearingImpaired())
                {
                    if(flags.length() > 0)
                    {
                        flags.append(" - ");
                    }
                    flags.append(getContext().getString(R.string.subtitle_item_hearing_impaired));
                }
                // Display/hide flags
                if(flags.length() > 0)
                {
                    holder.subtitleItemFlagsTextView.setText(flags.toString());
                    holder.subtitleItemFlagsTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // The text is reset even though the view is hidden, so a recycled row does not
                    // keep stale flags.
                    holder.subtitleItemFlagsTextView.setText(flags.toString());
                    holder.subtitleItemFlagsTextView.setVisibility(View.GONE);
                }
    
                // Set subtitle release
                if(subtitle.getRelease() != null)
                {
                    holder.subtitleItemReleaseTextView.setText(getContext().getString(R.string.subtitle_item_released, subtitle.getRelease()));
                    // The release size is set to four pixels below the name's current size on
                    // every bind; the name's size is never changed here, so recycling does not
                    // shrink it step by step.
                    holder.subtitleItemReleaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.subtitleItemNameTextView.getTextSize() - 4);
                    holder.subtitleItemReleaseTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Clearing and hiding the release keeps a recycled row from showing the
                    // previous subtitle's release.
                    holder.subtitleItemReleaseTextView.setText("");
                    holder.subtitleItemReleaseTextView.setVisibility(View.GONE);
                }
    
            }
        }

        // For a type that matches none of the three branches, the incoming convertView is returned
        // as it is, which may be null.
        return convertView;
    }

    /**
     * Get the object as a string without any NULL init
     *
     * @param object object to parsefor a  string
     *
     * @return the string matching the input object
     */
    private String getDisplayedString(Object object)
    {
        // Only null is replaced; any other object uses its own toString.
        if(object == null)
        {
            return "";
        }
        else
        {
            return object.toString();
        }
    }

    /**
     * Update the data displayed.
     *
     * @param data the data
     *
     * @param order order the data displayed
     *
     * @param hideWrongSubtitles true if we have to hide the subtitles that's don't matches
     */
    public void updateData(GroupedItems<SubtitleFileOrigin, SubtitleFile> data, Integer order, Boolean hideWrongSubtitles)
    {
        // On stocke si on doit cacher les sous titres faux
        this.hideWrongSubtitles = hideWrongSubtitles;

        // Si on cache les faux on fait le tri
        if(this.hideWrongSubtitles)
        {
            // According to hideWrongSubtitles, get the data to display
            GroupedItems<SubtitleFileOrigin, SubtitleFile> finalData = new GroupedItems<>();
            // While hiding, a null input or null group list still produces an empty GroupedItems,
            // so the list is cleared; without hiding, a null input leaves the previous data in
            // place.
            if(data != null && data.getGroups() != null)
            {
                // The reference title is chosen once and shared across all groups, not chosen
                // again for each origin.
                String mediaTitle = null;
                for(ItemsGroup<SubtitleFileOrigin, SubtitleFile> group : data.getGroups())
                {
                    // Every group is added back to finalData even if its filtered list is empty,
                    // so each origin stays in the data.
                    List<SubtitleFile> revelantSubtitles = new ArrayList<>();
                    SubtitleFileOrigin groupSubtitleFileOrigin = group.getGroup();
                    List<SubtitleFile> groupSubtitles = group.getItems();

                    // On ne conserve que les fichiers qui matchent ou qui ont un titre identique au titre recherche
                    if(!groupSubtitles.isEmpty())
                    {
                        // On prend comme referent le premier titre recherche...
                        if(mediaTitle == null)
                        {
                            // The reference is the lowercased searched name from the first
                            // subtitle of the first non-empty group, so that subtitle's criteria
                            // and name must be non-null.
                            mediaTitle = groupSubtitles.get(0).getCriteria().getName().toLowerCase(Locale.getDefault());
                        }

                        for(SubtitleFile subtitle : groupSubtitles)
                        {
                            if(subtitle.getCertification().isAMatch())
                            {
                                revelantSubtitles.add(subtitle);
                            }
                            else if(subtitle.getTitle() != null && subtitle.getTitle().toLowerCase(Locale.getDefault()).compareTo(mediaTitle) == 0)
                            {
                                // A non-matching subtitle is kept only when its lowercased title
                                // equals the reference exactly; with reference "the office", "The
                                // Office" is kept but "The Office US" is dropped, and a null title
                                // is dropped.
                                revelantSubtitles.add(subtitle);
                            }
                        }
                    }

                    // On ajoute ce couple a la liste de ceulx a afficher
                    finalData.addGroup(groupSubtitleFileOrigin, revelantSubtitles);
                }
            }

            // finaly update the data
            data = finalData;
        }

        if(data != null)
        {
            // Tri on download count
            if(SettingsManager.SUBTITLE_SORT_DOWNLOADS.equals(order))
            {
                // The order is compared with equals, so a null or unknown order falls through to
                // the flags comparator; sortItems is given one comparator that orders items of
                // GroupedItems by downloads, date or flags.
                data.sortItems(new SubtitleDownloadComparator());
            }
            // tri on Date
            else if(SettingsManager.SUBTITLE_SORT_DATE.equals(order))
            {
                data.sortItems(new SubtitleDateComparator());
            }
            // Order on flag by default
            else
            {
                data.sortItems(new SubtitleFlagsComparator());
            }
            // The superclass only receives data that has already been filtered and sorted.
            super.updateData(data);
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are row positions, so an id follows the position and not the subtitle when the data
        // changes.
        return position;
    }

    /**
     * Subtitle origin view holder
     */
    static class ViewHolderOrigin
    {
        TextView subtitleItemOriginTextView; //Subtitle divider origin textview
    }

    /**
     * Simple empty textview view holder
     */
    static class ViewHolderEmpty
    {
        TextView subtitleItemEmptyOriginTextView; //Displayed when no subtitle are found
    }

    /**
     * Simple subtitle file view holder
     */
    static class ViewHolderSubtitle
    {
        ImageView subtitleItemLanguageImageView; //Subtitle language flag
        TextView subtitleItemNameTextView; //Subtitle name
        TextView subtitleItemDateTextView; //Subtitle upload date txt view
        TextView subtitleItemDetailsTextView; //Subtitle details txt view
        TextView subtitleItemReleaseTextView; //Subtitle release (can be null)
        TextView subtitleItemFlagsTextView; //Subtitle flags (can be "" and not null)
    }
}
