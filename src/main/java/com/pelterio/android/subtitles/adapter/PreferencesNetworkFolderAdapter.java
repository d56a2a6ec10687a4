/*
 * Shows configured network shares, with each row displaying only the share's toString. As the
 * drag-and-drop drop and remove listener, it changes the displayed list in place and does not
 * notify observers itself.
 */
package com.pelterio.android.subtitles.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelterio.android.adapter.AbstractListAdapter;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.view.dragndrop.DropListener;
import com.pelterio.android.view.dragndrop.RemoveListener;

/**
 * Adapter for the folders list
 *
 */
public class PreferencesNetworkFolderAdapter extends AbstractListAdapter<NetworkShare> implements RemoveListener, DropListener {

	static class ViewHolder {
		TextView itemPathTextView;
	}

	public PreferencesNetworkFolderAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position >= getDisplayedData().size()) {
			return null;
		}

		View view = convertView;

		ViewHolder viewHolder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.preferences_item_network_folder, null, false);

			viewHolder = new ViewHolder();
			viewHolder.itemPathTextView = view.findViewById(R.id.folderItemPath);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		NetworkShare item = getDisplayedData().get(position);
		if (item != null) {
			viewHolder.itemPathTextView.setText(item.toString());
		}

		return view;
	}

	@Override
	public void onDrop(int from, int to) {
		NetworkShare item = getDisplayedData().get(from);
		getDisplayedData().remove(from);
		getDisplayedData().add(to, item);
	}

	@Override
	public void onRemove(int position) {
		// Positions below 0 or at or past the size are ignored.
		if (position >= 0 && position < getDisplayedData().size()) {
			getDisplayedData().remove(position);
		}
	}
}
