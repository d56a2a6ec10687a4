package com.pelterio.android.subtitles.model.media;

import com.pelterio.android.subtitles.model.video.VideoFile;

/**
 * Details of a video, as found on a movie or TV show database. Every field stays null until set,
 * except isComplete, which is false until the details were actually read.
 */
public class VideoDetails {

    private String title;
    /**
     * Free text: a year for movies, the whole first aired date for TV shows.
     */
    private String year;
    private String plot;
    private String genre;
    private String imdbRatings;
    private String imdbVotes;
    private String runtime;
    private String director;
    private String writer;
    private String actors;
    /**
     * Revenue and budget hold digits only, since the details screen reads them with
     * Long.parseLong.
     */
    private String revenue;
    private String budget;
    /**
     * Address of the video image.
     */
    private String url;
    private String imdbID;
    private VideoFile video;
    /**
     * Unboxed by its readers, so it must never be null.
     */
    private Boolean isComplete = Boolean.FALSE;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getImdbRatings() {
        return imdbRatings;
    }

    public void setImdbRatings(String imdbRatings) {
        this.imdbRatings = imdbRatings;
    }

    public String getImdbVotes() {
        return imdbVotes;
    }

    public void setImdbVotes(String imdbVotes) {
        this.imdbVotes = imdbVotes;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImdbID() {
        return imdbID;
    }

    public void setImdbID(String imdbID) {
        this.imdbID = imdbID;
    }

    public VideoFile getVideo() {
        return video;
    }

    public void setVideo(VideoFile video) {
        this.video = video;
    }

    public Boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }
}
