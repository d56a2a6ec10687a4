/*
 * Keeps a history of subtitle searches in the Searches table of a content provider, one row per
 * distinct name, type, season, episode and year. recordSearchIntoHistory is the entry point for
 * writes: depending on a setting, it goes through insertOrUpdateSearch, which looks up the row's
 * id and then either refreshes its lastUpdate or inserts a new row. Missing season, episode or
 * year values are stored as -1 and turned back into null when rows are read into
 * SubtitleSearchCriteria. Reads return one search by id or the whole history newest first, and the
 * two clean methods delete every row or only rows not touched for six weeks.
 */
package com.pelterio.android.subtitles.manager.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;
import com.pelterio.android.subtitles.model.video.VideoFileType;
import com.pelterio.android.subtitles.provider.Data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchesDbManager {

    /**
     * Supplies the logger, the date manager used for the six week cutoff and the settings manager
     * that decides which searches are recorded.
     */
    private final AndroidManager manager;

    public SearchesDbManager(AndroidManager manager) {
        this.manager = manager;
    }

    private boolean insertSearch(Context context, SubtitleSearchCriteria criteria) {
        return insertSearch(context, criteria.getName(), criteria.getType(), criteria.getSeason(), criteria.getEpisode(), criteria.getYear());
    }

    /**
     * Returns true only when the provider hands back a row id other than -1; the values are logged
     * either way.
     */
    private boolean insertSearch(Context context, String name, VideoFileType type, Integer season, Integer episode, Integer year) {
        boolean result = Boolean.FALSE;

        Date currentDate = new Date();

        final ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type.getIndex());
        // A null field is stored as -1 so that the lookup and update methods, which compare every
        // column with "=", can still match a search that has no season, episode or year.
        if (season == null) {
            values.put("season", -1);
        } else {
            values.put("season", season);
        }

        if (episode == null) {
            values.put("episode", -1);
        } else {
            values.put("episode", episode);
        }

        if (year == null) {
            values.put("year", -1);
        } else {
            values.put("year", year);
        }

        // Epoch milliseconds; loadSearches orders by this column and cleanOldSearches compares it
        // against its cutoff.
        values.put("lastUpdate", currentDate.getTime());
        Uri insertResult = context.getContentResolver().insert(Data.Searches.CONTENT_URI, values);
        long id = ContentUris.parseId(insertResult);

        if (id != -1) {
            manager.getLogger().debug("The new search was inserted with id " + id + " and values " + name + " / " + type.getIndex()
                    + " / " + season + " / " + episode + " / " + year);
            result = Boolean.TRUE;
        } else {
            manager.getLogger().error("The new search could not be inserted with values " + name + " / " + type.getIndex()
                    + " / " + season + " / " + episode + " / " + year);
        }

        return result;
    }

    /**
     * Changes only lastUpdate on the row matching all five criteria, using the same null to -1
     * mapping as insertSearch. Succeeds only when exactly one row is updated, so zero or several
     * matching rows both count as failure.
     */
    private boolean updateSearchTimestamp(Context context, SubtitleSearchCriteria criteria) {
        boolean result = Boolean.FALSE;

        Date currentDate = new Date();

        final ContentValues values = new ContentValues();
        values.put("lastUpdate", currentDate.getTime());

        Integer season = criteria.getSeason();
        if (season == null) {
            season = -1;
        }

        Integer episode = criteria.getEpisode();
        if (episode == null) {
            episode = -1;
        }

        Integer year = criteria.getYear();
        if (year == null) {
            year = -1;
        }

        // The arguments fill the five placeholders in order, with numbers passed as text; for
        // example season null, episode 4 and year null give "-1", "4" and "-1".
        String[] selectionArgs = new String[5];
        selectionArgs[0] = criteria.getName();
        selectionArgs[1] = criteria.getType().getIndex() + "";
        selectionArgs[2] = season + "";
        selectionArgs[3] = episode + "";
        selectionArgs[4] = year + "";

        int updateCount = context.getContentResolver().update(Data.Searches.CONTENT_URI, values, "name = ? and type = ? and season = ? and episode = ? and year = ?", selectionArgs);

        if (updateCount == 1) {

            manager.getLogger().debug("The search with values " + criteria.getName() + " / " + criteria.getType().getIndex()
                    + " / " + criteria.getSeason() + " / " + criteria.getEpisode() + " / " + criteria.getYear() + " has been timestamped at " + currentDate);
            result = Boolean.TRUE;
        } else {
            manager.getLogger().error("The search with values " + criteria.getName() + " / " + criteria.getType().getIndex()
                    + " / " + criteria.getSeason() + " / " + criteria.getEpisode() + " / " + criteria.getYear() + " could not be timestamped at " + currentDate);
        }

        return result;
    }

    /**
     * The lookup must run first, because an existing row gets a new timestamp instead of a
     * duplicate. The initial TRUE is always replaced by the result of one of the two branches.
     */
    private boolean insertOrUpdateSearch(Context context, SubtitleSearchCriteria criteria) {
        boolean result = Boolean.TRUE;

        Long id = loadSearchId(context, criteria);

        if (id != null) {
            result = updateSearchTimestamp(context, criteria);
        } else {
            result = insertSearch(context, criteria);
        }

        return result;
    }

    public boolean cleanSearches(Context context) {
        boolean result = Boolean.TRUE;

        // A null selection deletes every row. Any exception is logged and turned into a false
        // result rather than thrown to the caller.
        try {
            // We clean the search history
            int deletions = context.getContentResolver().delete(Data.Searches.CONTENT_URI, null, null);
            manager.getLogger().debug("Number of searches deleted : " + deletions);
        } catch (Exception e) {
            result = Boolean.FALSE;
            manager.getLogger().error("The searches could not be deleted", e);
        }

        return result;
    }

    public boolean cleanOldSearches(Context context) {
        boolean result = Boolean.TRUE;

        Date currentDate = new Date();
        // The cutoff is six weeks before now; if a row was last used seven weeks ago its
        // lastUpdate is below the cutoff and it is deleted, while one used five weeks ago is kept.
        Date backDate = manager.getDateManager().addToDate(currentDate, Calendar.WEEK_OF_MONTH, -6);

        try {
            // We clean the search history for searches older than 6 weeks
            int deletions = context.getContentResolver().delete(Data.Searches.CONTENT_URI, "lastUpdate < ?", new String[]{backDate.getTime() + ""});

            manager.getLogger().debug("Number of searches deleted for being older than 6 weeks : " + deletions);
        } catch (Exception e) {
            result = Boolean.FALSE;
            manager.getLogger().error("We could not delete the searches older than 6 weeks", e);
        }

        return result;
    }

    /**
     * Returns the _id of the first row matching all five criteria, or null when there is no match
     * or the cursor is null. Missing fields are mapped to -1 here as well, so they line up with
     * what insertSearch stored.
     */
    private Long loadSearchId(Context context, SubtitleSearchCriteria criteria) {
        Long result = null;

        String[] projection = new String[1];
        projection[0] = "_id";

        Integer season = criteria.getSeason();
        if (season == null) {
            season = -1;
        }

        Integer episode = criteria.getEpisode();
        if (episode == null) {
            episode = -1;
        }

        Integer year = criteria.getYear();
        if (year == null) {
            year = -1;
        }

        String[] selectionArgs = new String[5];
        selectionArgs[0] = criteria.getName();
        selectionArgs[1] = criteria.getType().getIndex() + "";
        selectionArgs[2] = season + "";
        selectionArgs[3] = episode + "";
        selectionArgs[4] = year + "";

        Cursor cursor = context.getContentResolver().query(Data.Searches.CONTENT_URI, projection, "name = ? and type = ? and season = ? and episode = ? and year = ?", selectionArgs, null);

        // moveToFirst returns false on an empty result, which is the path that logs a warning and
        // keeps the null result.
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getLong(cursor.getColumnIndex("_id"));

            manager.getLogger().debug("The search ID with values " + criteria.getName() + " / " + criteria.getType().getIndex()
                    + " / " + criteria.getSeason() + " / " + criteria.getEpisode() + " / " + criteria.getYear() + " has been loaded");
        } else {
            manager.getLogger().warn("The search ID with values " + criteria.getName() + " / " + criteria.getType().getIndex()
                    + " / " + criteria.getSeason() + " / " + criteria.getEpisode() + " / " + criteria.getYear() + " could not be loaded.");
        }
        // The cursor is closed on both the found and the not found paths.
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns null when no row has this id. Otherwise the stored -1 values come back as null
     * fields, so a season stored as -1 reads back as null and a season of 3 reads back as 3.
     */
    public SubtitleSearchCriteria loadSearch(Context context, Integer id) {
        SubtitleSearchCriteria result = null;
        String[] projection = new String[6];
        projection[0] = "_id";
        projection[1] = "name";
        projection[2] = "type";
        projection[3] = "season";
        projection[4] = "episode";
        projection[5] = "year";

        Cursor cursor = context.getContentResolver().query(Data.Searches.CONTENT_URI, projection, "_id = ?", new String[]{id + ""}, null);

        if (cursor != null && cursor.moveToFirst()) {
            SubtitleSearchCriteria search = new SubtitleSearchCriteria();
            search.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            search.setName(cursor.getString(cursor.getColumnIndex("name")));
            // The stored integer is the index written by insertSearch from type.getIndex(), and
            // load turns it back into a VideoFileType.
            search.setType(VideoFileType.load(cursor.getInt(cursor.getColumnIndex("type"))));

            int seasonInt = cursor.getInt(cursor.getColumnIndex("season"));
            if (seasonInt == -1) {
                search.setSeason(null);
            } else {
                search.setSeason(seasonInt);
            }

            int episodeInt = cursor.getInt(cursor.getColumnIndex("episode"));
            if (episodeInt == -1) {
                search.setEpisode(null);
            } else {
                search.setEpisode(episodeInt);
            }

            int yeartInt = cursor.getInt(cursor.getColumnIndex("year"));
            if (yeartInt == -1) {
                search.setYear(null);
            } else {
                search.setYear(yeartInt);
            }

            result = search;

            manager.getLogger().debug("The search with id " + id + " has been loaded");
        } else {
            manager.getLogger().warn("The search with id " + id + " could not be loaded.");
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Always returns a list, which is empty when the table has no rows or the query gives a null
     * cursor.
     */
    public List<SubtitleSearchCriteria> loadSearches(Context context) {
        List<SubtitleSearchCriteria> result = new ArrayList<>();

        manager.getLogger().debug("We retrieve the searches history");

        // We order the list by search date. Thus, the 1st result is the most recent search
        String[] projection = new String[6];
        projection[0] = "_id";
        projection[1] = "name";
        projection[2] = "type";
        projection[3] = "season";
        projection[4] = "episode";
        projection[5] = "year";

        Cursor cursor = context.getContentResolver().query(Data.Searches.CONTENT_URI, projection, null, null, "lastUpdate DESC");

        // A fresh cursor sits before the first row, so moveToNext both advances and reads the
        // first row on the first pass. Rows arrive in lastUpdate DESC order, so the list keeps
        // that order.
        while (cursor != null && cursor.moveToNext()) {
            SubtitleSearchCriteria search = new SubtitleSearchCriteria();
            search.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            search.setName(cursor.getString(cursor.getColumnIndex("name")));
            search.setType(VideoFileType.load(cursor.getInt(cursor.getColumnIndex("type"))));

            int seasonInt = cursor.getInt(cursor.getColumnIndex("season"));
            if (seasonInt == -1) {
                search.setSeason(null);
            } else {
                search.setSeason(seasonInt);
            }

            int episodeInt = cursor.getInt(cursor.getColumnIndex("episode"));
            if (episodeInt == -1) {
                search.setEpisode(null);
            } else {
                search.setEpisode(episodeInt);
            }

            // Same -1 to null mapping as in loadSearch; a stored year of 2010 stays 2010.
            int yeartInt = cursor.getInt(cursor.getColumnIndex("year"));
            if (yeartInt == -1) {
                search.setYear(null);
            } else {
                search.setYear(yeartInt);
            }

            result.add(search);
        }
        if (cursor != null) {
            cursor.close();
        }
        manager.getLogger().debug(result.size() + " searches");

        return result;
    }

    /**
     * Null criteria are ignored. When the setting to record all searches is on, every search is
     * stored. Otherwise only searches with no video attached are stored.
     */
    public void recordSearchIntoHistory(Context context, SubtitleSearchCriteria criteria) {

        // Starts as TRUE so that a search skipped by the setting does not trigger the warning
        // below.
        boolean success = Boolean.TRUE;

        if (criteria != null) {
            if (manager.getSettingsManager().loadRecordAllSubtitlesSearches(context)) {
                success = insertOrUpdateSearch(context, criteria);
            } else {
                if (criteria.getVideo() == null) {
                    // the search has been queried manually
                    success = insertOrUpdateSearch(context, criteria);
                }
            }

            if (!success) {
                manager.getLogger().warn("The subtitle search criteria could not be stored into history");
            }
        }
    }

}
