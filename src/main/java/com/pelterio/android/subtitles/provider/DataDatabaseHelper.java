/*
 * Creates and upgrades the subtitles.db database behind DataContentProvider at the schema version
 * in Data.DB_VERSION. onCreate builds both tables with autoincrement ids and the columns named in
 * Data. onUpgrade drops both tables and calls onCreate, so any version increase empties search
 * history and thumbnails.
 */
package com.pelterio.android.subtitles.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterio.android.subtitles.manager.AndroidManager;

public class DataDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "subtitles.db";

	DataDatabaseHelper(Context context) {
		super(context, DB_NAME, null, Data.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// LONGTEXT gets TEXT affinity in SQLite; timestamps are stored as INTEGER.
		db.execSQL("CREATE TABLE "
				+ DataContentProvider.THUMBNAILS_TABLE_NAME + " ("
				+ Data.Thumbnails.THUMBNAIL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Data.Thumbnails.THUMBNAIL_VIDEO_PATH + " LONGTEXT,"
				+ Data.Thumbnails.THUMBNAIL_DATA + " BLOB,"
				+ Data.Thumbnails.THUMBNAIL_LAST_UPDATE + " INTEGER" + " )");
		db.execSQL("CREATE TABLE "
				+ DataContentProvider.SEARCHES_TABLE_NAME + " ("
				+ Data.Searches.SEARCH_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Data.Searches.SEARCH_NAME + " LONGTEXT,"
				+ Data.Searches.SEARCH_TYPE + " INTEGER,"
				+ Data.Searches.SEARCH_SEASON + " INTEGER,"
				+ Data.Searches.SEARCH_EPISODE + " INTEGER,"
				+ Data.Searches.SEARCH_LAST_UPDATE + " INTEGER,"
				+ Data.Searches.SEARCH_YEAR + " INTEGER" + " )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AndroidManager.getInstance().getLogger().warn(
				"Upgrading database "
						+ DataContentProvider.THUMBNAILS_TABLE_NAME
						+ " from version "
						+ oldVersion
						+ " to "
						+ newVersion
						+ ", which will destroy all old data");
		// IF EXISTS keeps the upgrade working even when a table is already absent.
		db.execSQL("DROP TABLE IF EXISTS "
				+ DataContentProvider.THUMBNAILS_TABLE_NAME);
			AndroidManager.getInstance().getLogger().warn(
				"Upgrading database "
						+ DataContentProvider.SEARCHES_TABLE_NAME
						+ " from version "
						+ oldVersion
						+ " to "
						+ newVersion
						+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS "
				+ DataContentProvider.SEARCHES_TABLE_NAME);
		// Rebuilds the current schema; no old rows are carried over.
		onCreate(db);
	}
}
