package com.pelterio.android.subtitles.manager.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelterio.android.subtitles.manager.AndroidManager;

import java.io.File;

/**
 * Looks up videos and their thumbnails in the system MediaStore on the internal or external
 * volume. No method throws: a null argument, no match or any exception (logged) all give null.
 */
public class MediaStoreDbManager {
    private final AndroidManager manager;
    public MediaStoreDbManager(AndroidManager manager) {
        this.manager = manager;
    }

    /**
     * Returns the _ID of a video on the external volume whose DISPLAY_NAME equals mediaName
     * exactly, or null.
     */
    public Integer getExternalVideoId(Context context, String mediaName) {
        Integer mediaId = null;

        if (mediaName != null) {
            Cursor cursor = null;
            try {
                // Define a projection that specifies which columns from the database
                // you will actually use after this query.
                String[] projection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME
                };

                // Filter results to fit conditions
                String selection = MediaStore.Video.Media.DISPLAY_NAME + " = ?";

                String[] selectionArgs = { mediaName };

                cursor = context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,   // The content URI of the Media table
                        projection,             // The columns to return for each row
                        selection,                   // Selection criteria
                        selectionArgs,                    // Selection criteria arguments
                        null);                     // The sort order for the returned rows

                // Several files in different folders can share a display name; only the first row
                // is used, and with no sort order which one comes first is not fixed.
                if (cursor != null && cursor.moveToFirst()) {
                    mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                }
            } catch(Exception e) {
                manager.getLogger().error("Could not query for internal content uri video id", e);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            manager.getLogger().debug("Could not search an internal video id from an empty video name");
        }
        return mediaId;
    }

    /**
     * Same lookup as getExternalVideoId, but against the internal volume.
     */
    public Integer getInternalVideoId(Context context, String mediaName) {
        Integer mediaId = null;

        if (mediaName != null) {
            Cursor cursor = null;
            try {
                // Define a projection that specifies which columns from the database
                // you will actually use after this query.
                String[] projection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME
                };

                // Filter results to fit conditions
                String selection = MediaStore.Video.Media.DISPLAY_NAME + " = ?";

                String[] selectionArgs = { mediaName };

                cursor = context.getContentResolver().query(
                        MediaStore.Video.Media.INTERNAL_CONTENT_URI,   // The content URI of the Media table
                        projection,             // The columns to return for each row
                        selection,                   // Selection criteria
                        selectionArgs,                    // Selection criteria arguments
                        null);                     // The sort order for the returned rows
                if (cursor != null && cursor.moveToFirst()) {
                    mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                }
            } catch(Exception e) {
                manager.getLogger().error("Could not query for content uri external video id", e);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            manager.getLogger().debug("Could not search an external video id from an empty video name");
        }
        return mediaId;
    }

    /**
     * Returns the file path of a thumbnail for the given video id on the internal volume. An empty
     * path is treated like a missing one and gives null.
     */
    public String getInternalVideoThumbnailPath(Context context, Integer mediaId) {
        String thumbnailPath = null;

        if (mediaId != null) {
            Cursor cursor = null;
            try {
                // Define a projection that specifies which columns from the database
                // you will actually use after this query.
                String[] projection = {
                        MediaStore.Video.Thumbnails.DATA,
                        MediaStore.Video.Thumbnails.VIDEO_ID
                };

                // Filter results to fit conditions
                String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ?";

                // The id is bound as text, so 42 becomes "42".
                String[] selectionArgs = { mediaId.toString() };

                cursor = context.getContentResolver().query(
                        MediaStore.Video.Thumbnails.INTERNAL_CONTENT_URI,   // The content URI of the Thumbnails table
                        projection,             // The columns to return for each row
                        selection,                   // Selection criteria
                        selectionArgs,                    // Selection criteria arguments
                        null);                     // The sort order for the returned rows

                // There is no filter on thumbnail kind, so when a video has several thumbnails the
                // first row returned decides which path is used.
                if (cursor != null && cursor.moveToFirst()) {
                    thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    // An empty path counts as no path
                    if (thumbnailPath == null || thumbnailPath.length() == 0) {
                        thumbnailPath = null;
                    }
                }
            } catch(Exception e) {
                manager.getLogger().error("Could not query for internal video thumbnail path", e);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            manager.getLogger().warn("Could not find the internal video thumbnail path for empty video id");
        }
        return thumbnailPath;
    }

    /**
     * Same lookup as getInternalVideoThumbnailPath, but against the external volume.
     */
    public String getExternalVideoThumbnailPath(Context context, Integer mediaId) {
        String thumbnailPath = null;

        if (mediaId != null) {
            Cursor cursor = null;
            try {
                // Define a projection that specifies which columns from the database
                // you will actually use after this query.
                String[] projection = {
                        MediaStore.Video.Thumbnails.DATA,
                        MediaStore.Video.Thumbnails.VIDEO_ID
                };

                // Filter results to fit conditions
                String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ?";

                String[] selectionArgs = { mediaId.toString() };

                cursor = context.getContentResolver().query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, // The content URI of the Thumbnails table
                        projection,             // The columns to return for each row
                        selection,                   // Selection criteria
                        selectionArgs,                    // Selection criteria arguments
                        null);                     // The sort order for the returned rows

                if (cursor != null && cursor.moveToFirst()) {
                    thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    // An empty path counts as no path
                    if (thumbnailPath == null || thumbnailPath.length() == 0) {
                        thumbnailPath = null;
                    }
                }
            } catch(Exception e) {
                manager.getLogger().error("Could not query for external video thumbnail path", e);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            manager.getLogger().warn("Could not find the internal video thumbnail path for empty video id");
        }
        return thumbnailPath;
    }

    /**
     * Returns the file of the first internal video with this display name, but only if that file
     * exists on disk now. A MediaStore row whose file is gone gives null.
     */
    public File getInternalVideoPath(Context context, String mediaName) {
        File mediaPath = null;

        if (mediaName != null) {
            Cursor cursor = null;
            try {
                // Define a projection that specifies which columns from the database
                // you will actually use after this query.
                String[] projection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME
                };

                // Filter results to fit conditions
                String selection = MediaStore.Video.Media.DISPLAY_NAME + " = ?";

                String[] selectionArgs = { mediaName };

                cursor = context.getContentResolver().query(
                        MediaStore.Video.Media.INTERNAL_CONTENT_URI,   // The content URI of the Media table
                        projection,             // The columns to return for each row
                        selection,                   // Selection criteria
                        selectionArgs,                    // Selection criteria arguments
                        null);                     // The sort order for the returned rows


                String filePath = null;

                if (cursor != null) {
                    // A new cursor sits before the first row, so this first move reads the first
                    // row, as moveToFirst would.
                    if (cursor.moveToNext()) {
                        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    }
                }

                if (filePath != null) {
                    mediaPath = new File(filePath);
                    // The MediaStore row can outlive its file, so the path is checked against the
                    // disk before it is returned.
                    if (!mediaPath.exists()) {
                        mediaPath = null;
                    }
                }
            } catch(Exception e) {
                manager.getLogger().error("Could not query for content uri video real path", e);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            manager.getLogger().debug("Could not search an internal video real path");
        }
        return mediaPath;
    }

    /**
     * Same as getInternalVideoPath, but for the external volume: the first match is returned only
     * if its file still exists.
     */
    public File getExternalVideoPath(Context context, String mediaName) {
        File mediaPath = null;

        if (mediaName != null) {
            Cursor cursor = null;
            try {
                // Define a projection that specifies which columns from the database
                // you will actually use after this query.
                String[] projection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME
                };

                // Filter results to fit conditions
                String selection = MediaStore.Video.Media.DISPLAY_NAME + " = ?";

                String[] selectionArgs = { mediaName };

                cursor = context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,   // The content URI of the Media table
                        projection,             // The columns to return for each row
                        selection,                   // Selection criteria
                        selectionArgs,                    // Selection criteria arguments
                        null);                     // The sort order for the returned rows


                String filePath = null;

                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    }
                }

                if (filePath != null) {
                    mediaPath = new File(filePath);
                    if (!mediaPath.exists()) {
                        mediaPath = null;
                    }
                }
            } catch(Exception e) {
                manager.getLogger().error("Could not query for content uri video real path", e);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            manager.getLogger().debug("Could not search an external video real path");
        }
        return mediaPath;
    }

}
