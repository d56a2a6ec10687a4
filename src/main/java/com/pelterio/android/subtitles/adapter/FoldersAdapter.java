package com.pelterio.android.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelterio.android.adapter.AbstractListAdapter;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;

/**
 * Adapter for the list of writable local folders.
 */
public class FoldersAdapter extends AbstractListAdapter<AndroidFile> {

    /**
     * Main constructor
     *
     * @param context the android context to reach resources from the adapter
     */
    public FoldersAdapter(Context context) {
        super(context);
        // We load the data displayed by default (writable folders)
        AndroidManager currentManager = AndroidManager.getInstance();
        // The list is filled at construction with the writable folders, so it has data before any
        // later update.
        updateData(currentManager.getSettingsManager().loadWritableLocalFolders(context));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the data yield no view instead of throwing.
        if (position >= getDisplayedData().size()) {
            return null;
        }
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater viewInflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so layout_ attributes on the item's root are not applied.
            convertView = viewInflater.inflate(R.layout.dialog_choose_subtitle_path_item, null, false);
            holder = new ViewHolder();
            holder.itemPathTextView = convertView.findViewById(R.id.folderItemPath);
            // for doing quick access
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // We set the folder name in the view
        AndroidFile itemFile = getDisplayedData().get(position);
        // A null entry keeps whatever text the recycled row already held.
        if (itemFile != null) {
            holder.itemPathTextView.setText(itemFile.getName());
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the data changes.
        return position;
    }
    
    static class ViewHolder {
        TextView itemPathTextView;
    }
    
}
