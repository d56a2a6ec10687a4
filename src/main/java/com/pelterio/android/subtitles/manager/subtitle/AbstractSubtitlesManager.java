/*
 * Holds the connection settings and session state shared by subtitle services reached over
 * XML-RPC, and leaves login, language loading, search and download to subclasses. getClient builds
 * one XMLRPCClient from the current url the first time it is needed and reuses it afterwards.
 * checkLoginStatus calls the subclass's login whenever there is no session or it has expired, so
 * login must set both the session and its expiration time for later checks to pass.
 */
package com.pelterio.android.subtitles.manager.subtitle;

import android.content.Context;

import com.pelterio.android.subtitles.exception.SubtitleAPIException;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleFile;
import com.pelterio.android.subtitles.model.subtitle.SubtitleSearchCriteria;

import de.timroes.axmlrpc.XMLRPCClient;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import jcifs.smb.SmbFile;

public abstract class AbstractSubtitlesManager {

	private String session;
	/**
	 * -1 keeps isLoggedOn false until a subclass stores a future time in milliseconds.
	 */
	private long sessionExpirationTime = -1;
	private String url;
	private String login;
	private String password;
	private int timeout;
	private String useragent;
	private String searchURL;
	private String downloadURL;

	private XMLRPCClient client;
	private final AndroidManager manager;

	/**
	 * The user agent starts as "Unknown"; timeout starts at 0, and login, password, search URL and
	 * download URL start as null until their setters are called.
	 */
	public AbstractSubtitlesManager(AndroidManager manager, String defaultURL) {
		super();
		this.manager = manager;
		this.url = defaultURL;
		this.useragent = "Unknown";
	}

	public AndroidManager getManager() {
		return manager;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	protected String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	protected String getSearchURL() {
		return searchURL;
	}

	public void setSearchURL(String searchURL) {
		this.searchURL = searchURL;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	protected String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	protected int getTimeout() {
		return timeout;
	}

	protected void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected String getUseragent() {
		return useragent;
	}

	protected void setUseragent(String useragent) {
		this.useragent = useragent;
	}

	protected String getSession() {
		return session;
	}

	protected void setSession(String session) {
		this.session = session;
	}

	protected void setSessionExpirationTime(long sessionExpirationTime) {
		this.sessionExpirationTime = sessionExpirationTime;
	}

	/**
	 * The client is cached, so calling setUrl after the first call has no effect on it. If the URL
	 * is malformed, the exception is wrapped and the client stays null, so the next call tries
	 * again.
	 */
	protected XMLRPCClient getClient() throws SubtitleAPIException {
		if (client == null) {
			try {
				client = new XMLRPCClient(new URL(url));
			} catch (MalformedURLException e) {
				throw new SubtitleAPIException("Can not create the XML RPC client for " + url, e);
			}
		}

		return client;
	}

	protected boolean isLoggedOn() {

		// Both conditions must hold: with an expiration 60000 ms ahead, this stays true for a
		// minute and then turns false even though the session string is kept.
		return session != null && sessionExpirationTime > System.currentTimeMillis();
	}

	/**
	 * Logs in only when isLoggedOn is false, so repeated calls within a valid session make no
	 * login request.
	 */
	protected void checkLoginStatus() throws SubtitleAPIException {
		manager.getLogger().debug("Checking login status");
		if (!isLoggedOn()) {
			login();
		}
	}

	public abstract void login() throws SubtitleAPIException;
	
	public abstract void logout() throws SubtitleAPIException;

	public abstract List<Object[]> loadSupportedLanguages() throws SubtitleAPIException;

	public abstract List<SubtitleFile> searchSubtitlesWithMovieHash(Context context,
			SubtitleSearchCriteria subtitlesSearchCriteria) throws SubtitleAPIException;

	public abstract List<SubtitleFile> searchSubtitles(Context context,
			SubtitleSearchCriteria subtitlesSearchCriteria) throws SubtitleAPIException;
	
	public abstract AndroidFile downloadSubtitleLocally(Context context,
			SubtitleFile subtitle, File container) throws SubtitleAPIException;

	public abstract SmbFile downloadSubtitleRemotely(Context context,
			SubtitleFile subtitleSearchResult, File container) throws SubtitleAPIException;

}
