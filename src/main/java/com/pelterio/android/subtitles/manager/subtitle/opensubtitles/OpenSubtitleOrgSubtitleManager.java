/*
 * Talks to OpenSubtitles over two channels: XML-RPC calls through the inherited client for login,
 * logout and the language list, and plain HTTP GET requests to a REST search address for subtitle
 * searches. Login stores a session token and an expiry time, and both the download and the
 * language loading call the inherited checkLoginStatus before working. Searching builds one
 * path-style URL per language, parses the JSON array answered into SubtitleFile objects, and the
 * hash search merges a hash pass with a plain pass by subtitle id. Downloading fetches a zip,
 * extracts a .srt file either locally or to a network share, then deletes the zip.
 */
package com.pelterio.android.subtitles.manager.subtitle.opensubtitles;

import android.content.Context;

import com.google.common.net.UrlEscapers;
import com.pelterio.android.subtitles.exception.SubtitleAPIException;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.manager.subtitle.AbstractSubtitlesManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileCertification;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFileOrigin;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;
import com.pelterio.android.subtitles.model.video.VideoFileType;

import de.timroes.axmlrpc.XMLRPCException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jcifs.smb.SmbFile;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSubtitleOrgSubtitleManager extends AbstractSubtitlesManager {

    /**
     * Status text the XML-RPC answers must carry exactly; compareTo returning anything but zero
     * counts as a failure, so a null or differently worded status is rejected.
     */
    private static final String OK_STATUS = "200 OK";

    /**
     * Builder
     *
     * @param androidManager the top managerg
     */
    public OpenSubtitleOrgSubtitleManager(final AndroidManager androidManager) {
        // The XML-RPC endpoint goes to the parent, which owns the client used by login, logout and
        // loadSupportedLanguages; the REST searches use the download URL set below instead.
        super(androidManager, "https://api.opensubtitles.org:443/xml-rpc");
        // 60 seconds; login reads this back through getTimeout to set the session expiry, so a
        // session is dated to expire 60000 ms after a successful login.
        this.setTimeout(60 * 1000);
        // Base of every REST search; searchRestSubtitles appends its path segments directly after
        // it, so it must end with a slash.
        this.setDownloadURL("https://rest.opensubtitles.org/search/");
        // Sent as the last LogIn argument and as both the X-User-Agent and User-Agent headers of
        // the REST search.
        this.setUseragent("GMTSubtitles 3.2.0");
    }

    /**
     * Login for this provider
     *
     * @throws SubtitleAPIException in case of trouble
     */
    @Override
    public void login() throws SubtitleAPIException {


        this.getManager().getLogger().debug("Login attempt for " + this.getLogin() + " at " + this.getUrl());

        // Missing or empty credentials clear the session and fail before any network call; this
        // throw sits outside the try, so it is not rewrapped as a login failure.
        if ((this.getLogin() == null) || (this.getLogin().length() == 0) || (this.getPassword() == null) || (this.getPassword().length() == 0)) {
            this.setSession(null);
            this.getManager().getLogger().error("Login impossible, account not set for " + this.getUrl());
            throw new SubtitleAPIException("Account not set at " + this.getUrl());
        }

        try {
            // LogIn arguments in order: login, password, the language code "en", and the user
            // agent.
            final Object ret = this.getClient().call("LogIn", this.getLogin(), this.getPassword(), "en", this.getUseragent());
            if (ret instanceof Map<?, ?>) {
                final Map<?, ?> map = (Map<?, ?>) ret;
                // The token is stored before the status is checked, so it is cleared again just
                // below when the status is not exactly "200 OK".
                this.setSession((String) map.get("token"));
                final String status = (String) map.get("status");
                if ((status == null) || (OK_STATUS.compareTo(status) != 0)) {
                    this.setSession(null);
                    throw new SubtitleAPIException("Cannot login, the status returned is : " + status + " at " + this.getUrl());
                }
                this.setSessionExpirationTime(new Date(System.currentTimeMillis() + this.getTimeout()).getTime());
            } else {
                this.setSession(null);
                throw new SubtitleAPIException("Invalid login answer : " + ret + " at " + this.getUrl());
            }
            this.getManager().getLogger().debug("Login successfull at " + this.getUrl());
        } catch (final Exception e) {
            this.getManager().getLogger().error("Login failure for " + this.getUrl(), e);
            throw new SubtitleAPIException("Login failure for " + this.getUrl(), e);
        }
    }

    /**
     * Logout for this provider
     *
     * @throws SubtitleAPIException in case of trouble
     */
    @Override
    public void logout() throws SubtitleAPIException {


        this.getManager().getLogger().debug("Logout attempt at " + this.getUrl());
        try {
            // With no session no LogOut call is made and the method returns quietly.
            if (this.getSession() != null) {
                final Object ret = this.getClient().call("LogOut", this.getSession());
                if (ret != null) {
                    if (ret instanceof Map<?, ?>) {
                        final Map<?, ?> map = (Map<?, ?>) ret;
                        final String status = (String) map.get("status");
                        if ((status == null) || (OK_STATUS.compareTo(status) != 0)) {
                            this.setSession(null);
                            throw new SubtitleAPIException("Cannot log out, the status returned is : " + status + " at " + this.getUrl());
                        }
                        // A successful logout drops the token; the failure branches drop it too
                        // before throwing.
                        this.setSession(null);
                    } else {
                        this.setSession(null);
                        throw new SubtitleAPIException("Invalid log out answer : " + ret + " at " + this.getUrl());
                    }
                }
                this.getManager().getLogger().debug("Logout successful at " + this.getUrl());
            } else {
                this.getManager().getLogger().debug("Logout not necessary at " + this.getUrl() + ", we were not logged");
            }
        } catch (final Exception e) {
            // Catches its own SubtitleAPIException too, wrapping each failure under "Logout
            // failure".
            throw new SubtitleAPIException("Logout failure for " + this.getUrl(), e);
        }
    }

    /**
     * Runs a hash-based pass for every language, then a plain pass whose results are kept only
     * when their id is not already listed. Example: hash pass gives ids A and B, plain pass gives
     * B and C; the result is A, B, C in that order.
     */
    @Override
    public List<SubtitleFile> searchSubtitlesWithMovieHash(Context context, SubtitleSearchCriteria criteria) throws SubtitleAPIException {

        // Search first with hash
        List<SubtitleFile> filesList = new ArrayList<SubtitleFile>();
        this.getManager().getLogger().debug("Subtitles rest search attempt for video " + criteria + " at " + this.getUrl());
        for (SubtitleLanguage lang : criteria.getLanguages()) {
            filesList.addAll(searchRestSubtitles(criteria, lang, true));
        }
        // Search secondly without hash for other
        List<SubtitleFile> secondList = new ArrayList<SubtitleFile>();
        for (SubtitleLanguage lang : criteria.getLanguages()) {
            // Clear list
            secondList.clear();
            for (SubtitleFile result : searchRestSubtitles(criteria, lang, false)) {
                // Check if the result is not already present in list
                Boolean isPresent = checkIsPresent(result.getId(), filesList);
                // Add into list
                if (!isPresent) {
                    // Only checked against filesList, not against secondList, so an id repeated
                    // within one plain answer is kept twice.
                    secondList.add(result);
                }
            }
            filesList.addAll(secondList);
        }

        return filesList;
    }

    /**
     * Chech if subtitle file is present in the list
     *
     * @param id   id of the file to check
     * @param list list to search
     * @return true if subtitle file is present
     */
    private Boolean checkIsPresent(String id, List<SubtitleFile> list) {
        // Linear scan stopping at the first equal id; an empty list gives false.
        Boolean isPresent = false;
        for (SubtitleFile file : list) {
            if (file.getId().equals(id)) {
                isPresent = true;
                break;
            }
        }
        return isPresent;
    }

    /**
     * Search subtitles for a piece of video
     *
     * @param criteria the criteria for the search
     * @return the list of subtitles feeded
     * @throws SubtitleAPIException in case of pbm
     */
    @Override
    public List<SubtitleFile> searchSubtitles(final Context context, final SubtitleSearchCriteria criteria) throws SubtitleAPIException {

        final List<SubtitleFile> result = new ArrayList<SubtitleFile>();
        this.getManager().getLogger().debug("Subtitles rest search attempt for video " + criteria + " at " + this.getUrl());
        // One REST request per language, no hash; results are concatenated in the order of the
        // criteria's languages.
        for (SubtitleLanguage lang : criteria.getLanguages()) {
            result.addAll(searchRestSubtitles(criteria, lang, false));
        }
        return result;
    }

    /**
     * Search subtitles for a piece of video
     *
     * @param criteria     the criteria for the search
     * @param language     the subtitle language to search for
     * @param useMovieHash whether to add the video size and hash to the search
     * @return the list of subtitles feeded
     * @throws SubtitleAPIException in case of pbm
     */
    private List<SubtitleFile> searchRestSubtitles(final SubtitleSearchCriteria criteria, SubtitleLanguage language, boolean useMovieHash) throws SubtitleAPIException {

        final List<SubtitleFile> result = new ArrayList<SubtitleFile>();
        this.getManager().getLogger().debug("Subtitles rest search attempt for video " + criteria + " at " + this.getUrl());

        // Format the URL to connect and search
        final StringBuilder stringBuilderURL = new StringBuilder();
        // Example for a TV show with hash: base +
        // "query-Name/season-2/episode-5/sublanguageid-eng/moviebytesize-123/moviehash-abc/".
        // Movies skip the season and episode segments.
        stringBuilderURL.append(this.getDownloadURL());
        // Title
        stringBuilderURL.append("query-");
        // The path-segment escaper also escapes "/", so a title containing a slash cannot add a
        // path level.
        stringBuilderURL.append(UrlEscapers.urlPathSegmentEscaper().escape(criteria.getName()));
        stringBuilderURL.append("/");
        // Add season and episode
        if (VideoFileType.TVSHOW.compareTo(criteria.getType()) == 0) {
            stringBuilderURL.append("season-");
            stringBuilderURL.append(criteria.getSeason());
            stringBuilderURL.append("/");
            stringBuilderURL.append("episode-");
            stringBuilderURL.append(criteria.getEpisode());
            stringBuilderURL.append("/");
        }
        // Add language
        stringBuilderURL.append("sublanguageid-");
        stringBuilderURL.append(UrlEscapers.urlFragmentEscaper().escape(language.getOpenSubtitlesId()));
        stringBuilderURL.append("/");

        // Add hash
        if (useMovieHash) {
            // The size segment is added only for a non-null positive size, independently of the
            // hash segment, so either can appear alone.
            if (criteria.getVideoSize() != null && criteria.getVideoSize() > 0) {
                stringBuilderURL.append("moviebytesize-");
                stringBuilderURL.append(criteria.getVideoSize());
                stringBuilderURL.append("/");
            }
            if (criteria.getVideoHash() != null && !criteria.getVideoHash().equals("0000000000000000")) {
                stringBuilderURL.append("moviehash-");
                stringBuilderURL.append(UrlEscapers.urlFragmentEscaper().escape(criteria.getVideoHash()));
                stringBuilderURL.append("/");
            }
        }

        this.getManager().getLogger().debug("OpenSubtitles URL: " + stringBuilderURL.toString());


        InputStream inputStream = null;
        StringWriter writer = null;
        try {

            // create the connection
            URL url = new URL(stringBuilderURL.toString());
            // Each call opens a new connection; nothing here reuses the XML-RPC session.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("X-User-Agent", this.getUseragent());
            connection.setRequestProperty("User-Agent", this.getUseragent());
            // These 15 s limits apply only to this REST request and are separate from the 60 s
            // timeout set in the constructor.
            connection.setConnectTimeout(15000);    // timeout at 15 s
            connection.setReadTimeout(15000);
            connection.connect();

            // any other answer than OK is a failure of the search, not an empty result
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new SubtitleAPIException("Cannot search ID for " + criteria + " at " + this.getUrl() + ", the server answered " + connection.getResponseCode());
            }

            // otherwise parse it
            inputStream = connection.getInputStream();
            writer = new StringWriter();
            // The whole body is read as UTF-8 into memory; anything but a top-level JSON array
            // makes the next line throw JSONException, which is rethrown below.
            IOUtils.copy(inputStream, writer, "UTF-8");

            // Parse the received JSON
            final JSONArray array = new JSONArray(writer.toString());

            // Loop on each element
            for (int i = 0; i < array.length(); i++) {

                final JSONObject entry = array.getJSONObject(i);
                final SubtitleFile file = new SubtitleFile(criteria, SubtitleFileOrigin.OPENSUBTITLES);
                // getString throws JSONException when a key is missing, so one incomplete entry
                // aborts the whole search; Integer.valueOf on a non-numeric season, episode or
                // download count throws NumberFormatException, which these catch blocks do not
                // handle.
                file.setId(entry.getString("IDSubMovieFile"));
                file.setTitle(entry.getString("MovieName"));
                file.setSeason(Integer.valueOf(entry.getString("SeriesSeason")));
                file.setEpisode(Integer.valueOf(entry.getString("SeriesEpisode")));
                file.setDate(this.getManager().getDateManager().parse(entry.getString("SubAddDate"), "yyyy-MM-dd HH:mm:ss").getTime());
                file.setDownloadUrl(entry.getString("ZipDownloadLink").replaceAll("\\/","/"));
                // Both URLs point at the zip link; downloadSubtitle later fetches getDownloadUrl.
                file.setUrl(file.getDownloadUrl());
                file.setRelease(entry.getString("MovieReleaseName"));
                file.setYear(entry.getString("MovieYear"));
                file.setLangage(SubtitleLanguage.getFromOpenSubtitleId(entry.getString("SubLanguageID")));
                // The list holds the object itself, so the fields set after this line still reach
                // added files; entries whose language is not among the criteria's languages are
                // filled in and then dropped.
                if (criteria.getLanguages().contains(file.getLangage())) {
                    result.add(file);
                }
                file.setDownloads(Integer.valueOf(entry.getString("SubDownloadsCnt")));

                // Check if filename match
                if (file.getRelease() != null && (criteria.getVideo() != null && (file.getRelease().toLowerCase(Locale.getDefault()).contains(criteria.getVideo().getOriginalFileName().toLowerCase(Locale.getDefault()))))) {
                    file.setCertification(SubtitleFileCertification.FILENAMEMATCH);
                }
                // If matched by hash, set a perfect hit
                if ("moviehash".equals(entry.getString("MatchedBy"))) {
                    file.setCertification(SubtitleFileCertification.PERFECTMATCH);
                }

                // set if for hearing impaired
                if ("1".equals(entry.getString("SubHearingImpaired"))) {
                    file.setIsForHearingImpaired(true);
                }

                // set if for hd
                if ("1".equals(entry.getString("SubHD"))) {
                    file.setIsForHD(true);
                }

            }

        } catch (IOException io) {
            // Network failures, including a malformed URL, are logged and rethrown with the
            // IOException as cause.
            this.getManager().getLogger().error("Cannot search ID for " + criteria + " at " + this.getUrl() + " due to network error", io);
            throw new SubtitleAPIException("Cannot search ID for " + criteria + " at " + this.getUrl(), io);
        } catch (JSONException json) {
            this.getManager().getLogger().error("Cannot search ID for " + criteria + " at " + this.getUrl() + " due to json error", json);
            throw new SubtitleAPIException("Cannot search ID for " + criteria + " at " + this.getUrl(), json);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    this.getManager().getLogger().warn("Cannot close writer", e);
                }
            }
            // Runs on every exit, including parse failures, so the response stream is closed even
            // when the search throws.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    this.getManager().getLogger().warn("Cannot close input stream", e);
                }
            }
        }

        // Give the output if something has been found
        return result;
    }

    /**
     * Download the subtitle to the folder specified. Filename of the subtitle is computed
     * from the {@link SubtitleSearchCriteria} if present.
     *
     * @param context         the Android context
     * @param subtitle        the subtitle to download
     * @param destinationPath the folder to put the subtitle in
     * @return the file feeded
     * @throws SubtitleAPIException in case of pbm
     */
    private Object downloadSubtitle(final Context context, final SubtitleFile subtitle, File destinationPath) throws SubtitleAPIException {

        // Returns Object because the local branch yields an AndroidFile and the network branch
        // whatever exportASmbFileFromZip gives; the two public methods below cast it.
        this.getManager().getLogger().debug("Subtitles download attempt for subtitle " + subtitle + " at " + this.getUrl() + " in " + destinationPath);
        this.checkLoginStatus();

        try {
            // Create the zip file
            final File file = new File(destinationPath.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".zip");
            this.getManager().getFileManager().downloadFileFromWeb(subtitle.getDownloadUrl(), file);

            SubtitleLanguage language = null;

            // Decide if we need localised file
            Boolean isLocalised = this.getManager().getSettingsManager().loadSubtitlesLocalised(context);
            if (isLocalised) {
                language = subtitle.getLangage();
            }
            final Object result;
            // The criteria decide the target: an AndroidFile built from the video for local use,
            // otherwise a path on the network share.
            if (subtitle.getCriteria().isForLocalUse()) {
                // Extract the file
                AndroidFile androidFile = subtitle.getCriteria().getSubtitleFileFromVideo(language);
                result = androidFile;
                androidFile.exportAFileFromZip(context, file,".srt");
            } else {
                // Extract the file
                String subfileName = subtitle.getCriteria().getSubtitleFilePathFromVideo(language);
                result = this.getManager().getVideoNetworkManager().exportASmbFileFromZip(subtitle.getCriteria().getNetworkShare(), file, subfileName,".srt");
            }

            // Delete zip file
            if (file.delete()) {
                this.getManager().getLogger().debug("Subtitles download successful for subtitle " + subtitle + " at " + this.getUrl() + " in " + destinationPath);
            } else {
                this.getManager().getLogger().debug("Subtitles download successful for subtitle " + subtitle + " at " + this.getUrl() + " in " + destinationPath + ", but its zip file would not be deleted. ");
            }

            return result;
        } catch (final Exception e) {
            this.getManager().getLogger().error("Cannot download subtitle for " + this.getUrl(), e);
            throw new SubtitleAPIException("Cannot download subtitle for " + this.getUrl(), e);
        }

    }

    @Override
    public AndroidFile downloadSubtitleLocally(Context context, SubtitleFile subtitle, File physicalLocalDestinationFolder) throws SubtitleAPIException {
        // The caller must use this method only when the criteria are for local use; otherwise the
        // cast throws ClassCastException.
        return (AndroidFile) downloadSubtitle(context, subtitle, physicalLocalDestinationFolder);
    }

    @Override
    public SmbFile downloadSubtitleRemotely(Context context, SubtitleFile subtitle, File destinationPath) throws SubtitleAPIException {
        // Counterpart for network criteria; calling it for local-use criteria throws
        // ClassCastException at the cast.
        return (SmbFile) downloadSubtitle(context, subtitle, destinationPath);
    }

    /**
     * Load the supported languages for this session
     *
     * @return the list of supported languages
     * @throws SubtitleAPIException in case of trouble
     */
    @Override
    public List<Object[]> loadSupportedLanguages() throws SubtitleAPIException {

        this.getManager().getLogger().debug("Load the supported languages at " + this.getUrl());
        this.checkLoginStatus();
        try {
            final List<Object[]> result = new ArrayList<Object[]>();
            // GetSubLanguages takes the session token and "en" as the language for the names
            // returned.
            final Object answer = this.getClient().call("GetSubLanguages", this.getSession(), "en");
            // An answer that is not a map, or lacks a "data" array, gives an empty list instead of
            // an error.
            if (answer instanceof Map<?, ?>) {
                final Object listObj = ((Map<?, ?>) answer).get("data");
                if (listObj instanceof Object[]) {
                    // Explore the list answered
                    final Object[] list = (Object[]) listObj;
                    for (Object entry : list) {
                        // Fill result
                        if (entry instanceof Map<?, ?>) {
                            Map<?, ?> map = (Map<?, ?>) entry;
                            // Each map entry becomes a two-element pair: the OpenSubtitles
                            // language id first, then the ISO 639 code; entries that are not maps
                            // are skipped.
                            result.add(new Object[]{map.get("SubLanguageID"), map.get("ISO639")});
                        }
                    }
                }
            }
            this.getManager().getLogger().debug("Load successful");
            return result;
        } catch (final XMLRPCException e) {
            this.getManager().getLogger().error("Can not load the supported languages at " + this.getUrl(), e);
            throw new SubtitleAPIException("Cannot load the supported languages " + this.getUrl(), e);
        }
    }

}
