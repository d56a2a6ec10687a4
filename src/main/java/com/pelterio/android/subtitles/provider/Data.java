/*
 * Defines the contract for the provider's data: the schema version, and for each of the two tables
 * its content URI, MIME type and column names. DataContentProvider and DataDatabaseHelper build
 * their URI matching, projections and table definitions from these constants.
 */
package com.pelterio.android.subtitles.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Data {

	/**
	 * Read by DataDatabaseHelper; raising it makes onUpgrade drop and recreate both tables, losing
	 * their rows.
	 */
	static final int DB_VERSION = 8;

	public static final class Thumbnails implements BaseColumns {

		/**
		 * The whole-table URI, which the provider matches to its table; insert appends the new row
		 * id to it.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://"
						+ DataContentProvider.AUTHORITY
						+ "/"
						+ DataContentProvider.THUMBNAILS_TABLE_NAME);

		static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.guenmattools.subtitle.thumbnails";

		/**
		 * Aliases BaseColumns._ID, the column name that cursor adapters expect.
		 */
		public static final String THUMBNAIL_ID = _ID;

		public static final String THUMBNAIL_VIDEO_PATH = "path";

		public static final String THUMBNAIL_DATA = "thumbnail";

		public static final String THUMBNAIL_LAST_UPDATE = "lastUpdate";

		/**
		 * Only the constants are meant for use, so no instance is created.
		 */
		private Thumbnails() {
		}
	}

	public static final class Searches implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://"
						+ DataContentProvider.AUTHORITY
						+ "/"
						+ DataContentProvider.SEARCHES_TABLE_NAME);

		static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.guenmattools.subtitle.searches";

		public static final String SEARCH_ID = _ID;

		public static final String SEARCH_NAME = "name";

		public static final String SEARCH_SEASON = "season";

		public static final String SEARCH_EPISODE = "episode";

		public static final String SEARCH_TYPE = "type";

		public static final String SEARCH_YEAR = "year";

		public static final String SEARCH_LAST_UPDATE = "lastUpdate";

		private Searches() {
		}
	}

}
