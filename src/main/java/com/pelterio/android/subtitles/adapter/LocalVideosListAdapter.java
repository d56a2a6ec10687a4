/*
 * Renders the grouped list of local videos, where each row is a source folder header, an
 * empty-folder marker or a video entry, chosen by the item view type of the grouped data. The
 * constructor registers the adapter as the video cache manager's local listener and loads its
 * displayed local items. onNotifyDataChanged reloads those items and asks the list to redraw.
 * Video rows take thumbnails from the supplied LRU cache, fall back to the media database and
 * cache any bitmap found there. The thumbnail preference is read at construction and again only
 * through refreshThumbnailsSettings.
 */
package com.pelterio.android.subtitles.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;

import com.pelterio.android.adapter.AbstractGroupListAdapter;
import com.pelterio.android.model.list.GroupedItems;
import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.data.VideoCacheManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.model.video.VideoFileType;

/**
 * Adapter for the list of local videos founds in the library.
 */
public class LocalVideosListAdapter extends AbstractGroupListAdapter<AndroidFile, VideoFile> implements VideoCacheManager.Callback {

    /** The manager of the application **/
    private final AndroidManager manager;

    /** LRU cache for the thumbnail of videos **/
    private final LruCache<String, Bitmap> thumbnailsCache;

    /** Whether the application needs to show the video thumbnails **/
    private boolean showVideosThumbnails;

    /**
     * Main Constructor of the videos list adapter.
     *
     * @param context the android context to retrieve and load resources
     * @param thumbnailsCache the cache of the video thumbnails
     */
    public LocalVideosListAdapter(Context context, LruCache<String, Bitmap> thumbnailsCache) {
        super(context);
        // The caller supplies this cache. getView reads it and adds bitmaps loaded from the
        // database, keyed by each video's absolute path.
        this.thumbnailsCache = thumbnailsCache;
        // Init manager and register me as the local cache listener
        this.manager = AndroidManager.getInstance();
        // Registering here lets the cache manager call onNotifyDataChanged on this adapter when
        // the local items change.
        manager.getVideoCacheManager().setLocalListener(this);
        updateData(manager.getVideoCacheManager().getDisplayedLocalItems());
        // This preference is cached in a field, so a later change in settings shows only after
        // refreshThumbnailsSettings is called.
        showVideosThumbnails = manager.getSettingsManager().loadShowVideoThumbnails(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions at or past the count of the grouped data (headers, empty markers and videos
        // together) get no view.
        if (position >= this.getDisplayedData().getCount()) {
            return null;
        }
        // Without a context nothing is inflated or filled, so the incoming convertView is returned
        // unchanged.
        if (getContext() != null) {
            // Each branch casts the recycled view's tag to its own holder type, so these casts
            // expect convertView to have been built for the same view type.
            int type = getItemViewType(position);
            if (type == GroupedItems.ITEM_TYPE_EMPTY) {
                ViewHolderEmpty holder;
                if (convertView == null) {
                    // We inflate the view
                    LayoutInflater viewInflater = LayoutInflater.from(getContext());
                    convertView = viewInflater.inflate(R.layout.item_local_video_empty, null, false);
                    holder = new ViewHolderEmpty();
                    holder.videoItemEmptySourceTextView = convertView.findViewById(R.id.localVideoItemEmptySourceTextView);
                    // for doing quick access
                    convertView.setTag(holder);
                } else {
                    // The tag was set when this view was inflated for an empty marker.
                    holder = (ViewHolderEmpty) convertView.getTag();
                }
                // The empty marker describes the group header just before it. For example, a
                // header at position 3 followed by a marker at 4 reads item 3. A failure here,
                // such as a preceding item that is not an AndroidFile, is logged and the row keeps
                // its earlier text.
                try {
                    // We describe the source folder preceding the empty item
                    AndroidFile itemFile = (AndroidFile) this.getDisplayedData().getItem(position - 1);
                    // A source folder that no longer exists on disk gets the missing-folder text
                    // instead of the empty-source text.
                    if (itemFile != null && itemFile.exists()) {
                        holder.videoItemEmptySourceTextView.setText(R.string.video_item_empty_source);
                    } else {
                        holder.videoItemEmptySourceTextView.setText(R.string.video_item_missing_folder);
                    }
                }catch (Exception error) {
                    manager.getLogger().error("Cannot display local videos list view", error);
                }
            } else if (type == GroupedItems.ITEM_TYPE_GROUP) {
                ViewHolderSource holder;
                if (convertView == null) {
                    // We inflate the view
                    LayoutInflater viewInflater = LayoutInflater.from(getContext());
                    convertView = viewInflater.inflate(R.layout.item_local_video_source, null, false);
                    holder = new ViewHolderSource();
                    holder.videoItemSourceTextView = convertView.findViewById(R.id.localVideoItemSourceTextView);
                    holder.videoItemSourceStatusIcon = convertView.findViewById(R.id.localVideoItemSourceStatusIcon);
                    // for doing quick access
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderSource) convertView.getTag();
                }
                // We set the source folder description in the view
                AndroidFile itemFile = (AndroidFile) this.getDisplayedData().getItem(position);
                if (itemFile != null) {
                    holder.videoItemSourceTextView.setText(getContext().getString(R.string.video_item_folder, itemFile.getName()));
                    // Both branches set the icon's visibility explicitly, because a recycled view
                    // may still show the lock from another folder. Writable folders hide it and
                    // read-only ones show it.
                    if (itemFile.canWrite()) {
                        holder.videoItemSourceStatusIcon.setVisibility(View.GONE);
                    } else {
                        holder.videoItemSourceStatusIcon.setVisibility(View.VISIBLE);
                        holder.videoItemSourceStatusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.action_locked));
                    }
                } else {
                    // Without a folder the lock icon is hidden.
                    holder.videoItemSourceStatusIcon.setVisibility(View.GONE);
                }
            } else if (type == GroupedItems.ITEM_TYPE_ITEM) {
                // We get the view holder of the video item
                final ViewHolderVideo holder;
                if (convertView == null) {
                    // We inflate the view
                    LayoutInflater viewInflater = LayoutInflater.from(getContext());
                    convertView = viewInflater.inflate(R.layout.item_local_video, null, false);
                    holder = new ViewHolderVideo();
                    holder.videoItemNameTextView = convertView.findViewById(R.id.localVideoItemName);
                    holder.videoItemTypeTextView = convertView.findViewById(R.id.localVideoItemType);
                    holder.videoItemSubtitleTextView = convertView.findViewById(R.id.localVideoItemSubtitle);
                    holder.videoItemThumbnailsImage = convertView.findViewById(R.id.localVideoItemThumbnailsImage);
                    holder.videoItemSubtitleLanguages = convertView.findViewById(R.id.localVideoItemSubtitleLanguages);
                    // for doing quick access
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderVideo) convertView.getTag();
                }
                // We set the video item values in the view
                VideoFile item = (VideoFile) this.getDisplayedData().getItem(position);
                if (item != null) {
                    // An unknown (null) type is shown as a movie; TV shows need both season and
                    // episode, otherwise building the name throws.
                    if (VideoFileType.TVSHOW == item.getType()) {
                        // Season and episode are converted with toString, so a TV show without
                        // either one fails here, as the comment above notes.
                        holder.videoItemNameTextView.setText(getContext().getString(
                                R.string.video_item_tvshow,
                                item.getName(),
                                item.getSeason().toString(),
                                item.getEpisode().toString()));
                    } else {
                        holder.videoItemNameTextView.setText(getContext().getString(
                                R.string.video_item_movie,
                                item.getName()));
                    }

                    // If we have a video it means a lot of data should be available
                    if (item.getHasVideo()) {
                        // The full type line needs the size, the type label and the format name.
                        // If any of them is missing the text is cleared instead.
                        if (item.getSize() != null && item.getType() != null && item.getFormat() != null) {
                            holder.videoItemTypeTextView.setText(getContext().getString(
                                    R.string.video_item_type,
                                    getContext().getString(item.getType().getLabelId()),
                                    Formatter.formatFileSize(getContext(), item.getSize()),
                                    item.getFormat().getName()));
                        } else {
                            holder.videoItemTypeTextView.setText("");
                        }

                        // Each subtitle text has four forms: one or several subtitles, in a
                        // read-only or a writable folder. A count of zero or one both use the
                        // single-subtitle string.
                        if (item.getHasSubtitle()) {
                            if (item.isInReadOnlyFolder()) {
                                // Subtitle + Video in a Read-Only folder
                                if (item.getNbSubtitles() > 1) {
                                    holder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ok_multiple_read_only_folder);
                                } else {
                                    holder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ok_mono_read_only_folder);
                                }
                            } else {
                                // Subtitle + Video in a Writable folder
                                if (item.getNbSubtitles() > 1) {
                                    holder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ok_multiple);
                                } else {
                                    holder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ok_mono);
                                }
                            }
                            // The subtitle text takes the colors of the type text, which turns a
                            // recycled row that was red for a missing subtitle back to the normal
                            // color.
                            holder.videoItemSubtitleTextView.setTextColor(holder.videoItemTypeTextView.getTextColors());
                            // We add the languages to the video item (at most 4)
                            holder.videoItemSubtitleLanguages.removeAllViews();
                            holder.videoItemSubtitleLanguages.setVisibility(View.VISIBLE);
                            int languageCounter = 0;
                            // Flags are rebuilt on every bind after removeAllViews. For example, a
                            // video with six subtitle languages shows only the first four in the
                            // order the list returns them.
                            for (SubtitleLanguage language : item.getSubtitleLanguages()) {
                                // We create the image from the language code of the video
                                ImageView languageImage = new ImageView(getContext());
                                // Each flag comes from the language's mini drawable. Only its
                                // right padding is changed, set to default_padding truncated to
                                // whole pixels, which spaces the flags apart.
                                languageImage.setImageDrawable(getContext().getResources().getDrawable(language.getMiniDrawableAndroidCode()));
                                languageImage.setPadding(languageImage.getPaddingLeft(), languageImage.getPaddingTop(),
                                        Float.valueOf(getContext().getResources().getDimension(R.dimen.default_padding)).intValue(),
                                        languageImage.getPaddingBottom());
                                // We add the Image to the language list
                                holder.videoItemSubtitleLanguages.addView(languageImage);
                                // The counter is increased after each flag is added, so the loop
                                // stops once exactly four flags are shown.
                                if ((++languageCounter) == 4) {
                                    break;
                                }
                            }
                        } else {
                            // Video without Subtitle
                            if (item.isInReadOnlyFolder()) {
                                holder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ko_read_only_folder);
                            } else {
                                holder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_ko);
                            }
                            // Red marks a video that has no subtitle yet. The language strip is
                            // emptied and hidden because there are no languages to show.
                            holder.videoItemSubtitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                            holder.videoItemSubtitleLanguages.removeAllViews();
                            holder.videoItemSubtitleLanguages.setVisibility(View.GONE);
                        }
                        // Thumbnails are looked up only when the preference is on. Otherwise the
                        // image view is hidden entirely.
                        if (showVideosThumbnails) {
                            holder.videoItemThumbnailsImage.setVisibility(View.VISIBLE);
                            // We load the thumbnail from the cache or from the videos database
                            Bitmap thumbnail = this.thumbnailsCache.get(item.getVideoAbsolutePath());
                            // If no thumbnail can be found in the cache, look for the database
                            if (thumbnail == null) {
                                // On a cache miss the bitmap is loaded from the media database
                                // within getView, which runs each time the row is bound.
                                thumbnail = this.manager.getMediaDbManager().loadThumbnail(
                                        getContext(),
                                        item.getVideoAbsolutePath()
                                );
                                // Only bitmaps that were found go into the cache. A video without
                                // a thumbnail is looked up in the database again on every bind.
                                if (thumbnail != null) {
                                    this.thumbnailsCache.put(item.getVideoAbsolutePath(), thumbnail);
                                    this.manager.getLogger().debug("Thumbnail for " + item + " loaded from database");
                                } else {
                                    this.manager.getLogger().debug("Thumbnail for " + item + " not found");
                                }
                            } else {
                                this.manager.getLogger().debug("Thumbnail for " + item + " loaded from cache");
                            }
                            if (thumbnail != null) {
                                holder.videoItemThumbnailsImage.setAlpha(1.0F);
                                holder.videoItemThumbnailsImage.setImageBitmap(thumbnail);
                            } else {
                                // The image is cleared so a recycled row does not keep the
                                // thumbnail of another video. Alpha is reset in both branches.
                                holder.videoItemThumbnailsImage.setAlpha(1.0F);
                                holder.videoItemThumbnailsImage.setImageDrawable(null);
                            }
                        } else {
                            holder.videoItemThumbnailsImage.setVisibility(View.GONE);
                        }
                    } else {
                        // Entries without a video are orphan subtitles. For these the type line
                        // shows only the type label, and it is cleared when the type is null.
                        if (item.getType() != null) {
                            holder.videoItemTypeTextView.setText(getContext().getString(
                                    R.string.video_item_type_only,
                                    getContext().getString(item.getType().getLabelId()))
                            );
                        } else {
                            holder.videoItemTypeTextView.setText("");
                        }
                        // An orphan subtitle in a read-only folder is shown in red. In a writable
                        // folder it uses the type text's colors.
                        if (item.isInReadOnlyFolder()) {
                            // Orphan subtitle in a Read-Only folder
                            if (item.getNbSubtitles() > 1) {
                                holder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_only_read_only_folder_multiple);
                            } else {
                                holder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_only_read_only_folder_mono);
                            }
                            holder.videoItemSubtitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                        } else {
                            // Orphan subtitle in a Writable folder
                            if (item.getNbSubtitles() > 1) {
                                holder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_only_multiple);
                            } else {
                                holder.videoItemSubtitleTextView.setText(R.string.video_item_subtitle_only_mono);
                            }
                            holder.videoItemSubtitleTextView.setTextColor(holder.videoItemTypeTextView.getTextColors());
                        }
                        // We clear the thumbnail image as there is no video
                        if (this.showVideosThumbnails) {
                            holder.videoItemThumbnailsImage.setImageDrawable(null);
                            holder.videoItemThumbnailsImage.setAlpha(1.0F);
                            holder.videoItemThumbnailsImage.setVisibility(View.VISIBLE);
                        } else {
                            holder.videoItemThumbnailsImage.setVisibility(View.GONE);
                        }
                        // We also remove the languages possibly included from previous video
                        if (item.getSubtitleLanguages().isEmpty()) {
                            holder.videoItemSubtitleLanguages.removeAllViews();
                            holder.videoItemSubtitleLanguages.setVisibility(View.GONE);
                        } else {
                            holder.videoItemSubtitleLanguages.setVisibility(View.VISIBLE);
                            holder.videoItemSubtitleLanguages.removeAllViews();
                            int languageCounter = 0;
                            for (SubtitleLanguage language : item.getSubtitleLanguages()) {
                                // We create the image from the language code of the video
                                ImageView languageImage = new ImageView(getContext());
                                // These flags are also scaled to fit the view bounds and centered
                                // inside. The flags in the video branch do not get this.
                                languageImage.setAdjustViewBounds(true);
                                languageImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                languageImage.setImageDrawable(getContext().getResources().getDrawable(language.getMiniDrawableAndroidCode()));
                                languageImage.setPadding(languageImage.getPaddingLeft(), languageImage.getPaddingTop(),
                                        Float.valueOf(getContext().getResources().getDimension(R.dimen.default_padding)).intValue(),
                                        languageImage.getPaddingBottom());
                                // We add the Image to the language list
                                holder.videoItemSubtitleLanguages.addView(languageImage);
                                // The same four-flag limit as for video rows applies.
                                if ((++languageCounter) == 4) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns the filled view, or the untouched convertView when the type matched no branch or
        // there was no context.
        return convertView;
    }

    @Override
    public void onNotifyDataChanged() {
        // We reload the local items cached in the manager
        updateData(this.manager.getVideoCacheManager().getDisplayedLocalItems());
        // The logged count comes from getCount after the data was replaced.
        AndroidManager.getInstance().getLogger().debug("Refreshing the local videos list for " + getCount() + " items");
        notifyDataSetChanged();
    }

    /**
     * Refreshes the thumbnails setting preference from the user
     */
    public void refreshThumbnailsSettings(Context context) {
        // Rereads the preference and redraws so the visible rows show or hide thumbnails at once.
        this.showVideosThumbnails = this.manager.getSettingsManager().loadShowVideoThumbnails(context);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The ID is the row position, so it does not follow an item when the data is reloaded and
        // rows shift.
        return position;
    }

    /**
     * Holds the text view of an empty-folder marker, stored in the row's tag so a recycled view
     * skips findViewById.
     */
    static class ViewHolderEmpty {
        TextView videoItemEmptySourceTextView;
    }

    /**
     * Holds the views of a source folder header: its name text and the lock icon shown for
     * read-only folders.
     */
    static class ViewHolderSource {
        TextView videoItemSourceTextView;
        ImageView videoItemSourceStatusIcon;
    }

    /**
     * Holds the views of a video or orphan subtitle row, including the strip that receives up to
     * four language flags.
     */
    static class ViewHolderVideo {
        TextView videoItemNameTextView;
        TextView videoItemTypeTextView;
        TextView videoItemSubtitleTextView;
        ImageView videoItemThumbnailsImage;
        LinearLayout videoItemSubtitleLanguages;
    }

}
