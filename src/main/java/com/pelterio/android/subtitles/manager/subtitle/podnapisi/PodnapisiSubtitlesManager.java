/*
 * Wraps one subtitle service behind the shared subtitle-manager contract. The constructor points
 * the base class at an XML-RPC endpoint and sets the search and download addresses. A text search
 * builds a query string, reads an XML reply and turns each subtitle element into a SubtitleFile. A
 * download fetches a zip into a temp folder and extracts its ".srt" either to a local file or to a
 * network share. The hash search and the language list go through the XML-RPC client with the
 * stored session and check the reply's status code.
 */
package com.pelterio.android.subtitles.manager.subtitle.podnapisi;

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
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jcifs.smb.SmbFile;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class contains all the methods to interact with Podnapisi APIs
 */
public class PodnapisiSubtitlesManager extends AbstractSubtitlesManager {

    /**
     * Public constructor that initiate a new instance of PodnapisiSubtitlesManager
     *
     * @param manager the main {@link AndroidManager}
     */
    public PodnapisiSubtitlesManager(final AndroidManager manager) {
        // The base class receives the XML-RPC endpoint used by the hash search and the language
        // list, while the text search and downloads use the separate addresses set below.
        super(manager, "http://ssp.podnapisi.net:8000/RPC2/");
        setLogin("YOUR_PODNAPISI_LOGIN");
        setPassword("YOUR_PODNAPISI_PASSWORD");
        // 45 * 1000 gives 45000, a value in milliseconds, passed to the base class's timeout
        // setting.
        setTimeout(45 * 1000);
        setSearchURL("https://www.podnapisi.net/en/ppodnapisi/search");
        setDownloadURL("https://www.podnapisi.net/static/podnapisi/");
    }

    /**
     * Does nothing, so the session stays whatever the base class already holds; nothing here asks
     * the service for a new one.
     */
    @Override
    public void login() {
        //No need to login
    }

    /**
     * Clearing the session is the only local effect; no call is made to the service.
     */
    @Override
    public void logout() {
        setSession(null);
        getManager().getLogger().debug("Logout successfull at " + getUrl());
    }

    /**
     * Sends the video hash, wrapped in a one-element array, to the service's "search" method
     * together with the current session.
     */
    @Override
    public List<SubtitleFile> searchSubtitlesWithMovieHash(final Context context, final SubtitleSearchCriteria criteria) throws SubtitleAPIException {
        final List<SubtitleFile> ret = new ArrayList<SubtitleFile>();
        getManager().getLogger().debug("Subtitles search attempt with movie hash for video " + criteria + " at " + getUrl());
        checkLoginStatus();
        try {
            final String[] hashes = {criteria.getVideoHash()};
            final Object result = getClient().call("search", getSession(), hashes);
            // The status is checked only when the reply is a Map; any other reply type skips the
            // check and goes straight to the success path.
            if (result instanceof Map) {
                final int status = (Integer) ((Map<?, ?>) result).get("status");
                // Any status other than 200 drops the stored session before the exception is
                // thrown.
                if (status != 200) {
                    setSession(null);
                    throw new SubtitleAPIException("Cannot search for subtitle with movie hash, the status returned is : " + status + " at " + getUrl());
                }
            }
            getManager().getLogger().debug("Subtitles search with movie hash was successful for video " + criteria);
            return ret;
        } catch (final Exception e) {
            getManager().getLogger().error("Cannot search subtitle with movie hash for " + getUrl(), e);
            throw new SubtitleAPIException("Cannot search subtitle with movie hash for " + getUrl(), e);
        }
    }

    /**
     * Queries the service over plain HTTP and parses the XML reply into SubtitleFile objects,
     * keeping only entries whose season and episode fit the requested video type.
     */
    @Override
    public List<SubtitleFile> searchSubtitles(final Context context, final SubtitleSearchCriteria criteria) throws SubtitleAPIException {
        final List<SubtitleFile> ret = new ArrayList<SubtitleFile>();
        getManager().getLogger().debug("Subtitles search attempt for video " + criteria + " at " + getUrl());
        // Kept outside the try block so the finally block can close it even when parsing fails
        // midway.
        InputStreamReader reader = null;
        try {
            final StringBuilder url = new StringBuilder(getSearchURL());
            // The video name is form-escaped, so spaces and symbols in it cannot break the query
            // string.
            url.append("?sK=" + UrlEscapers.urlFormParameterEscaper().escape(criteria.getName()));
            // Languages without a service id are skipped, so if none of them has an id the
            // language parameter is left out entirely.
            if (criteria.getLanguages() != null && !criteria.getLanguages().isEmpty()) {
                boolean first = true;
                for (final SubtitleLanguage language : criteria.getLanguages()) {
                    if(language.getPodnapisiId() != null) {
                        if (first) {
                            url.append("&sJ=");
                            first = false;
                        } else {
                            // %2C is an escaped comma, so ids 2 and 5 produce "&sJ=2%2C5".
                            url.append("%2C");
                        }
                        url.append(language.getPodnapisiId());
                    }
                }
            }
            // For TV shows, season and episode are sent only when they are set; every other type
            // sends 0 for both.
            if (criteria.getType() == VideoFileType.TVSHOW) {
                if (criteria.getSeason() != null) {
                    url.append("&sTS=");
                    url.append(UrlEscapers.urlFragmentEscaper().escape(criteria.getSeason() + ""));
                }
                if (criteria.getEpisode() != null) {
                    url.append("&sTE=");
                    url.append(UrlEscapers.urlFragmentEscaper().escape(criteria.getEpisode() + ""));
                }
            } else {
                url.append("&sTS=" + 0);
                url.append("&sTE=" + 0);
            }
            url.append("&sXML=1");
            getManager().getLogger().debug("Podnapisi URL: " + url);
            final URL calledURL = new URL(url.toString());
            final URLConnection podnapisiConnection = calledURL.openConnection();
            // These 15-second connect and read limits apply only to this HTTP request, not to the
            // XML-RPC calls.
            podnapisiConnection.setConnectTimeout(15000);
            podnapisiConnection.setReadTimeout(15000);
            podnapisiConnection.connect();
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the downloaded XML
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (final ParserConfigurationException ignored) {
                // Feature not supported by this parser
            }
            final DocumentBuilder builder = factory.newDocumentBuilder();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            reader = new InputStreamReader(podnapisiConnection.getInputStream(), "UTF-8");
            final Element documentElement = builder.parse(new InputSource(reader)).getDocumentElement();
            // A root element not named "results" yields an empty list with no error.
            if (documentElement.getNodeName().compareTo("results") == 0) {
                final NodeList list = documentElement.getElementsByTagName("subtitle");
                Element currentSubtitleElement;
                SubtitleFile subtitle;
                for (int i = 0; i < list.getLength(); i++) {
                    // getElementsByTagName searches all descendants, so "subtitle" elements nested
                    // at any depth are collected in document order.
                    currentSubtitleElement = (Element) list.item(i);
                    subtitle = new SubtitleFile(criteria, SubtitleFileOrigin.PODNAPISI);
                    subtitle.setId(getStringValueFromElement(currentSubtitleElement, "id"));
                    subtitle.setTitle(getStringValueFromElement(currentSubtitleElement, "title"));
                    subtitle.setYear(getStringValueFromElement(currentSubtitleElement, "year"));
                    subtitle.setRelease(getStringValueFromElement(currentSubtitleElement, "release"));
                    // Marks a filename match when the release text contains the video's original
                    // file name, ignoring case; for example, release "My.Show.S01E02.720p"
                    // contains "my.show.s01e02".
                    if (subtitle.getRelease() != null && criteria.getVideo() != null && subtitle.getRelease().toLowerCase(Locale.getDefault()).contains(criteria.getVideo().getOriginalFileName().toLowerCase(Locale.getDefault()))) {
                        subtitle.setCertification(SubtitleFileCertification.FILENAMEMATCH);
                    }
                    subtitle.setUrl(getStringValueFromElement(currentSubtitleElement, "url"));
                    // The download address is the page address with "/download" appended; if the
                    // url element is missing, this still yields the string "null/download".
                    subtitle.setDownloadUrl(getStringValueFromElement(currentSubtitleElement, "url") + "/download");
                    try {
                        // An unknown or missing language id is logged and leaves the subtitle
                        // without a language instead of dropping it.
                        subtitle.setLangage(SubtitleLanguage.getFromPodnapisiId(getIntegerValueFromElement(currentSubtitleElement, "languageId")));
                    } catch (final Exception exp) {
                        getManager().getLogger().warn("Cannot get language", exp);
                    }
                    // The service reports time in seconds and the date is kept in milliseconds, so
                    // 90 becomes 90000; a missing or unparsable time leaves no date.
                    final Long time = getLongValueFromElement(currentSubtitleElement, "time");
                    subtitle.setDate(time != null ? time * 1000 : null);
                    subtitle.setSeason(getIntegerValueFromElement(currentSubtitleElement, "tvSeason"));
                    subtitle.setEpisode(getIntegerValueFromElement(currentSubtitleElement, "tvEpisode"));
                    subtitle.setDownloads(getIntegerValueFromElement(currentSubtitleElement, "downloads"));
                    // The flags value is a string of letters tested by containment, not a number.
                    final String flagsValue = getStringValueFromElement(currentSubtitleElement, "flags");
                    if (flagsValue != null) {
                        if (flagsValue.contains("e")) {
                            subtitle.setIsForExtendedVersion(true);
                        } else if (flagsValue.contains("n")) {
                            subtitle.setIsForHearingImpaired(true);
                        } else if (flagsValue.contains("h")) {
                            subtitle.setIsForHD(true);
                        }
                    }
                    // Add the subtitle file to the result only if it matches the criteria
                    if (VideoFileType.TVSHOW.compareTo(criteria.getType()) == 0 && subtitle.getSeason() != null && subtitle.getEpisode() != null) {
                        ret.add(subtitle);
                    } else if (VideoFileType.MOVIE.compareTo(criteria.getType()) == 0 && subtitle.getSeason() == null && subtitle.getEpisode() == null) {
                        ret.add(subtitle);
                    }
                }
            }
            getManager().getLogger().debug("Subtitles search successfull for video " + criteria + " at " + getUrl());
            return ret;
        } catch (final IOException e) {
            getManager().getLogger().error("Cannot search subtitle for " + criteria + " at " + getUrl() + " due to network error", e);
            throw new SubtitleAPIException("Cannot search subtitle for " + criteria + " at " + getUrl(), e);
        } catch (final SAXException e) {
            getManager().getLogger().error("Cannot search subtitle for " + criteria + " at " + getUrl() + " due to XML error", e);
            throw new SubtitleAPIException("Cannot search subtitle for " + criteria + " at " + getUrl(), e);
        } catch (final ParserConfigurationException e) {
            getManager().getLogger().error("Cannot search subtitle for " + criteria + " at " + getUrl() + " due to parser configuration error", e);
            throw new SubtitleAPIException("Cannot search subtitle for " + criteria + " at " + getUrl(), e);
        } finally {
            // Closing the reader also releases the connection's input stream; a failure to close
            // is only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    getManager().getLogger().warn("Cannot close stream", e);
                }
            }
        }
    }

    /**
     * Returns the text of the first descendant with the given tag, and only when that element has
     * exactly one child node; an empty element, a missing tag or mixed content gives null.
     */
    private String getStringValueFromElement(final Element element, final String childName) {
        final NodeList rootList = element.getElementsByTagName(childName);
        if (rootList.getLength() > 0) {
            final Element subtitleElement = (Element) rootList.item(0);
            final NodeList propertiesList = subtitleElement.getChildNodes();
            if (propertiesList.getLength() == 1) {
                return propertiesList.item(0).getNodeValue();
            }
        }
        return null;
    }

    /**
     * A missing value reaches parseInt as null and throws, so every absent field logs a warning
     * and returns null.
     */
    private Integer getIntegerValueFromElement(final Element element, final String childName) {
        try {
            return Integer.parseInt(getStringValueFromElement(element, childName));
        } catch (Exception exp) {
            getManager().getLogger().warn("Cannot get integer from node value", exp);
            return null;
        }
    }

    /**
     * Works the same way as the integer version but parses a long, so large values such as times
     * still fit.
     */
    private Long getLongValueFromElement(final Element element, final String childName) {
        try {
            return Long.parseLong(getStringValueFromElement(element, childName));
        } catch (Exception exp) {
            getManager().getLogger().warn("Cannot get long from node value", exp);
            return null;
        }
    }

    /**
     * Returns an AndroidFile when the criteria are for local use and the network manager's result
     * otherwise; the public callers cast to match.
     */
    private Object downloadSubtitle(final Context context, final SubtitleFile file, final File tempFolder) throws SubtitleAPIException {
        getManager().getLogger().debug("Subtitles download attempt for subtitle " + file + " at " + getUrl() + " in " + tempFolder);
        try {
            // Load the subtitle localised if we must
            final SubtitleLanguage language = getManager().getSettingsManager().loadSubtitlesLocalised(context) ? file.getLangage() : null;
            // Download the zip file
            final File downloadedZip = new File(tempFolder.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".zip");
            String urlDownload = file.getDownloadUrl().replace("http://", "https://");
            getManager().getFileManager().downloadFileFromWeb(urlDownload, downloadedZip);
            Object ret;
            // Both branches extract the first entry ending in ".srt" from the same zip and differ
            // only in the destination, a local file or a path on the network share.
            if (file.getCriteria().isForLocalUse()) {
                final AndroidFile subtitleFile = file.getCriteria().getSubtitleFileFromVideo(language);
                ret = subtitleFile;
                subtitleFile.exportAFileFromZip(context, downloadedZip, ".srt");
            } else {
                ret = getManager().getVideoNetworkManager().exportASmbFileFromZip(file.getCriteria().getNetworkShare(), downloadedZip, file.getCriteria().getSubtitleFilePathFromVideo(language), ".srt");
            }
            // Delete the temp zip file
            if (!downloadedZip.delete()) {
                getManager().getLogger().warn("Could not delete the temp zip file " + downloadedZip);
            }
            getManager().getLogger().debug("Subtitles download successfull for subtitle " + file + " at " + getUrl() + " in " + tempFolder);
            return ret;
        } catch (final Exception exp) {
            getManager().getLogger().error("Cannot download subtitle for " + getUrl(), exp);
            throw new SubtitleAPIException("Cannot download subtitle for " + getUrl(), exp);
        }
    }

    /**
     * Callers must use this only when the criteria are for local use, since the cast depends on
     * which branch downloadSubtitle took.
     */
    @Override
    public AndroidFile downloadSubtitleLocally(final Context context, final SubtitleFile file, final File tempFolder) throws SubtitleAPIException {
        return (AndroidFile) downloadSubtitle(context, file, tempFolder);
    }

    /**
     * Callers must use this only for criteria that point at a network share, the counterpart of
     * the local variant.
     */
    @Override
    public SmbFile downloadSubtitleRemotely(final Context context, final SubtitleFile file, final File tempFolder) throws SubtitleAPIException {
        return (SmbFile) downloadSubtitle(context, file, tempFolder);
    }

    /**
     * Asks the service for its languages and returns each entry as a raw array.
     */
    @Override
    public List<Object[]> loadSupportedLanguages() throws SubtitleAPIException {
        getManager().getLogger().debug("Load the supported languages at " + getUrl());
        checkLoginStatus();
        final List<Object[]> ret = new ArrayList<Object[]>();
        try {
            final Object result = getClient().call("supportedLanguages", getSession());
            // A reply that is not a Map, or whose status is not 200, gives an empty list rather
            // than an error.
            if (result instanceof Map) {
                final Map<?, ?> languages = (Map<?, ?>) result;
                if ((Integer) languages.get("status") == 200) {
                    final Object[] rawLanguages = (Object[]) languages.get("languages");
                    for (final Object current : rawLanguages) {
                        // Validate the object
                        if (current instanceof Object[]) {
                            ret.add((Object[]) current);
                        }
                    }
                }
            }
            getManager().getLogger().debug("Load successful");
            return ret;
        } catch (final XMLRPCException e) {
            getManager().getLogger().error("Can not load the supported languages at " + getUrl(), e);
            throw new SubtitleAPIException("Cannot load the supported languages " + getUrl(), e);
        }
    }
}
