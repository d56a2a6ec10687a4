/*
 * Holds one subtitle found by a search: the criteria that produced it, the service it came from,
 * descriptive metadata, and its page and download links. The comparators in this package sort
 * these objects, reading year, title, downloads, certification and the three Boolean flags. The
 * constructor sets certification to UNKNOWN and all three flags to false, so the flags comparator
 * can unbox them unless a setter later stores null.
 */
package com.pelterio.android.subtitles.model.subtitle;

public class SubtitleFile {

    private SubtitleSearchCriteria criteria;
    private SubtitleFileOrigin origin;

    private String id;
    private String title;
    /**
     * Kept as text, and the date comparator orders it by string comparison, so years of different
     * widths sort by character rather than by number.
     */
    private String year;
    private String release;
    private SubtitleLanguage language;
    private Long date;
    private Integer season;
    private Integer episode;
    /**
     * Null when no count was set; every comparator here sorts a null count ahead of any number.
     */
    private Integer downloads;
    private SubtitleFileCertification certification;
    private Boolean isForExtendedVersion;
    private Boolean isForHearingImpaired;
    private Boolean isForHD;
    private String url;
    private String downloadUrl;

    /**
     * Every field except criteria, origin, certification and the flags starts null, including
     * title and year, which the comparators dereference.
     */
    public SubtitleFile(SubtitleSearchCriteria criteria, SubtitleFileOrigin origin) {
        this.criteria = criteria;
        this.origin = origin;

        this.certification = SubtitleFileCertification.UNKNOWN;
        this.isForExtendedVersion = false;
        this.isForHearingImpaired = false;
        this.isForHD = false;
    }

    public SubtitleSearchCriteria getCriteria() {
        return criteria;
    }

    public void setCriteria(SubtitleSearchCriteria criteria) {
        this.criteria = criteria;
    }

    public SubtitleFileOrigin getOrigin() {
        return origin;
    }

    public void setOrigin(SubtitleFileOrigin origin) {
        this.origin = origin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public SubtitleLanguage getLangage() {
        return language;
    }

    public void setLangage(SubtitleLanguage language) {
        this.language = language;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getSeason() {
        return season;
    }

    /**
     * A null or 0 season is ignored instead of stored, so the field keeps its previous value. For
     * example, setSeason(0) after setSeason(3) leaves 3, and on a new object the field stays null.
     */
    public void setSeason(Integer season) {
        if ((season != null) && (season != 0)) this.season = season;
    }

    public Integer getEpisode() {
        return episode;
    }

    /**
     * Same rule as setSeason: a null or 0 episode leaves the current value unchanged.
     */
    public void setEpisode(Integer episode) {
        if ((episode != null) && (episode != 0)) this.episode = episode;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public void setDownloads(Integer downloads) {
        this.downloads = downloads;
    }

    public SubtitleFileCertification getCertification() {
        return certification;
    }

    public void setCertification(SubtitleFileCertification certification) {
        this.certification = certification;
    }

    public Boolean getIsForExtendedVersion() {
        return isForExtendedVersion;
    }

    public void setIsForExtendedVersion(Boolean isForExtendedVersion) {
        this.isForExtendedVersion = isForExtendedVersion;
    }

    public Boolean getIsForHearingImpaired() {
        return isForHearingImpaired;
    }

    public void setIsForHearingImpaired(Boolean isForHearingImpaired) {
        this.isForHearingImpaired = isForHearingImpaired;
    }

    public Boolean getIsForHD() {
        return isForHD;
    }

    public void setIsForHD(Boolean isForHD) {
        this.isForHD = isForHD;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Throws NullPointerException if origin is null. A null title or id prints as "null".
     */
    @Override
    public String toString() {
        return title + " (" + origin.getName() + " - " + id + ")";
    }
}
