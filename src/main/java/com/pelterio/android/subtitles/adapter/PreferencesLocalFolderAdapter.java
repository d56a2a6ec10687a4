/*
 * Shows the configured local folders, each with its name, full path from toString and a lock icon
 * that reflects write access. As the drag-and-drop drop and remove listener, it reorders or
 * removes entries directly in the displayed list; neither of these methods notifies observers.
 */
package com.pelterio.android.subtitles.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelterio.android.adapter.AbstractListAdapter;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.view.dragndrop.DropListener;
import com.pelterio.android.view.dragndrop.RemoveListener;

/**
 * Adapter for the folders list
 *
 */
public class PreferencesLocalFolderAdapter extends AbstractListAdapter<AndroidFile> implements RemoveListener, DropListener {

	static class ViewHolder {
		TextView itemPathTextView;
		TextView itemNameTextView;
		ImageView itemStatusIcon;
	}

	public PreferencesLocalFolderAdapter(Context context) {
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
			view = inflater.inflate(R.layout.preferences_item_local_folder, null, false);

			viewHolder = new ViewHolder();
			viewHolder.itemPathTextView = view.findViewById(R.id.folderItemPath);
			viewHolder.itemNameTextView = view.findViewById(R.id.folderItemName);
			viewHolder.itemStatusIcon = view.findViewById(R.id.folderItemStatusIcon);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The name and the full path go to separate text views, and the icon follows canWrite.
		AndroidFile item = getDisplayedData().get(position);
		if (item != null) {
			viewHolder.itemNameTextView.setText(item.getName());
			viewHolder.itemPathTextView.setText(item.toString());
			if (item.canWrite()) {
				viewHolder.itemStatusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.action_unlocked));
			} else {
				viewHolder.itemStatusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.action_locked));
			}
		}

		return view;
	}

	@Override
	public void onDrop(int from, int to) {
		AndroidFile item = getDisplayedData().get(from);
		getDisplayedData().remove(from);
		getDisplayedData().add(to, item);
	}

	@Override
	public void onRemove(int position) {
		// A position outside the list is ignored.
		if (position >= 0 && position < getDisplayedData().size()) {
			getDisplayedData().remove(position);
		}
	}
}
