/*
 * Bundles one last-update date with change lists for nine media kinds: sources, movies, book
 * authors, book volumes, music artists, music albums, TV shows, TV show seasons and TV show
 * episodes. Each kind has a created list and an updated list of its bean type, plus a deleted list
 * of strings, 27 lists in all. The date is copied in and out; every list getter returns the stored
 * list and every list setter stores the given list, so the bean and the caller share them.
 */
package pelterio.common.bean.rest.media;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaRestBean {

	/**
	 * Held privately and reached only through copying accessors, so no outside Date object can
	 * change it.
	 */
	private Date lastUpdateDate;
	/**
	 * Created lists start as empty ArrayLists, so a getter returns an empty list instead of null
	 * until a setter assigns null.
	 */
	private List<SourceRestBean> createdSources = new ArrayList<SourceRestBean>();
	private List<MovieRestBean> createdMovies = new ArrayList<MovieRestBean>();
	private List<BookAuthorRestBean> createdBookAuthors = new ArrayList<BookAuthorRestBean>();
	private List<BookVolumeRestBean> createdBookVolumes = new ArrayList<BookVolumeRestBean>();
	private List<MusicArtistRestBean> createdMusicArtists = new ArrayList<MusicArtistRestBean>();
	private List<MusicAlbumRestBean> createdMusicAlbums = new ArrayList<MusicAlbumRestBean>();
	/**
	 * Shows, seasons and episodes sit in three flat, separate lists; this bean nests none of them
	 * inside another.
	 */
	private List<TVShowRestBean> createdTVShows = new ArrayList<TVShowRestBean>();
	private List<TVShowSeasonRestBean> createdTVShowSeasons = new ArrayList<TVShowSeasonRestBean>();
	private List<TVShowEpisodeRestBean> createdTVShowEpisodes = new ArrayList<TVShowEpisodeRestBean>();
	/**
	 * Updated lists use the same bean type as the created list of the same kind, so one bean type
	 * serves both.
	 */
	private List<SourceRestBean> updatedSources = new ArrayList<SourceRestBean>();
	private List<MovieRestBean> updatedMovies = new ArrayList<MovieRestBean>();
	private List<BookAuthorRestBean> updatedBookAuthors = new ArrayList<BookAuthorRestBean>();
	private List<BookVolumeRestBean> updatedBookVolumes = new ArrayList<BookVolumeRestBean>();
	private List<MusicArtistRestBean> updatedMusicArtists = new ArrayList<MusicArtistRestBean>();
	private List<MusicAlbumRestBean> updatedMusicAlbums = new ArrayList<MusicAlbumRestBean>();
	private List<TVShowRestBean> updatedTVShows = new ArrayList<TVShowRestBean>();
	private List<TVShowSeasonRestBean> updatedTVShowSeasons = new ArrayList<TVShowSeasonRestBean>();
	private List<TVShowEpisodeRestBean> updatedTVShowEpisodes = new ArrayList<TVShowEpisodeRestBean>();
	/**
	 * Deleted lists hold Strings, not beans; what each string holds is not fixed here.
	 */
	private List<String> deletedSources = new ArrayList<String>();
	private List<String> deletedMovies = new ArrayList<String>();
	private List<String> deletedBookAuthors = new ArrayList<String>();
	private List<String> deletedBookVolumes = new ArrayList<String>();
	private List<String> deletedMusicArtists = new ArrayList<String>();
	private List<String> deletedMusicAlbums = new ArrayList<String>();
	private List<String> deletedTVShows = new ArrayList<String>();
	private List<String> deletedTVShowSeasons = new ArrayList<String>();
	private List<String> deletedTVShowEpisodes = new ArrayList<String>();

	public Date getLastUpdateDate() {
		// Returns a new Date on each call, so two calls give equal but distinct objects.
		return this.lastUpdateDate != null ? new Date(this.lastUpdateDate.getTime()) : null;
	}

	/**
	 * Null clears the date; otherwise only the millisecond value is kept.
	 */
	public void setLastUpdateDate(final Date lastUpdateDate) {
		if (lastUpdateDate == null) {
			this.lastUpdateDate = null;
		} else {
			this.lastUpdateDate = new Date(lastUpdateDate.getTime());
		}
	}

	/**
	 * Returns the stored list itself: adding a bean to it adds the bean to this payload.
	 */
	public List<SourceRestBean> getCreatedSources() {
		return this.createdSources;
	}

	/**
	 * Stores the given list without copying, so changes the caller makes afterwards show up here;
	 * null is stored and later returned as null.
	 */
	public void setCreatedSources(final List<SourceRestBean> createdSources) {
		this.createdSources = createdSources;
	}

	/**
	 * ArrayList keeps insertion order and allows duplicates; nothing here stops the same bean from
	 * appearing twice, or in both a created and an updated list.
	 */
	public List<MovieRestBean> getCreatedMovies() {
		return this.createdMovies;
	}

	public void setCreatedMovies(final List<MovieRestBean> createdMovies) {
		this.createdMovies = createdMovies;
	}

	public List<BookAuthorRestBean> getCreatedBookAuthors() {
		return this.createdBookAuthors;
	}

	public void setCreatedBookAuthors(final List<BookAuthorRestBean> createdBookAuthors) {
		this.createdBookAuthors = createdBookAuthors;
	}

	public List<BookVolumeRestBean> getCreatedBookVolumes() {
		return this.createdBookVolumes;
	}

	public void setCreatedBookVolumes(final List<BookVolumeRestBean> createdBookVolumes) {
		this.createdBookVolumes = createdBookVolumes;
	}

	public List<MusicArtistRestBean> getCreatedMusicArtists() {
		return this.createdMusicArtists;
	}

	public void setCreatedMusicArtists(final List<MusicArtistRestBean> createdMusicArtists) {
		this.createdMusicArtists = createdMusicArtists;
	}

	public List<MusicAlbumRestBean> getCreatedMusicAlbums() {
		return this.createdMusicAlbums;
	}

	public void setCreatedMusicAlbums(final List<MusicAlbumRestBean> createdMusicAlbums) {
		this.createdMusicAlbums = createdMusicAlbums;
	}

	public List<TVShowRestBean> getCreatedTVShows() {
		return this.createdTVShows;
	}

	public void setCreatedTVShows(final List<TVShowRestBean> createdTVShows) {
		this.createdTVShows = createdTVShows;
	}

	public List<TVShowSeasonRestBean> getCreatedTVShowSeasons() {
		return this.createdTVShowSeasons;
	}

	public void setCreatedTVShowSeasons(final List<TVShowSeasonRestBean> createdTVShowSeasons) {
		this.createdTVShowSeasons = createdTVShowSeasons;
	}

	public List<TVShowEpisodeRestBean> getCreatedTVShowEpisodes() {
		return this.createdTVShowEpisodes;
	}

	public void setCreatedTVShowEpisodes(final List<TVShowEpisodeRestBean> createdTVShowEpisodes) {
		this.createdTVShowEpisodes = createdTVShowEpisodes;
	}

	/**
	 * Setting an updated list never touches the created list of the same kind; the two are
	 * independent fields.
	 */
	public List<SourceRestBean> getUpdatedSources() {
		return this.updatedSources;
	}

	public void setUpdatedSources(final List<SourceRestBean> updatedSources) {
		this.updatedSources = updatedSources;
	}

	public List<MovieRestBean> getUpdatedMovies() {
		return this.updatedMovies;
	}

	public void setUpdatedMovies(final List<MovieRestBean> updatedMovies) {
		this.updatedMovies = updatedMovies;
	}

	public List<BookAuthorRestBean> getUpdatedBookAuthors() {
		return this.updatedBookAuthors;
	}

	public void setUpdatedBookAuthors(final List<BookAuthorRestBean> updatedBookAuthors) {
		this.updatedBookAuthors = updatedBookAuthors;
	}

	public List<BookVolumeRestBean> getUpdatedBookVolumes() {
		return this.updatedBookVolumes;
	}

	public void setUpdatedBookVolumes(final List<BookVolumeRestBean> updatedBookVolumes) {
		this.updatedBookVolumes = updatedBookVolumes;
	}

	public List<MusicArtistRestBean> getUpdatedMusicArtists() {
		return this.updatedMusicArtists;
	}

	public void setUpdatedMusicArtists(final List<MusicArtistRestBean> updatedMusicArtists) {
		this.updatedMusicArtists = updatedMusicArtists;
	}

	public List<MusicAlbumRestBean> getUpdatedMusicAlbums() {
		return this.updatedMusicAlbums;
	}

	public void setUpdatedMusicAlbums(final List<MusicAlbumRestBean> updatedMusicAlbums) {
		this.updatedMusicAlbums = updatedMusicAlbums;
	}

	public List<TVShowRestBean> getUpdatedTVShows() {
		return this.updatedTVShows;
	}

	public void setUpdatedTVShows(final List<TVShowRestBean> updatedTVShows) {
		this.updatedTVShows = updatedTVShows;
	}

	public List<TVShowSeasonRestBean> getUpdatedTVShowSeasons() {
		return this.updatedTVShowSeasons;
	}

	public void setUpdatedTVShowSeasons(final List<TVShowSeasonRestBean> updatedTVShowSeasons) {
		this.updatedTVShowSeasons = updatedTVShowSeasons;
	}

	public List<TVShowEpisodeRestBean> getUpdatedTVShowEpisodes() {
		return this.updatedTVShowEpisodes;
	}

	public void setUpdatedTVShowEpisodes(final List<TVShowEpisodeRestBean> updatedTVShowEpisodes) {
		this.updatedTVShowEpisodes = updatedTVShowEpisodes;
	}

	/**
	 * Returns the live List<String>, so callers can append strings to it directly.
	 */
	public List<String> getDeletedSources() {
		return this.deletedSources;
	}

	/**
	 * Replacing a deleted list drops the old list from this bean, but anyone who held the old list
	 * keeps that object.
	 */
	public void setDeletedSources(final List<String> deletedSources) {
		this.deletedSources = deletedSources;
	}

	public List<String> getDeletedMovies() {
		return this.deletedMovies;
	}

	public void setDeletedMovies(final List<String> deletedMovies) {
		this.deletedMovies = deletedMovies;
	}

	public List<String> getDeletedBookAuthors() {
		return this.deletedBookAuthors;
	}

	public void setDeletedBookAuthors(final List<String> deletedBookAuthors) {
		this.deletedBookAuthors = deletedBookAuthors;
	}

	public List<String> getDeletedBookVolumes() {
		return this.deletedBookVolumes;
	}

	public void setDeletedBookVolumes(final List<String> deletedBookVolumes) {
		this.deletedBookVolumes = deletedBookVolumes;
	}

	public List<String> getDeletedMusicArtists() {
		return this.deletedMusicArtists;
	}

	public void setDeletedMusicArtists(final List<String> deletedMusicArtists) {
		this.deletedMusicArtists = deletedMusicArtists;
	}

	public List<String> getDeletedMusicAlbums() {
		return this.deletedMusicAlbums;
	}

	public void setDeletedMusicAlbums(final List<String> deletedMusicAlbums) {
		this.deletedMusicAlbums = deletedMusicAlbums;
	}

	public List<String> getDeletedTVShows() {
		return this.deletedTVShows;
	}

	public void setDeletedTVShows(final List<String> deletedTVShows) {
		this.deletedTVShows = deletedTVShows;
	}

	public List<String> getDeletedTVShowSeasons() {
		return this.deletedTVShowSeasons;
	}

	public void setDeletedTVShowSeasons(final List<String> deletedTVShowSeasons) {
		this.deletedTVShowSeasons = deletedTVShowSeasons;
	}

	public List<String> getDeletedTVShowEpisodes() {
		return this.deletedTVShowEpisodes;
	}

	public void setDeletedTVShowEpisodes(final List<String> deletedTVShowEpisodes) {
		this.deletedTVShowEpisodes = deletedTVShowEpisodes;
	}

}
