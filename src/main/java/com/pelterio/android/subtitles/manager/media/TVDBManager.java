/*
 * Looks up TV series details on the TvDB JSON API through three chained HTTPS requests run by
 * searchForDetails: a POST login returns a token, a name search maps the video's name to a series
 * id, and a series request fills a VideoDetails. The token is passed between methods rather than
 * stored, so each searchForDetails call logs in again. The two base URLs default to constants, can
 * be replaced through setters, and are read on every request. Login and search failures are logged
 * and turn into null, while a failed details request throws SubtitleAPIException.
 */
package com.pelterio.android.subtitles.manager.media;

import com.pelterio.android.subtitles.exception.SubtitleAPIException;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.media.VideoDetails;
import com.pelterio.android.subtitles.model.video.VideoFile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVDBManager {
    /**
     * Every request path is appended directly to this base, so it must end with a slash, as in
     * apiUrl + "login" giving ".../login".
     */
    private static final String URL = "https://api.thetvdb.com/";
    private static final String USERNAME = "example-user";
    private static final String APIKEY = "YOUR_TVDB_API_KEY";
    private static final String USERKEY = "YOUR_TVDB_USER_KEY";

    /**
     * Prefix for the relative banner path returned in series details.
     */
    private static final String BANNER_URL = "https://thetvdb.com/banners/";

    private final AndroidManager manager;

    /**
     * Starts as the constant base and is read fresh by each request, so a setUrl call affects all
     * later lookups.
     */
    private String apiUrl = URL;
    private String bannerUrl = BANNER_URL;

    public TVDBManager(AndroidManager manager) {
        this.manager = manager;
    }

    public void setUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /**
     * Returns null when login fails or no series name matches exactly, and throws only when the
     * final details request fails.
     */
    public VideoDetails searchForDetails(VideoFile video) throws SubtitleAPIException {
        // we login
        final String authToken = login();
        if (authToken != null) {
            manager.getLogger().debug("TvDB login successful");

            // we search for the video
            Integer seriesID = searchForVideo(authToken, video);
            // A null id covers both a search with no exact match and a search that failed and was
            // logged.
            if (seriesID != null) {
                return searchForVideoDetails(authToken, seriesID, video);
            } else {
                manager.getLogger().error("Could not find the video on TvDB");
                return null;
            }
        } else {
            manager.getLogger().error("We could not login to TvDB");
            return null;
        }
    }

    /**
     * Returns the token, or null on a non-200 status, an I/O failure or a response without a
     * "token" string, and logs only the last two cases.
     */
    private String login() {
        String token = null;
        StringWriter writer = null;
        InputStream stream = null;
        try {
            manager.getLogger().debug("We login to TvDB API at " + apiUrl + "login");

            // we open a connection with the API
            final URL url = new URL(apiUrl + "login");
            final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            // Both the connect and read limits are 15000 ms, so each phase can wait up to 15
            // seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");

            // we define the request headers
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream is called, otherwise the JSON body
            // cannot be written.
            connection.setDoOutput(true);

            // we define the request parameters
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("apikey", APIKEY);
            parameters.put("userkey", USERKEY);
            parameters.put("username", USERNAME);

            // we add the parameters to the body of the request
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes(processRequestParameters(parameters));
            out.flush();
            out.close();

            connection.connect();

            // Any status other than 200 leaves the token null and logs nothing.
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                stream = connection.getInputStream();
                writer = new StringWriter();
                IOUtils.copy(stream, writer, "UTF-8");
                JSONObject response = new JSONObject(writer.toString());
                // getString throws JSONException when "token" is absent, and the catch below turns
                // that into a null result.
                token = response.getString("token");
            }
        } catch (IOException ioe) {
            manager.getLogger().error("Cannot login to TvDB API to " + apiUrl, ioe);
        } catch (JSONException je) {
            manager.getLogger().error("Cannot parse the TvDB API login response at " + apiUrl, je);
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
        return token;
    }

    /**
     * Returns the id of the first exactly matching series, or null on no match, a non-200 status,
     * or an I/O or JSON failure.
     */
    private Integer searchForVideo(String authToken, VideoFile video) {
        Integer resultID = null;
        StringWriter writer = null;
        InputStream stream = null;
        try {
            // Form-encodes the name for the query string, so "The Office" is sent as "The+Office".
            String searchTitle = URLEncoder.encode(video.getName());

            // we open a connection with the API
            final String request = apiUrl + "search/series?name=" + searchTitle;
            manager.getLogger().debug("We search for video " + video.getName() + " at " + request);

            final URL url = new URL(request);
            final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");

            // we define the request headers
            connection.setRequestProperty("Content-Type", "application/json");
            // The token from login authorizes the request and is sent as a Bearer credential.
            connection.setRequestProperty("Authorization", "Bearer " + authToken);

            connection.connect();

            // we parse the response
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                stream = connection.getInputStream();
                writer = new StringWriter();
                IOUtils.copy(stream, writer, "UTF-8");
                JSONObject response = new JSONObject(writer.toString());
                // A response without a "data" array throws JSONException, which is logged and
                // yields null.
                JSONArray data = response.getJSONArray("data");

                // Scans the results in order and keeps the first series whose name equals the
                // video name ignoring case and surrounding spaces, so " Lost " matches "lost".
                // Later entries with the same name are ignored.
                for (int idx = 0; idx < data.length(); idx++) {
                    JSONObject series = data.getJSONObject(idx);
                    String seriesName = series.getString("seriesName");

                    if (video.getName().toLowerCase().trim().equals(seriesName.toLowerCase().trim())) {
                        resultID = series.getInt("id");
                        break;
                    }
                }

            }
        } catch (IOException ioe) {
            manager.getLogger().error("Cannot search the video \"" + video.getFullName() + "\" on TvDB API", ioe);
        } catch (JSONException je) {
            manager.getLogger().error("Cannot parse the TvDB API search response for video \"" + video.getFullName() + "\"", je);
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

    /**
     * Unlike the other two requests, failures here throw instead of returning null. A non-200
     * status still leaves the result null.
     */
    private VideoDetails searchForVideoDetails(String authToken, Integer seriesID, VideoFile video) throws SubtitleAPIException {
        VideoDetails result = null;
        manager.getLogger().debug("We search for tv show details for " + video + " at " + apiUrl);
        InputStream stream = null;
        StringWriter writer = null;
        try {
            // we open a connection with the URL
            final String request = apiUrl + "series/" + seriesID;
            final URL requestURL = new URL(request);
            final HttpsURLConnection connection = (HttpsURLConnection) requestURL.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");

            // we define the request headers with the authorization
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + authToken);

            connection.connect();

            // we read the response if we get an OK status
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                // we extract the response data
                stream = connection.getInputStream();
                writer = new StringWriter();
                IOUtils.copy(stream, writer, "UTF-8");
                // The series fields sit inside a "data" object, and a missing one throws
                // JSONException.
                JSONObject data = new JSONObject(writer.toString()).getJSONObject("data");
                result = new VideoDetails();
                // Each field is optional, and an absent key leaves the matching VideoDetails
                // property unset.
                if (data.has("overview")) {
                    result.setPlot(data.getString("overview"));
                }

                if (data.has("seriesName")) {
                    result.setTitle(data.getString("seriesName"));
                }

                if (data.has("imdbId")) {
                    result.setImdbID(data.getString("imdbId"));
                }

                if (data.has("banner")) {
                    // The relative banner path is joined to bannerUrl, so "graphical/1.jpg"
                    // becomes bannerUrl + "graphical/1.jpg".
                    result.setUrl(bannerUrl + data.getString("banner"));
                }

                if (data.has("firstAired")) {
                    // The firstAired string is passed through unchanged as the year value.
                    result.setYear(data.getString("firstAired"));
                }

            }
        } catch (UnsupportedEncodingException uee) {
            manager.getLogger().error("Cannot search for tv show details for " + video + " at " + apiUrl, uee);
            throw new SubtitleAPIException("Cannot search for tv show details for " + video + " at " + apiUrl, uee);
        } catch (IOException ioe) {
            manager.getLogger().error("Cannot search for tv show details for " + video + " at " + apiUrl, ioe);
            throw new SubtitleAPIException("Cannot search for tv show details for " + video + " at " + apiUrl, ioe);
        } catch (JSONException je) {
            manager.getLogger().error("Cannot search for tv show details for " + video + " at " + apiUrl, je);
            throw new SubtitleAPIException("Cannot search for tv show details for " + video + " at " + apiUrl, je);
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

        manager.getLogger().debug("We found tv show details for " + video);
        return result;
    }

    /**
     * Builds a flat JSON object by hand, such as {"apikey":"…","userkey":"…","username":"…"}. Keys
     * are not escaped, and their order follows HashMap iteration, so it is not fixed. If encoding
     * fails, it logs and returns the body built up to that point.
     */
    private String processRequestParameters(Map<String, String> parameters) {
        boolean isFirst = true;
        StringBuilder body = new StringBuilder();
        try {
            body.append("{");
            for (String key : parameters.keySet()) {
                // A comma goes before every entry except the first, which gives valid separators
                // for any number of entries, including an empty map that yields "{}".
                if (!isFirst) {
                    body.append(",");
                } else
                    isFirst = false;

                body.append("\"");
                body.append(key);
                body.append("\"");
                body.append(":");
                body.append("\"");
                // Each value is form-encoded in UTF-8 before it is quoted, so a space in a value
                // becomes "+".
                body.append(URLEncoder.encode(parameters.get(key), "UTF-8"));
                body.append("\"");
            }
            body.append("}");
        } catch (UnsupportedEncodingException e) {
            manager.getLogger().error("Could not process the request parameters");
        }

        return body.toString();
    }
}
