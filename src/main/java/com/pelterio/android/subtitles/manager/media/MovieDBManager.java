package com.pelterio.android.subtitles.manager.media;

import com.google.common.net.UrlEscapers;
import com.pelterio.android.subtitles.exception.SubtitleAPIException;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.media.VideoDetails;
import com.pelterio.android.subtitles.model.video.VideoFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Movie twin of TVDBManager: finds the details of a movie on The Movie Database JSON API. Both
 * addresses can be changed with their setters, for example to point at another server.
 */
public class MovieDBManager {
    private static final String URL = "https://api.themoviedb.org/3/";
    private static final String IMAGE_URL = "https://image.tmdb.org/t/p/w500";
    /**
     * Sent as a bearer token, so the request addresses carry no key.
     */
    private static final String APIKEY = "YOUR_MOVIEDB_API_KEY";
    /**
     * Number of cast members kept in the actors list.
     */
    private static final int MAX_ACTORS = 5;

    /**
     * A year from 1900 to 2099 standing alone, with or without parentheses or brackets.
     */
    private static final Pattern YEAR_PATTERN = Pattern.compile("[\\(\\[]?\\b((?:19|20)\\d{2})\\b[\\)\\]]?");
    /**
     * Release tags that never belong to a title: everything from the first of them is dropped.
     */
    private static final Pattern RELEASE_TAG_PATTERN = Pattern.compile("\\b(2160p|1080p|1080i|720p|576p|480p|4k|uhd|"
            + "bluray|blu-ray|brrip|bdrip|dvdrip|dvdscr|webrip|web-dl|webdl|hdtv|hdrip|x264|x265|h264|h265|hevc|xvid|divx|"
            + "dts|ac3|aac|truefrench|vostfr)\\b", Pattern.CASE_INSENSITIVE);

    private final AndroidManager manager;

    private String url = URL;
    private String imageUrl = IMAGE_URL;

    public MovieDBManager(AndroidManager manager) {
        this.manager = manager;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The address must end with "/": the requests are "search/movie" and "movie/{id}" under it.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The poster path returned by the API starts with "/", so this address must not end with one.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns null when the name gives no title or no movie matches. Only the details lookup
     * throws. The video name is the raw file name, so it is first cleaned into a title and a year.
     */
    public VideoDetails searchForDetails(VideoFile video) throws SubtitleAPIException {
        // we clean the file name
        final String[] titleAndYear = cleanName(video.getName());
        if (titleAndYear != null) {
            manager.getLogger().debug("MovieDB search for the title \"" + titleAndYear[0] + "\" and the year " + titleAndYear[1]);

            // we search for the video
            Integer movieID = searchForVideo(titleAndYear[0], titleAndYear[1], video);
            if (movieID != null) {
                return searchForVideoDetails(movieID, video);
            } else {
                manager.getLogger().error("Could not find the video on MovieDB");
                return null;
            }
        } else {
            manager.getLogger().error("No title could be read from the video name " + video.getName());
            return null;
        }
    }

    /**
     * Turns a raw file name such as "The.Matrix.1999.1080p.BluRay.x264" into its title and year
     * ("The Matrix", "1999"). The year is the last one found after the start of the name, so
     * "1917.2019.720p" gives "1917" and "2019"; without a year, the title stops at the first
     * release tag. Returns null when no title is left, otherwise {title, year or null}.
     */
    private String[] cleanName(String name) {
        if (name == null) {
            return null;
        }

        // Separators become spaces and bracketed groups such as "[Team]", but not "[1999]", are
        // dropped
        String cleaned = name.replace('.', ' ').replace('_', ' ').replaceAll("\\[(?!(?:19|20)\\d{2}\\])[^\\]]*\\]", " ");

        String year = null;
        Matcher yearMatcher = YEAR_PATTERN.matcher(cleaned);
        int yearStart = -1;
        while (yearMatcher.find()) {
            // A year at the very start is part of the title
            if (cleaned.substring(0, yearMatcher.start()).trim().length() > 0) {
                yearStart = yearMatcher.start();
                year = yearMatcher.group(1);
            }
        }
        if (yearStart != -1) {
            cleaned = cleaned.substring(0, yearStart);
        }

        Matcher tagMatcher = RELEASE_TAG_PATTERN.matcher(cleaned);
        if (tagMatcher.find()) {
            cleaned = cleaned.substring(0, tagMatcher.start());
        }

        // Spaces are merged and trailing dashes or parentheses removed
        String title = cleaned.replaceAll("\\s+", " ").replaceAll("[\\s\\-\\(\\[]+$", "").trim();
        if (title.isEmpty()) {
            return null;
        }

        return new String[]{title, year};
    }

    private Integer searchForVideo(String title, String year, VideoFile video) {
        Integer resultID = null;
        StringWriter writer = null;
        InputStream stream = null;
        try {
            // Form escaping turns spaces into '+', e.g. "The Matrix" becomes "The+Matrix"
            StringBuilder request = new StringBuilder(url);
            request.append("search/movie?query=");
            request.append(UrlEscapers.urlFormParameterEscaper().escape(title));
            if (year != null) {
                request.append("&year=");
                request.append(year);
            }

            // we open a connection with the API
            manager.getLogger().debug("We search for video " + title + " at " + request);

            final URL requestURL = new URL(request.toString());
            final HttpURLConnection connection = (HttpURLConnection) requestURL.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");

            // we define the request headers
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + APIKEY);

            connection.connect();

            // we parse the response
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = connection.getInputStream();
                writer = new StringWriter();
                IOUtils.copy(stream, writer, "UTF-8");
                JSONObject response = new JSONObject(writer.toString());
                // A response without a "results" array throws JSONException, which is logged below
                // and returns null rather than failing the search.
                JSONArray results = response.getJSONArray("results");

                // The first movie whose title matches, ignoring case, spaces and punctuation, wins;
                // otherwise the first result, the most relevant one for the API.
                String searchedTitle = simplifyTitle(title);
                for (int idx = 0; idx < results.length(); idx++) {
                    JSONObject movie = results.getJSONObject(idx);
                    String movieTitle = readString(movie, "title");

                    if (movieTitle != null && searchedTitle.equals(simplifyTitle(movieTitle))) {
                        resultID = movie.getInt("id");
                        break;
                    }
                }
                if (resultID == null && results.length() > 0) {
                    resultID = results.getJSONObject(0).getInt("id");
                }
            } else {
                manager.getLogger().warn("The MovieDB API search answered with the status " + connection.getResponseCode());
            }
        } catch (IOException ioe) {
            manager.getLogger().error("Cannot search the video \"" + video.getFullName() + "\" on MovieDB API", ioe);
        } catch (JSONException je) {
            manager.getLogger().error("Cannot parse the MovieDB API search response for video \"" + video.getFullName() + "\"", je);
        } finally {
            // we close the streams
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ioe) {
                    manager.getLogger().warn("Cannot close writer", ioe);
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ioe) {
                    manager.getLogger().warn("Cannot close input stream", ioe);
                }
            }
        }
        return resultID;
    }

    private VideoDetails searchForVideoDetails(Integer movieID, VideoFile video) throws SubtitleAPIException {
        VideoDetails result = null;
        manager.getLogger().debug("We search for movie details for " + video + " at " + url);
        InputStream stream = null;
        StringWriter writer = null;
        try {
            // we open a connection with the URL, the credits come in the same response
            final String request = url + "movie/" + movieID + "?append_to_response=credits";
            final URL requestURL = new URL(request);
            final HttpURLConnection connection = (HttpURLConnection) requestURL.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");

            // we define the request headers with the authorization
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + APIKEY);

            connection.connect();

            // we read the response if we get an OK status
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // we extract the response data
                stream = connection.getInputStream();
                writer = new StringWriter();
                IOUtils.copy(stream, writer, "UTF-8");
                JSONObject data = new JSONObject(writer.toString());
                result = new VideoDetails();
                // Every field is optional: a missing, null or empty value leaves the matching
                // property unset, and the details screen shows it as unknown.
                result.setTitle(readString(data, "title"));
                result.setPlot(readString(data, "overview"));
                result.setImdbID(readString(data, "imdb_id"));

                // Only the year of the "yyyy-mm-dd" release date is kept
                String releaseDate = readString(data, "release_date");
                if (releaseDate != null && releaseDate.length() >= 4) {
                    result.setYear(releaseDate.substring(0, 4));
                }

                if (data.has("genres") && !data.isNull("genres")) {
                    result.setGenre(joinNames(data.getJSONArray("genres"), null, null, 0));
                }

                // Ratings and votes are only kept as a pair, and only when someone voted
                if (data.optLong("vote_count", 0) > 0 && data.has("vote_average") && !data.isNull("vote_average")) {
                    result.setImdbRatings(String.valueOf(data.getDouble("vote_average")));
                    result.setImdbVotes(String.valueOf(data.getLong("vote_count")));
                }

                // The API gives 0 for an unknown runtime, revenue or budget
                if (data.optLong("runtime", 0) > 0) {
                    result.setRuntime(String.valueOf(data.getLong("runtime")));
                }

                if (data.optLong("revenue", 0) > 0) {
                    result.setRevenue(String.valueOf(data.getLong("revenue")));
                }

                if (data.optLong("budget", 0) > 0) {
                    result.setBudget(String.valueOf(data.getLong("budget")));
                }

                String posterPath = readString(data, "poster_path");
                if (posterPath != null) {
                    // The poster path is relative to the image base
                    result.setUrl(imageUrl + posterPath);
                }

                if (data.has("credits") && !data.isNull("credits")) {
                    JSONObject credits = data.getJSONObject("credits");
                    if (credits.has("crew") && !credits.isNull("crew")) {
                        result.setDirector(joinNames(credits.getJSONArray("crew"), "job", "Director", 0));
                        result.setWriter(joinNames(credits.getJSONArray("crew"), "department", "Writing", 0));
                    }
                    if (credits.has("cast") && !credits.isNull("cast")) {
                        result.setActors(joinNames(credits.getJSONArray("cast"), null, null, MAX_ACTORS));
                    }
                }

                result.setIsComplete(Boolean.TRUE);
            } else {
                manager.getLogger().warn("The MovieDB API details answered with the status " + connection.getResponseCode());
            }
        } catch (IOException ioe) {
            manager.getLogger().error("Cannot search for movie details for " + video + " at " + url, ioe);
            throw new SubtitleAPIException("Cannot search for movie details for " + video + " at " + url, ioe);
        } catch (JSONException je) {
            manager.getLogger().error("Cannot search for movie details for " + video + " at " + url, je);
            throw new SubtitleAPIException("Cannot search for movie details for " + video + " at " + url, je);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ioe) {
                    manager.getLogger().warn("Cannot close writer", ioe);
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ioe) {
                    manager.getLogger().warn("Cannot close input stream", ioe);
                }
            }
        }

        if (result != null) {
            manager.getLogger().debug("We found movie details for " + video);
        }
        return result;
    }

    /**
     * Returns the text of a key, or null when the key is missing, JSON null or empty.
     */
    private String readString(JSONObject object, String key) throws JSONException {
        String value = null;
        if (object.has(key) && !object.isNull(key)) {
            value = object.getString(key);
            if (value.trim().isEmpty()) {
                value = null;
            }
        }
        return value;
    }

    /**
     * Joins the "name" of each object of the array with ", ", keeping only the objects whose
     * filterKey holds filterValue when a key is given, and at most max names when max is above 0.
     * A name seen twice is kept once. Returns null when no name was found.
     */
    private String joinNames(JSONArray array, String filterKey, String filterValue, int max) throws JSONException {
        List<String> names = new ArrayList<String>();
        for (int idx = 0; idx < array.length() && (max <= 0 || names.size() < max); idx++) {
            JSONObject item = array.getJSONObject(idx);
            String name = readString(item, "name");
            if (name != null && !names.contains(name)
                    && (filterKey == null || filterValue.equals(readString(item, filterKey)))) {
                names.add(name);
            }
        }

        String result = null;
        if (!names.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String name : names) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(name);
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Lower-cases a title and keeps only its letters and digits, so "Spider-Man: Homecoming" and
     * "Spider Man Homecoming" compare equal.
     */
    private String simplifyTitle(String title) {
        return title.toLowerCase(Locale.getDefault()).replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
