/*
 * Connects to the BetaSeries web API to find and download subtitles for TV show episodes. login()
 * posts the account name and an MD5 hash of the password, then stores the returned token in the
 * one mutable field. logout() and every failed login clear that token, and isLoggedOn() reports
 * whether it is set. searchSubtitles() resolves a show id by title through findShowID(), then asks
 * for that episode's subtitles with the token in the URL and keeps only the languages requested.
 * The two download methods share downloadSubtitle(), which fetches either a zip archive or a
 * direct file and writes it to local storage or an SMB share.
 */
package com.pelterio.android.subtitles.manager.subtitle.betaseries;

import android.content.Context;
import android.net.Uri;

import com.google.common.net.UrlEscapers;
import com.pelterio.android.subtitles.exception.SubtitleAPIException;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.subtitle.AbstractSubtitlesManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;
import com.pelterio.android.subtitles.model.video.VideoFileType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jcifs.smb.SmbFile;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subtitle source for TV shows only: a search for a movie, or by movie hash, returns nothing or
 * throws.
 */
public class BetaSeriesSubtitleManager extends AbstractSubtitlesManager {

    /**
     * Sent as the key query parameter on every request built in this class: login, show search and
     * episode search.
     */
    private static final String API_KEY = "YOUR_BETASERIES_API_KEY";
    /**
     * Sent as the v query parameter next to the key on every request.
     */
    private static final String API_VERSION = "2.4";

    /**
     * Session token from the last successful login; null means logged out, and isLoggedOn() reads
     * only this field.
     */
    private String token = null;

    /**
     * Passes the API base URL to the base class, and getUrl() later returns it. Each request then
     * appends an endpoint path to that URL, so the URL has to keep its trailing slash.
     */
    public BetaSeriesSubtitleManager(AndroidManager manager) {
        super(manager, "https://api.betaseries.com/");

        // This 60000 ms value goes to the base class; the connections opened here set their own
        // 15000 ms connect and read timeouts.
        super.setTimeout(60000);
        // Starts with an empty download URL, because each subtitle's download link comes from its
        // own search result entry.
        super.setDownloadURL("");
        super.setUseragent("GMTSubtitles 3.2.0");
    }

    /**
     * Authenticates with a form-encoded POST and keeps the token on success. Every failure path
     * sets token to null before throwing, so a failed attempt never leaves an earlier session
     * marked as logged in.
     */
    @Override
    public void login() throws SubtitleAPIException {
        getManager().getLogger().debug("Login attempt for "+getLogin()+" at "+getUrl());

        InputStream response = null;
        StringWriter writer = null;
        String sid;

        try {

            StringBuilder builder = new StringBuilder(this.getUrl());
            builder.append("members/auth");
            builder.append("?v=");
            builder.append(API_VERSION);
            builder.append("&key=");
            builder.append(API_KEY);
            getManager().getLogger().debug("Beta series URL: "+builder.toString());

            URL url = new URL(builder.toString());
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);

            // Uri.Builder percent-encodes both values, so the body looks like
            // login=name&password=<32 hex chars>; a null password gives an empty password value.
            Uri.Builder paramBuilder = new Uri.Builder()
                    .appendQueryParameter("login", getLogin())
                    .appendQueryParameter("password", hashPassword());
            String query = paramBuilder.build().getEncodedQuery();

            // The body must be written before the response is read, and getOutputStream() already
            // opens the connection, so the later connect() changes nothing.
            OutputStream os = conn.getOutputStream();
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            wr.write(query);
            wr.flush();
            wr.close();
            os.close();

            conn.connect();

            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){

                response = conn.getInputStream();
                writer = new StringWriter();
                IOUtils.copy(response, writer, "UTF-8");

                JSONObject json = new JSONObject(writer.toString());
                // getString throws JSONException when the token key is missing, so the else branch
                // below only handles a key that is present but holds an empty string.
                sid = json.getString("token");

                if( sid != null && sid.length() > 0 ){
                    getManager().getLogger().debug("Login successful");
                    this.token = sid;
                } else {
                    getManager().getLogger().debug("Login failure");
                    this.token = null;
                }
            } else {
                // A refused login, such as a wrong password, is a failure too
                this.token = null;
                throw new SubtitleAPIException("Cannot login at "+getUrl()+", the server answered "+conn.getResponseCode());
            }

        } catch (IOException ioe) {
            this.token = null;
            getManager().getLogger().error("Cannot login at "+getUrl()+" due to network error", ioe);
            throw new SubtitleAPIException("Cannot login at "+getUrl(), ioe);
        } catch (JSONException e) {
            this.token = null;
            getManager().getLogger().error("Cannot login at "+getUrl()+" due to json error", e);
            throw new SubtitleAPIException("Cannot login at "+getUrl(), e);
        } catch (NoSuchAlgorithmException e) {
            this.token = null;
            getManager().getLogger().error("Cannot login at "+getUrl()+" due to md5 error", e);
            throw new SubtitleAPIException("Cannot login at "+getUrl(), e);
        }finally {
            if( writer != null ){
                try {
                    writer.close();
                } catch (IOException e) {
                    getManager().getLogger().warn("Cannot close writer",e);
                }
            }

            if( response != null ){
                try {
                    response.close();
                } catch (IOException e) {
                    getManager().getLogger().warn("Cannot close input stream",e);
                }
            }
        }
    }

    /**
     * Only drops the local token; no request is sent to the server.
     */
    @Override
    public void logout() {
        this.token = null;
    }

    /**
     * Hash-based search is not available for this source, so callers always get an exception here,
     * never an empty list.
     */
    @Override
    public List<SubtitleFile> searchSubtitlesWithMovieHash(Context context, SubtitleSearchCriteria criteria) throws SubtitleAPIException {
        throw new SubtitleAPIException("Cannot search for subtitles with movie hash, operatio not permittedv");
    }

    /**
     * Returns true as soon as any requested language is available on BetaSeries. An empty list
     * returns false, and the search then sends no episode request.
     */
    private Boolean checkLanguages(List<SubtitleLanguage> languages){
        Boolean ok = false;
        for(SubtitleLanguage language:languages){
            if( language.isAvailableForBetaSeries() ){
                ok = true;
                break;
            }
        }
        return ok;
    }

    /**
     * Returns an empty list rather than throwing for movies, unknown shows, unsupported languages
     * or a non-200 answer. Network and JSON errors become SubtitleAPIException.
     */
    @Override
    public List<SubtitleFile> searchSubtitles(Context context, SubtitleSearchCriteria criteria) throws SubtitleAPIException {
        List<SubtitleFile> subtitles = new ArrayList<>();

        checkLoginStatus();

        if( criteria.getType() == VideoFileType.TVSHOW ){
            // The show id request is a separate round trip that comes before the episode query,
            // and a null id ends the search with a warning.
            String showId = this.findShowID(criteria);
            if( showId != null && checkLanguages(criteria.getLanguages()) ){

                getManager().getLogger().debug("Episode ID search attempt for video " + criteria +" at "+getUrl());

                InputStream response = null;
                StringWriter writer = null;

                try {

                    StringBuilder builder = new StringBuilder(this.getUrl());
                    builder.append("episodes/search");
                    builder.append("?show_id=");
                    builder.append(showId);
                    builder.append("&number=");
                    // The season and episode value goes through Guava's fragment escaper and is
                    // appended as the number parameter.
                    builder.append(UrlEscapers.urlFragmentEscaper().escape(""+criteria.getSeasonAndEpisode()));
                    builder.append("&subtitles=true");
                    builder.append("&v=");
                    builder.append(API_VERSION);
                    builder.append("&key=");
                    builder.append(API_KEY);
                    builder.append("&access_token=");
                    builder.append(this.getToken());
                    // The access token is masked so it does not end up in the logs
                    getManager().getLogger().debug("Beta series URL: "+builder.toString().replace("&access_token="+this.getToken(), "&access_token=***"));

                    URL url = new URL(builder.toString());
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.connect();

                    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){

                        response = conn.getInputStream();
                        writer = new StringWriter();
                        IOUtils.copy(response, writer, "UTF-8");

                        JSONObject json = new JSONObject(writer.toString());
                        // Expects the shape {"episode":{"subtitles":[...]}}; a missing key raises
                        // JSONException, which is rethrown as SubtitleAPIException.
                        JSONArray episodeSubtitles = json.getJSONObject("episode").getJSONArray("subtitles");

                        for(int i=0; i < episodeSubtitles.length();i++){
                            JSONObject entry = episodeSubtitles.getJSONObject(i);

                            // Title, season and episode are copied from the criteria and not from
                            // the response. The server entry supplies only the id, date, link,
                            // file name and language.
                            SubtitleFile subtitle = new SubtitleFile(criteria, SubtitleFileOrigin.BETASERIES);
                            subtitle.setId(entry.getString("id"));

                            subtitle.setTitle(criteria.getName());
                            subtitle.setSeason(criteria.getSeason());
                            subtitle.setEpisode(criteria.getEpisode());
                            // The server date is read with the pattern yyyy-MM-dd HH:mm:ss and
                            // stored as epoch milliseconds. The year is derived from those
                            // milliseconds further down.
                            subtitle.setDate(getManager().getDateManager().parse(entry.getString("date"), "yyyy-MM-dd HH:mm:ss").getTime());
                            subtitle.setDownloadUrl(entry.getString("url").replaceAll("\\/", "/"));
                            // The same link serves as both the display URL and the download URL,
                            // and downloadSubtitle() reads each of them on a different branch.
                            subtitle.setUrl(subtitle.getDownloadUrl());
                            // The file name goes into release, and downloadSubtitle() checks it
                            // for a zip suffix to choose how to fetch the file.
                            subtitle.setRelease(entry.getString("file"));

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date(subtitle.getDate()));
                            // The year is the calendar year of the subtitle's date in the device's
                            // default time zone, stored as text.
                            subtitle.setYear(""+calendar.get(Calendar.YEAR));

                            subtitle.setLangage(SubtitleLanguage.getFromBetaSeriesId(entry.getString("language")));

                            // checkLanguages() only needed one requested language to be available,
                            // so each entry is filtered again here and entries in other languages
                            // are dropped.
                            if( criteria.getLanguages().contains(subtitle.getLangage()) )
                                subtitles.add(subtitle);
                        }
                    }

                    getManager().getLogger().debug("ID search successful for video " + criteria +" at "+getUrl());

                } catch (IOException ioe) {
                    getManager().getLogger().error("Cannot search ID for " + criteria + " at " + getUrl() + " due to network error", ioe);
                    throw new SubtitleAPIException("Cannot search ID for " + criteria + " at " + getUrl(), ioe);
                } catch (JSONException e) {
                    getManager().getLogger().error("Cannot search ID for " + criteria + " at " + getUrl() + " due to json error", e);
                    throw new SubtitleAPIException("Cannot search ID for " + criteria + " at " + getUrl(), e);
                } finally {
                    if( writer != null ){
                        try {
                            writer.close();
                        } catch (IOException e) {
                            getManager().getLogger().warn("Cannot close writer",e);
                        }
                    }

                    if( response != null ){
                        try {
                            response.close();
                        } catch (IOException e) {
                            getManager().getLogger().warn("Cannot close input stream",e);
                        }
                    }
                }

            } else {
                getManager().getLogger().warn("The show is unknown from beta series");
            }
        } else {
            getManager().getLogger().warn("Movies are not handled by beta series");
        }

        return subtitles;
    }

    /**
     * Shared body of the two public download methods. The result is the local AndroidFile when the
     * criteria are for local use, otherwise whatever the network manager returns for the share.
     * Any exception, including one from the file managers, is wrapped in SubtitleAPIException.
     */
    private Object downloadSubtitle(Context context, SubtitleFile subtitle, File destinationFolder) throws SubtitleAPIException {
        checkLoginStatus();

        getManager().getLogger().debug("Subtitles download attempt for subtitle " + subtitle + " at " + getUrl()+ " in "+destinationFolder);

        try {
            // The language is passed on only when localised subtitles are enabled in settings;
            // otherwise null goes to the path builders.
            SubtitleLanguage language = null;
            if( getManager().getSettingsManager().loadSubtitlesLocalised(context) ){
                language = subtitle.getLangage();
            }

            AndroidFile file;
            String remoteFile;
            Object subtitles=null;

            // A release ending in zip, in any letter case, is downloaded to a temporary archive
            // first. For example, "Show.S01E02.ZIP" takes this branch and "Show.S01E02.srt" does
            // not.
            if( subtitle.getRelease() != null && subtitle.getRelease().toLowerCase().endsWith("zip") ){
                // The archive name is the current time in milliseconds plus .zip, inside
                // destinationFolder, so a second download started in the same millisecond would
                // get the same name.
                File zipFile = new File(destinationFolder.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".zip");
                getManager().getFileManager().downloadFileFromWeb(subtitle.getDownloadUrl(), zipFile);

                if( subtitle.getCriteria().isForLocalUse() ){
                    file = subtitle.getCriteria().getSubtitleFileFromVideo(language);
                    subtitles = file;
                    // The subtitle is extracted from the archive by passing the .srt extension.
                    file.exportAFileFromZip(context, zipFile, ".srt");
                } else {
                    remoteFile = subtitle.getCriteria().getSubtitleFilePathFromVideo(language);
                    subtitles = getManager().getVideoNetworkManager().exportASmbFileFromZip(subtitle.getCriteria().getNetworkShare(), zipFile, remoteFile, ".srt");
                }

            } else {
                if( subtitle.getCriteria().isForLocalUse() ){
                    file = subtitle.getCriteria().getSubtitleFileFromVideo(language);
                    subtitles = file;
                    // The non-zip branches download from getUrl(), while the zip branches use
                    // getDownloadUrl(); the search sets both to the same link.
                    file.downloadHTTPFileFromWeb(context, subtitle.getUrl());
                } else {
                    remoteFile = subtitle.getCriteria().getSubtitleFilePathFromVideo(language);
                    subtitles = getManager().getVideoNetworkManager().downloadHTTPFileFromWeb(subtitle.getCriteria().getNetworkShare(), subtitle.getUrl(), remoteFile);
                }
            }

            getManager().getLogger().debug("Subtitles download successful for subtitle " + subtitle + " at " + getUrl()+ " in "+destinationFolder);

            return subtitles;
        } catch (Exception e) {
            getManager().getLogger().error("Cannot download subtitle for " + getUrl(), e);
            throw new SubtitleAPIException("Cannot download subtitle for " + getUrl(), e);
        }
    }

    /**
     * The cast only succeeds when the criteria are for local use, because downloadSubtitle()
     * returns an AndroidFile only on that branch.
     */
    @Override
    public AndroidFile downloadSubtitleLocally(Context context, SubtitleFile subtitle, File destinationFolder) throws SubtitleAPIException {
        return (AndroidFile) downloadSubtitle(context, subtitle, destinationFolder);
    }

    /**
     * Meant for criteria whose video is on a network share, where downloadSubtitle() returns the
     * network manager's result.
     */
    @Override
    public SmbFile downloadSubtitleRemotely(Context context, SubtitleFile subtitle, File destinationFolder) throws SubtitleAPIException {
        return (SmbFile) downloadSubtitle(context, subtitle, destinationFolder);
    }

    @Override
    public String getDownloadURL() {
        return super.getDownloadURL();
    }

    @Override
    public void setDownloadURL(String downloadURL) {
        super.setDownloadURL(downloadURL);
    }

    /**
     * Logged on means only that a token is held; whether the server still accepts it is not
     * checked.
     */
    @Override
    protected boolean isLoggedOn() {
        if( this.token == null ){
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Each entry is a pair of {BetaSeries id, internal code}, and English comes before French.
     */
    @Override
    public List<Object[]> loadSupportedLanguages() {
        List<Object[]> languages = new ArrayList<>();

        languages.add(new Object[]{SubtitleLanguage.ENGLISH.getBetaSeriesId(),SubtitleLanguage.ENGLISH.getInternalCode()});
        languages.add(new Object[]{SubtitleLanguage.FRENCH.getBetaSeriesId(),SubtitleLanguage.FRENCH.getInternalCode()});

        return languages;
    }

    /**
     * Searches by title and returns the id of the first exact match, or null. The endpoint and the
     * JSON array name depend on the video type: shows/search and "shows" for TV shows,
     * movies/search and "movies" otherwise. This request carries only the version and key, with no
     * access token.
     */
    private String findShowID(SubtitleSearchCriteria criteria ) throws SubtitleAPIException {
        checkLoginStatus();
        getManager().getLogger().debug("Show ID search attempt for video " + criteria +" at "+getUrl());

        InputStream response = null;
        StringWriter writer = null;
        String idString = null;

        try {

            StringBuilder builder = new StringBuilder(this.getUrl());
            if( criteria.getType() == VideoFileType.TVSHOW ){
                builder.append("shows/search");
                builder.append("?title=");
                // Guava's form parameter escaper turns spaces into plus signs, so "The Office" is
                // sent as title=The+Office.
                builder.append(UrlEscapers.urlFormParameterEscaper().escape(""+criteria.getName()));
            } else {
                builder.append("movies/search");
                builder.append("?title=");
                builder.append(UrlEscapers.urlFormParameterEscaper().escape(""+criteria.getName()));
            }
            builder.append("&v=");
            builder.append(API_VERSION);
            builder.append("&key=");
            builder.append(API_KEY);
            getManager().getLogger().debug("Beta series URL: "+builder.toString());

            URL url = new URL(builder.toString());
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.connect();

            // A non-200 answer skips parsing and returns null, which the caller treats as an
            // unknown show.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){

                response = conn.getInputStream();
                writer = new StringWriter();
                IOUtils.copy(response, writer, "UTF-8");

                JSONObject json = new JSONObject(writer.toString());
                JSONArray shows;

                if( criteria.getType() == VideoFileType.TVSHOW ){
                    shows = json.getJSONArray("shows");
                } else {
                    shows = json.getJSONArray("movies");
                }

                for(int i=0; i < shows.length();i++){

                    JSONObject show = shows.getJSONObject(i);

                    // Matching ignores case and surrounding spaces on both sides, so " the office
                    // " matches "The Office". A partial title such as "Office" does not match.
                    if( criteria.getName().toLowerCase().trim().equals(show.getString("title").toLowerCase().trim()) ){
                        idString = show.getString("id");
                        // A match with an empty id is reset to null and the loop goes on, so a
                        // later match with the same title can still supply an id.
                        if( idString != null && idString.length() > 0 )
                            break;
                        idString = null;
                    }
                }
            }

            getManager().getLogger().debug("Show ID search successful for video " + criteria +" at "+getUrl());

        } catch (IOException ioe) {
            getManager().getLogger().error("Cannot search Show ID for "+criteria+" at "+getUrl()+" due to network error",ioe);
            throw new SubtitleAPIException("Cannot search Show ID for "+criteria+" at "+getUrl(),ioe);
        } catch (JSONException e) {
            getManager().getLogger().error("Cannot search Show ID for "+criteria+" at "+getUrl()+" due to json error",e);
            throw new SubtitleAPIException("Cannot search Show ID for "+criteria+" at "+getUrl(),e);
        } finally {
            if( writer != null ){
                try {
                    writer.close();
                } catch (IOException e) {
                    getManager().getLogger().warn("Cannot close writer",e);
                }
            }

            if( response != null ){
                try {
                    response.close();
                } catch (IOException e) {
                    getManager().getLogger().warn("Cannot close input stream",e);
                }
            }
        }

        return idString;
    }

    // Hex-encoded MD5 digest of the password
    private String hashPassword() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        String hash = "";
        if( this.getPassword() != null ){
            byte[] bytes = this.getPassword().getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte digestByte : array) {
                // Adding 0x100 forces three hex digits, and the leading 1 is then cut off, so
                // every byte gives exactly two digits. Byte 0x0A becomes "10a", then "0a", and
                // byte 0xFF becomes "1ff", then "ff". A 16-byte digest therefore gives 32
                // characters.
                sb.append(Integer.toString((digestByte & 0xff) + 0x100, 16).substring(1));
            }
            hash = sb.toString();
        }

        return hash;
    }

}
