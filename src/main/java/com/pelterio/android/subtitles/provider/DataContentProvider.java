/*
 * Exposes two SQLite tables through a ContentProvider. A static UriMatcher maps each whole-table
 * URI to a code, and each CRUD method switches on that code to pick the table, throwing
 * IllegalArgumentException for any other URI. The database helper is built in onCreate, and each
 * call asks it for a readable or writable database. Writes send change notifications, and query
 * cursors watch the request URI, so open cursors hear of changes.
 */
package com.pelterio.android.subtitles.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.pelterio.android.subtitles.provider.Data.Searches;
import com.pelterio.android.subtitles.provider.Data.Thumbnails;

import java.util.HashMap;

public class DataContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.pelterio.android.subtitles.provider.DataContentProvider";

	public static final String SEARCHES_TABLE_NAME = "subtitle_searches";

	public static final String THUMBNAILS_TABLE_NAME = "subtitle_thumbnails";

	/**
	 * Only whole-table paths are registered, so a URI with a row id appended, such as the one
	 * insert returns, matches no code and is rejected by every method.
	 */
	private static final UriMatcher URI_MATCHER;

	private static final int THUMBNAILS = 1;

	private static final int SEARCHES = 2;

	/**
	 * Identity maps; with a map set, SQLiteQueryBuilder rejects requested columns that are not in
	 * it, and a null projection selects every mapped column.
	 */
	private static HashMap<String, String> thumbnailsProjectionMap;

	private static HashMap<String, String> searchesProjectionMap;

	private DataDatabaseHelper dbHelper;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, THUMBNAILS_TABLE_NAME, THUMBNAILS);
		URI_MATCHER.addURI(AUTHORITY, SEARCHES_TABLE_NAME, SEARCHES);

		thumbnailsProjectionMap = new HashMap<String, String>();
		thumbnailsProjectionMap.put(Thumbnails.THUMBNAIL_ID, Thumbnails.THUMBNAIL_ID);
		thumbnailsProjectionMap.put(Thumbnails.THUMBNAIL_VIDEO_PATH, Thumbnails.THUMBNAIL_VIDEO_PATH);
		thumbnailsProjectionMap.put(Thumbnails.THUMBNAIL_DATA, Thumbnails.THUMBNAIL_DATA);
		thumbnailsProjectionMap.put(Thumbnails.THUMBNAIL_LAST_UPDATE, Thumbnails.THUMBNAIL_LAST_UPDATE);

		searchesProjectionMap = new HashMap<String, String>();
		searchesProjectionMap.put(Searches.SEARCH_ID, Searches.SEARCH_ID);
		searchesProjectionMap.put(Searches.SEARCH_NAME, Searches.SEARCH_NAME);
		searchesProjectionMap.put(Searches.SEARCH_EPISODE, Searches.SEARCH_EPISODE);
		searchesProjectionMap.put(Searches.SEARCH_SEASON, Searches.SEARCH_SEASON);
		searchesProjectionMap.put(Searches.SEARCH_TYPE, Searches.SEARCH_TYPE);
		searchesProjectionMap.put(Searches.SEARCH_YEAR, Searches.SEARCH_YEAR);
		searchesProjectionMap.put(Searches.SEARCH_LAST_UPDATE, Searches.SEARCH_LAST_UPDATE);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// where and whereArgs pass straight to SQLite, so a null where deletes every row in the
		// table.
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case THUMBNAILS:
			count = db.delete(THUMBNAILS_TABLE_NAME, where, whereArgs);
			break;
		case SEARCHES:
			count = db.delete(SEARCHES_TABLE_NAME, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when count is zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case THUMBNAILS:
			return Thumbnails.CONTENT_TYPE;
		case SEARCHES:
			return Searches.CONTENT_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();

		final ContentValues values;
		if (initialValues != null) {
			// Works on a copy of the caller's values; with null values an empty row is inserted
			// through the null-column hack on the id column, which SQLite then fills in.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		long rowId;

		Uri uriResult = null;
		switch (URI_MATCHER.match(uri)) {
		case THUMBNAILS:
			rowId = db.insert(THUMBNAILS_TABLE_NAME,
					Thumbnails.THUMBNAIL_ID,
					values);
			// SQLiteDatabase.insert returns -1 on failure, leaving uriResult null so the
			// SQLException below is thrown; row id 7 yields the table URI followed by /7.
			if (rowId > 0) {
				uriResult = ContentUris.withAppendedId(
						Data.Thumbnails.CONTENT_URI,
						rowId);
			}
			break;
		case SEARCHES:
			rowId = db.insert(SEARCHES_TABLE_NAME,
					Searches.SEARCH_ID,
					values);
			if (rowId > 0) {
				uriResult = ContentUris.withAppendedId(
						Data.Searches.CONTENT_URI,
						rowId);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (uriResult != null) {
			// The notification names the new row's URI, so observers of the table URI get it only
			// if they also listen for descendants.
			getContext().getContentResolver().notifyChange(uriResult, null);
			return uriResult;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; SQLiteOpenHelper opens or creates the database file when a
		// database is first requested.
		dbHelper = new DataDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (URI_MATCHER.match(uri)) {
		case THUMBNAILS:
			qb.setTables(THUMBNAILS_TABLE_NAME);
			qb.setProjectionMap(thumbnailsProjectionMap);
			break;
		case SEARCHES:
			qb.setTables(SEARCHES_TABLE_NAME);
			qb.setProjectionMap(searchesProjectionMap);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		// No grouping or having clause is applied; sortOrder passes through unchanged.
		final Cursor c = qb.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		// The cursor watches the request URI, so later changes notified on that URI mark it for
		// requery.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case THUMBNAILS:
			count = db.update(THUMBNAILS_TABLE_NAME, values, where, whereArgs);
			break;
		case SEARCHES:
			count = db.update(SEARCHES_TABLE_NAME, values, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// As in delete, the table URI is notified whatever count is.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
