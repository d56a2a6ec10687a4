/*
 * Lists candidate folders for the media scan settings and forwards checkbox changes to a
 * MediaScanSettingsListener. In root mode a row shows the full path and hides the checkbox;
 * otherwise it shows the folder name and a checkbox. Whether a box is checked comes from comparing
 * the item path with the list given to setSelectedFolders. Each row also shows singular or plural
 * counts of subfolders and files and a lock icon that reflects write access. The adapter never
 * changes the selected list itself; toggles only reach the listener.
 */
package com.pelterio.android.subtitles.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelterio.android.adapter.AbstractListAdapter;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.items.MediaFolderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the add folder list
 *
 */
public class PreferencesFolderAddFoldersAdapter extends AbstractListAdapter<MediaFolderItem> implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Starts empty, so no box is checked until setSelectedFolders supplies a list; the setter
	 * stores the given list itself.
	 */
	private List<AndroidFile> selectedFolders;
	/**
	 * Switches rows between the path with no checkbox (root) and the name with a checkbox.
	 */
	private Boolean isRoot = false;
	private final MediaScanSettingsListener listener;

	/**
	 * Receives each user toggle: addFolder when a box becomes checked and removeFolder when it is
	 * cleared.
	 */
	public interface MediaScanSettingsListener {
		void addFolder(MediaFolderItem folder);
		void removeFolder(MediaFolderItem folder);
	}

	static class ViewHolder {
		TextView folderPath;
		CheckBox folderIsSelected;
		TextView nbFilesLabel;
		TextView nbFilesValue;
		TextView nbFoldersLabel;
		TextView nbFoldersValue;
		ImageView statusIcon;
	}

	public PreferencesFolderAddFoldersAdapter(Context context, MediaScanSettingsListener listener) {
		super(context);
		this.listener = listener;
		this.selectedFolders = new ArrayList<>();
	}

	public void setIsRoot(Boolean isRoot) {
		this.isRoot = isRoot;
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
			view = inflater.inflate(R.layout.preferences_item_add_local_folder, null, false);

			viewHolder = new ViewHolder();
			viewHolder.folderPath = view.findViewById(R.id.itemPreferencesAddFolderPathTextView);
			viewHolder.folderIsSelected = view.findViewById(R.id.itemPreferencesAddFolderCheckbox);
			viewHolder.nbFoldersLabel = view.findViewById(R.id.itemPreferencesAddFolderNbFoldersLabel);
			viewHolder.nbFoldersValue = view.findViewById(R.id.itemPreferencesAddFolderNbFoldersValue);
			viewHolder.nbFilesLabel = view.findViewById(R.id.itemPreferencesAddFolderNbFilesLabel);
			viewHolder.nbFilesValue = view.findViewById(R.id.itemPreferencesAddFolderNbFilesValue);
			viewHolder.statusIcon = view.findViewById(R.id.itemPreferencesAddFolderStatusIcon);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		MediaFolderItem item = getDisplayedData().get(position);
		if (item != null) {
			if (isRoot) {
				viewHolder.folderPath.setText(item.getPath());
			} else {
				viewHolder.folderPath.setText(item.getName());
			}

			// The tag carries the bound item so that onCheckedChanged knows which folder was
			// toggled on a recycled row.
			viewHolder.folderIsSelected.setTag(item);
			// The listener is detached while the state is set from the data, so binding a recycled
			// row does not report a false add or remove; it is attached again after.
			viewHolder.folderIsSelected.setOnCheckedChangeListener(null);
			if (isRoot) {
				viewHolder.folderIsSelected.setVisibility(View.GONE);
			} else {
				viewHolder.folderIsSelected.setVisibility(View.VISIBLE);
				if (checkIsSelected(item)) {
					viewHolder.folderIsSelected.setChecked(true);
				} else {
					viewHolder.folderIsSelected.setChecked(false);
				}
			}
			viewHolder.folderIsSelected.setOnCheckedChangeListener(this);

			// A count of 1 shows the value with the singular label, more than 1 shows it with the
			// plural label, and anything else hides the value and shows the no-folder label; for
			// example, 3 shows "3" with the plural label.
			Integer nb = item.getNbSubFolders();
			if (nb == 1) {
				viewHolder.nbFoldersValue.setText(String.format(Locale.getDefault(), "%d", nb));
				viewHolder.nbFoldersValue.setVisibility(View.VISIBLE);
				viewHolder.nbFoldersLabel.setText(R.string.settings_local_folder_add_with_folder);
			} else if (nb > 1) {
				viewHolder.nbFoldersValue.setText(String.format(Locale.getDefault(), "%d", nb));
				viewHolder.nbFoldersValue.setVisibility(View.VISIBLE);
				viewHolder.nbFoldersLabel.setText(R.string.settings_local_folder_add_with_folders);
			} else {
				viewHolder.nbFoldersValue.setText("");
				viewHolder.nbFoldersValue.setVisibility(View.GONE);
				viewHolder.nbFoldersLabel.setText(R.string.settings_local_folder_add_no_folder);
			}

			// The file count follows the same three cases, with the file labels.
			nb = item.getNbSubFiles();
			if (nb == 1) {
				viewHolder.nbFilesValue.setText(String.format(Locale.getDefault(), "%d", nb));
				viewHolder.nbFilesValue.setVisibility(View.VISIBLE);
				viewHolder.nbFilesLabel.setText(R.string.settings_local_folder_add_with_file);
			} else if (nb > 1) {
				viewHolder.nbFilesValue.setText(String.format(Locale.getDefault(), "%d", nb));
				viewHolder.nbFilesValue.setVisibility(View.VISIBLE);
				viewHolder.nbFilesLabel.setText(R.string.settings_local_folder_add_with_files);
			} else {
				viewHolder.nbFilesValue.setText("");
				viewHolder.nbFilesValue.setVisibility(View.GONE);
				viewHolder.nbFilesLabel.setText(R.string.settings_local_folder_add_no_file);
			}

			// The unlocked icon marks a writable folder and the locked icon a read-only one.
			if (item.getCanWrite()) {
				viewHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.action_unlocked));
			} else {
				viewHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.action_locked));
			}
		}

		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The folder comes from the tag set in getView; a box without a tag is ignored.
		CheckBox checkBox = (CheckBox) buttonView;
		MediaFolderItem folder = (MediaFolderItem) checkBox.getTag();
		if (folder != null) {
			if (checkBox.isChecked()) {
				listener.addFolder(folder);
			} else {
				listener.removeFolder(folder);
			}
		}
	}

	/**
	 * Linear scan that matches on exact string equality between the item path and each file's
	 * toString, so "/a/b" does not match "/a/b/".
	 */
	private boolean checkIsSelected(MediaFolderItem folder) {
		boolean isSelected = false;
		for (AndroidFile file : selectedFolders) {
			if (folder.getPath().compareTo(file.toString()) == 0) {
				isSelected = true;
				break;
			}
		}
		return isSelected;
	}

	public void setSelectedFolders(List<AndroidFile> selectedFolders) {
		this.selectedFolders = selectedFolders;
	}
}
