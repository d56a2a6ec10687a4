/*
 * Shows subtitle languages as checkable rows, each with the language label, a check mark and a
 * flag icon. The check state is read from each item's getIsChecked while binding; the adapter
 * holds no listener and never changes that state itself. A checked row gets the on check-mark
 * drawable at full opacity, while an unchecked row gets the off drawable at 0.7 alpha, which dims
 * it.
 */
package com.pelterio.android.subtitles.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.pelterio.android.adapter.AbstractListAdapter;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.model.items.SubtitleLanguageItem;

/**
 * Adapter for the multiple subtitles list
 *
 */
public class PreferencesMultipleSubtitlesAdapter extends AbstractListAdapter<SubtitleLanguageItem> {

	static class ViewHolder {
		CheckedTextView itemLanguageCheckedTextView;
		ImageView itemIconImageView;
	}

	public PreferencesMultipleSubtitlesAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A position past the end of the list yields no view.
		if (position >= getDisplayedData().size()) {
			return null;
		}

		View view = convertView;

		ViewHolder viewHolder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.preferences_item_multiple_languages, null, false);

			viewHolder = new ViewHolder();
			viewHolder.itemLanguageCheckedTextView = view.findViewById(R.id.languageItemName);
			viewHolder.itemIconImageView = view.findViewById(R.id.languageItemIcon);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		SubtitleLanguageItem item = getDisplayedData().get(position);
		if (item != null) {

			// The label is set from a string resource id held by the language, not from literal
			// text.
			viewHolder.itemLanguageCheckedTextView.setText(item.getLanguage().getLabelAndroidCode());
			viewHolder.itemLanguageCheckedTextView.setChecked(item.getIsChecked());

			// The drawable and alpha are set in both branches, so a recycled row never keeps the
			// look of its previous item.
			if (item.getIsChecked()) {
				viewHolder.itemLanguageCheckedTextView.setCheckMarkDrawable(R.drawable.action_checkbox_on);
				viewHolder.itemLanguageCheckedTextView.setAlpha(1f);
			} else {
				viewHolder.itemLanguageCheckedTextView.setCheckMarkDrawable(R.drawable.action_checkbox_off);
				viewHolder.itemLanguageCheckedTextView.setAlpha(0.7f);
			}
			viewHolder.itemIconImageView.setImageResource(item.getLanguage().getDrawableAndroidCode());
		}

		return view;
	}
}
