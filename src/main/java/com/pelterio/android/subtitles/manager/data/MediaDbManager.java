package com.pelterio.android.subtitles.manager.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.provider.Data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Reads and writes rows of the thumbnails table, keyed by "path", each holding a PNG thumbnail
 * blob and a "lastUpdate" time in epoch milliseconds.
 */
public class MediaDbManager {
    private final AndroidManager manager;
    public MediaDbManager(AndroidManager manager) {
        this.manager = manager;
    }
    /**
     * Adds a new row for the path and returns true only when the provider gives back an id other
     * than -1.
     */
    private boolean insertMedia(Context context, String newMediaFilePath, Bitmap newMediaBitmap) {
        boolean hasBeenUpdateSuccessful = false;

        long now = System.currentTimeMillis();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("path", newMediaFilePath);
        if (newMediaBitmap !=null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the stored bytes.
            newMediaBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            values.put("thumbnail", baos.toByteArray());
        } else {
            // The cast picks the byte[] overload of put, since a bare null is ambiguous. The
            // column is then written as NULL, which loadThumbnail reads back as no bitmap.
            values.put("thumbnail", (byte[])null);
        }
        // This is the time cleanMedias compares against, so every write here keeps the row from
        // being cleaned for a while.
        values.put("lastUpdate", now);

        // Insert the new row, returning the primary key value of the new row
        long newRowId = ContentUris.parseId(context.getContentResolver().insert(Data.Thumbnails.CONTENT_URI, values));
        if (newRowId != -1) {
            hasBeenUpdateSuccessful  = true;
            manager.getLogger().debug("The new media was inserted with id " + newRowId +
                    " and values " + newMediaFilePath + " / " + now);
        } else {
            manager.getLogger().error("The new media could not be inserted with values " + newMediaFilePath + " / " + now);
        }
        return hasBeenUpdateSuccessful;
    }

    /**
     * Rewrites thumbnail and timestamp of the row with this path. It counts as success only when
     * exactly one row changed, so zero or several matching rows both return false.
     */
    private boolean updateMedia(Context context, String newMediaFilePath, Bitmap newMediaBitmap) {
        boolean hasBeenUpdateSuccessful = false;

        long now = System.currentTimeMillis();
        // New values for the media row
        ContentValues values = new ContentValues();
        // The path is matched on the same value it is set to, so it never changes here.
        values.put("path", newMediaFilePath);
        if (newMediaBitmap !=null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            newMediaBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            values.put("thumbnail", baos.toByteArray());
        } else {
            values.put("thumbnail", (byte[])null);
        }
        values.put("lastUpdate", now);

        // Which row to update, based selection
        String selection = "path = ?";
        String[] selectionArgs = { newMediaFilePath};


        int count = context.getContentResolver().update(
                Data.Thumbnails.CONTENT_URI,
                values,
                selection,
                selectionArgs);
        if (count == 1) {
            hasBeenUpdateSuccessful = true;
            manager.getLogger().debug("The media with path " + newMediaFilePath + " has been updated " +
                    "at " + now);
        } else {
            manager.getLogger().error("The media with path " + newMediaFilePath + " could not be updated at " + now);
        }
        return hasBeenUpdateSuccessful;
    }

    /**
     * Touches only lastUpdate, keeping the stored thumbnail, so the row outlives the next
     * cleanMedias call.
     */
    public boolean updateMediaTimestamp(Context context, String newMediaFilePath) {
        boolean hasBeenUpdateSuccessful = false;

        long now = System.currentTimeMillis();
        // Only the timestamp of the media row is updated
        ContentValues values = new ContentValues();
        values.put("lastUpdate", now);

        // Which row to update, based selection
        String selection = "path = ?";
        String[] selectionArgs = { newMediaFilePath};


        int count = context.getContentResolver().update(
                Data.Thumbnails.CONTENT_URI,
                values,
                selection,
                selectionArgs);
        if (count == 1) {
            hasBeenUpdateSuccessful = true;
            manager.getLogger().debug("The media with path " + newMediaFilePath + " has been timestamped " +
                    "at " + now);
        } else {
            manager.getLogger().error("The media with path " + newMediaFilePath + " could not be timestamped at " + now);
        }
        return hasBeenUpdateSuccessful;
    }

    public boolean insertOrUpdateMedia(Context context, String newMediaFilePath, Bitmap newMediaBitmap) {
        boolean hasBeenInsertedOrUpdated;
        // The row id of the existing entry, or null when the path has no row yet.
        Long mediaId = loadMediaId(context, newMediaFilePath);
        if (mediaId != null) {
            hasBeenInsertedOrUpdated = updateMedia(context, newMediaFilePath, newMediaBitmap);
        } else {
            hasBeenInsertedOrUpdated = insertMedia(context, newMediaFilePath, newMediaBitmap);
        }
        return hasBeenInsertedOrUpdated;
    }

    /**
     * Deletes every row whose lastUpdate is strictly below dateLimit, in epoch milliseconds; rows
     * stamped exactly at the limit stay. Returns true even when nothing was deleted, and false
     * only if the delete threw.
     */
    public boolean cleanMedias(Context context, long dateLimit) {
        boolean hasBeenCleaned = true;
        try {
            // Which rows to delete, based selection
            String selection = "lastUpdate < ?";

            // Selection arguments are strings, so a limit of 5000 is passed as "5000".
            String[] selectionArgs = { dateLimit + "" };
            int count = context.getContentResolver().delete(Data.Thumbnails.CONTENT_URI, selection, selectionArgs);
            manager.getLogger().debug("Number of medias deleted for limit date " + dateLimit + " : " + count);
        } catch (Exception e) {
            hasBeenCleaned = false;
            manager.getLogger().error("The medias could not be deleted for limit date " + dateLimit, e);
        }
        return hasBeenCleaned;
    }

    /**
     * Returns the _id of the first row with this path, or null when there is no row or no cursor.
     */
    private Long loadMediaId(Context context, String filePath) {
        Long id = null;

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "_id"
        };

        // Filter results to fit conditions
        String selection = "path = ?";

        String[] selectionArgs = { filePath };

        Cursor cursor = context.getContentResolver().query(
                Data.Thumbnails.CONTENT_URI,   // The content URI of the Media table
                projection,             // The columns to return for each row
                selection,                   // Selection criteria
                selectionArgs,                    // Selection criteria arguments
                null);                     // The sort order for the returned rows

        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            manager.getLogger().debug("The media ID with path " + filePath + " has been loaded");
        } else {
            manager.getLogger().warn("The media ID with path " + filePath + " could not be loaded.");
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Returns the stored thumbnail decoded as a bitmap, or null when the path has no row or its
     * blob is NULL.
     */
    public Bitmap loadThumbnail(Context context, String filePath) {
        Bitmap bitmap = null;

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "thumbnail"
        };

        // Filter results to fit conditions
        String selection = "path = ?";

        String[] selectionArgs = { filePath };

        Cursor cursor = context.getContentResolver().query(
                Data.Thumbnails.CONTENT_URI,   // The content URI of the Media table
                projection,             // The columns to return for each row
                selection,                   // Selection criteria
                selectionArgs,                    // Selection criteria arguments
                null);                     // The sort order for the returned rows

        if (cursor != null && cursor.moveToFirst()) {
            byte[] thumbnail = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
            // A NULL blob leaves the bitmap null. BitmapFactory also returns null for bytes it
            // cannot decode.
            if (thumbnail!=null) {
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(thumbnail));
            }
            manager.getLogger().debug("The media thumbnail with path " + filePath + " has been loaded");
        } else {
            manager.getLogger().warn("The media thumbnail with path " + filePath + " could not be loaded.");
        }
        if (cursor != null) {
            cursor.close();
        }
        return bitmap;
    }

}
