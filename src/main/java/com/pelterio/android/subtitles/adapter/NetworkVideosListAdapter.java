/*
 * Binds a grouped list of network videos in which each network share heads its own group. Rows
 * come in three kinds: an empty-list placeholder, a share header and a video row. The constructor
 * registers the adapter as the network listener of the video cache manager and loads its displayed
 * network items. Whenever the cache calls onNotifyDataChanged, the adapter reloads that snapshot
 * and calls notifyDataSetChanged so the list redraws. getView picks a layout from getItemViewType
 * and reuses convertView through a holder stored in the view's tag. A video row shows its name,
 * type, size and format, a coloured subtitle status and up to four language flags.
 */
package com.pelterio.android.subtitles.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelterio.android.adapter.AbstractGroupListAdapter;
import com.pelterio.android.model.list.GroupedItems;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.data.VideoCacheManager;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.model.video.VideoFileType;

/**
 * Adapter for the GroupedItems list
 *
 */
public class NetworkVideosListAdapter extends AbstractGroupListAdapter<NetworkShare, VideoFile> implements VideoCacheManager.Callback {

	/**
	 * Singleton taken once at construction; both the first load and each refresh read the
	 * displayed network items through its video cache manager.
	 */
	private final AndroidManager manager;

	/**
	 * Holders are stored with setTag so that a recycled row skips findViewById; the cast back in
	 * getView relies on convertView coming from a row of the same item type.
	 */
	static class ViewHolderSource {
		TextView videoItemSourceTextView;
	}

	static class ViewHolderVideo {
		TextView videoItemNameTextView;
		TextView videoItemTypeTextView;
		TextView videoItemSubtitleTextView;
		LinearLayout videoItemSubtitleLanguages;
	}

	static class ViewHolderEmpty {
	}

	public NetworkVideosListAdapter(Context context) {
		super(context);
		this.manager = AndroidManager.getInstance();
		// The adapter registers before loading, so any later change reported by the cache goes
		// through onNotifyDataChanged, which reads from the same getter.
		manager.getVideoCacheManager().setNetworkListener(this);
		updateData(manager.getVideoCacheManager().getDisplayedNetworkItems());
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the grouped data is reloaded.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A position past the grouped count, headers included, yields no view.
		if (position >= getDisplayedData().getCount()) {
			return null;
		}

		View view = convertView;

		// Without a context nothing is bound, and convertView is returned as it came in, possibly
		// null.
		if (getContext() != null) {
			int itemType = getItemViewType(position);
			if (itemType == GroupedItems.ITEM_TYPE_EMPTY) {
			/* Empty list placeholder */
				if (view == null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					view = inflater.inflate(R.layout.item_network_video_empty, null, false);
					ViewHolderEmpty viewHolder = new ViewHolderEmpty();
					view.setTag(viewHolder);
				} else {
					ViewHolderEmpty viewHolder = (ViewHolderEmpty) view.getTag();
				}

			} else if (itemType == GroupedItems.ITEM_TYPE_GROUP) {
			/* Source division */
				ViewHolderSource viewHolder;
				if (view == null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					view = inflater.inflate(R.layout.item_network_video_source, null, false);
					viewHolder = new ViewHolderSource();
					viewHolder.videoItemSourceTextView = view.findViewById(R.id.networkVideoItemSourceTextView);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolderSource) view.getTag();
				}
				// At a group position the grouped data holds the share itself, and the header text
				// is built from its toString.
				NetworkShare source = (NetworkShare) getDisplayedData().getItem(position);
				if (source != null) {
					viewHolder.videoItemSourceTextView.setText(getContext().getString(R.string.video_item_folder, source.toString()));
				}

			} else if (itemType == GroupedItems.ITEM_TYPE_ITEM) {
			/* Video item */
				ViewHolderVideo viewHolder;
				if (view == null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					view = inflater.inflate(R.layout.item_network_video, null, false);

					viewHolder = new ViewHolderVideo();
					viewHolder.videoItemNameTextView = view.findViewById(R.id.networkVideoItemName);
					viewHolder.videoItemTypeTextView = view.findViewById(R.id.networkVideoItemType);
					viewHolder.videoItemSubtitleTextView = view.findViewById(R.id.networkVideoItemSubtitle);
					viewHolder.videoItemSubtitleLanguages = view.findViewById(R.id.networkVideoItemSubtitleLanguages);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolderVideo) view.getTag();
				}

				// At an item position the grouped data holds a VideoFile.
				VideoFile item = (VideoFile) getDisplayedData().getItem(position);
				if (item != null) {

					// An unknown (null) type is shown as a movie; TV shows must have a non-null
					// season and episode.
					if (VideoFileType.TVSHOW == item.getType()) {
						viewHolder.videoItemNameTextView.setText(getContext().getString(R.string.video_item_tvshow, item.getName(), item.getSeason().toString(), (item.getEpisode().toString())));
					} else {
						viewHolder.videoItemNameTextView.setText(getContext().getString(R.string.video_item_movie, item.getName()));
					}

					// With a video the row shows type, size and format, and the flags appear only
					// when subtitles exist. Without one it shows the bare type label, and the
					// flags are always shown.
					if (item.getHasVideo()) {
						// An empty format keeps the formatted type line valid when the file has no
						// known format.
						String format = "";
						if (item.getFormat() != null) {
							format = item.getFormat().getName();
						}
						// The full type line needs both size and type; if either is null the line
						// is cleared so that a recycled row drops its old text. Formatter turns
						// the byte count into a unit string for the device's locale.
						if (item.getSize() != null && item.getType() != null) {
							viewHolder.videoItemTypeTextView.setText(getContext().getString(R.string.video_item_type, getContext().getString(item.getType().getLabelId()), Formatter.formatFileSize(getContext(), item.getSize()), format));
						} else {
							viewHolder.videoItemTypeTextView.setText("");
						}
						if (item.getHasSubtitle()) {
							if (item.isInReadOnlyFolder()) {
								// Only a count above 1 picks the plural text; 0 or 1 gives the
								// single-subtitle text.
								if (item.getNbSubtitles() > 1) {
									viewHolder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ok_multiple_read_only_folder);
								} else {
									viewHolder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ok_mono_read_only_folder);
								}
							} else {
								if (item.getNbSubtitles() > 1) {
									viewHolder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ok_multiple);
								} else {
									viewHolder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ok_mono);
								}
							}
							// Copying the type text's colours undoes a red colour left by an
							// earlier binding of this recycled view.
							viewHolder.videoItemSubtitleTextView.setTextColor(viewHolder.videoItemTypeTextView.getTextColors());
							// A recycled row may still hold flags from its previous item, so they
							// are removed before new ones are added.
							viewHolder.videoItemSubtitleLanguages.removeAllViews();
							viewHolder.videoItemSubtitleLanguages.setVisibility(View.VISIBLE);

							/* At most 4 language flags */
							int nb = 0;
							// The loop stops after the fourth flag; for six languages, nb reaches
							// 4 and the last two are skipped.
							for (SubtitleLanguage language : item.getSubtitleLanguages()) {
								ImageView image = new ImageView(getContext());
								Resources res = getContext().getResources();
								image.setImageDrawable(res.getDrawable(language.getMiniDrawableAndroidCode()));
								// Only the right padding is set, from default_padding, to space
								// the flags apart; the float dimension is truncated to whole
								// pixels.
								image.setPadding(image.getPaddingLeft(), image.getPaddingTop(), Float.valueOf(res.getDimension(R.dimen.default_padding)).intValue(), image.getPaddingBottom());
								viewHolder.videoItemSubtitleLanguages.addView(image);
								nb++;
								if (nb == 4)
									break;
							}
						} else {
							if (item.isInReadOnlyFolder()) {
								viewHolder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ko_read_only_folder);
							} else {
								viewHolder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ko);
							}
							// A missing subtitle is shown in red, and the empty flag strip is
							// hidden with GONE so it takes no space.
							viewHolder.videoItemSubtitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
							viewHolder.videoItemSubtitleLanguages.removeAllViews();
							viewHolder.videoItemSubtitleLanguages.setVisibility(View.GONE);
						}
					} else {
						if (item.getType() != null) {
							viewHolder.videoItemTypeTextView.setText(getContext().getString(R.string.video_item_type_only, getContext().getString(item.getType().getLabelId())));
						} else {
							viewHolder.videoItemTypeTextView.setText("");
						}
						if (item.isInReadOnlyFolder()) {
							if (item.getNbSubtitles() > 1) {
								viewHolder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_only_read_only_folder_multiple);
							} else {
								viewHolder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_only_read_only_folder_mono);
							}
							// A subtitle in a read-only folder is flagged in red; in a writable
							// folder the colour is reset to the type text's colours.
							viewHolder.videoItemSubtitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
						} else {
							if (item.getNbSubtitles() > 1) {
								viewHolder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_only_multiple);
							} else {
								viewHolder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_only_mono);
							}
							viewHolder.videoItemSubtitleTextView.setTextColor(viewHolder.videoItemTypeTextView.getTextColors());
						}
						// Flags are cleared and shown again here, with the same four-flag limit as
						// in the video branch.
						viewHolder.videoItemSubtitleLanguages.removeAllViews();
						viewHolder.videoItemSubtitleLanguages.setVisibility(View.VISIBLE);

						/* At most 4 language flags */
						int nb = 0;
						for (SubtitleLanguage language : item.getSubtitleLanguages()) {
							ImageView image = new ImageView(getContext());
							Resources res = getContext().getResources();
							image.setImageDrawable(res.getDrawable(language.getMiniDrawableAndroidCode()));
							image.setPadding(image.getPaddingLeft(), image.getPaddingTop(), Float.valueOf(res.getDimension(R.dimen.default_padding)).intValue(), image.getPaddingBottom());
							viewHolder.videoItemSubtitleLanguages.addView(image);
							nb++;
							if (nb == 4)
								break;
						}
					}
				}
			}
		}

		return view;
	}

	@Override
	public void onNotifyDataChanged() {
		updateData(manager.getVideoCacheManager().getDisplayedNetworkItems());
		AndroidManager.getInstance().getLogger().debug("Refreshing the network videos list for " + this.getCount() + " items");
		notifyDataSetChanged();
	}
}
