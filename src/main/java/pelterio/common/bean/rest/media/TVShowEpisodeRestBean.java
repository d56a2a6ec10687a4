/*
 * Holds one TV show episode as a plain data bean with a getter and setter per field. Both dates
 * are copied on the way in and on the way out, so the stored Date objects are never shared with a
 * caller. Every other field is stored and returned as the same reference. The episode refers to
 * its season both by seasonPermanentId and by seasonId, and its format and subtitle kind are
 * VideoTypeBean and VideoSubtitleTypeBean constants.
 */
package pelterio.common.bean.rest.media;

import pelterio.common.bean.rest.media.type.VideoSubtitleTypeBean;
import pelterio.common.bean.rest.media.type.VideoTypeBean;

import java.util.Date;

public class TVShowEpisodeRestBean {

	/**
	 * All fields use wrapper types, so any of them can be null when unset, and code that unboxes
	 * getIsSeen, getIsDouble, getSize or getNumber must allow for that.
	 */
	private Long id;
	private String permanentId;
	private String title;
	private Date lastUpdateDate;
	private Date createdDate;
	private Boolean isSeen;
	private Boolean isDouble;
	private String seasonPermanentId;
	private Long seasonId;
	private Long size;
	private VideoTypeBean type;
	private VideoSubtitleTypeBean subtitle;
	private Integer number;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getPermanentId() {
		return permanentId;
	}
	public void setPermanentId(String permanentId) {
		this.permanentId = permanentId;
	}
	public Date getLastUpdateDate() {
		// Returns a new Date with the same millisecond value, so a caller that calls setTime on
		// the result leaves this bean unchanged; null stays null.
		return (lastUpdateDate != null) ? new Date(lastUpdateDate.getTime()) : null; 
	}
	public void setLastUpdateDate(Date lastUpdateDate) {
		// Null is stored as null instead of being copied, because calling getTime on null would
		// throw NullPointerException.
		if (lastUpdateDate == null) {
			this.lastUpdateDate = null;
		}
		else {
			// Copies the value, so later changes to the caller's Date, for example setTime(0), do
			// not reach the stored date.
			this.lastUpdateDate = new Date(lastUpdateDate.getTime());
		}
	}
	public Date getCreatedDate() {
		// Same copy-on-read as getLastUpdateDate.
		return (createdDate != null) ? new Date(createdDate.getTime()) : null; 
	}
	/**
	 * Same null handling and copy-on-write as setLastUpdateDate.
	 */
	public void setCreatedDate(Date createdDate) {
		if (createdDate == null) {
			this.createdDate = null;
		}
		else {
			this.createdDate = new Date(createdDate.getTime());
		}
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Boolean getIsSeen() {
		return isSeen;
	}
	public void setIsSeen(Boolean isSeen) {
		this.isSeen = isSeen;
	}
	public Integer getNumber() {
		return number;
	}
	public void setNumber(Integer number) {
		this.number = number;
	}
	public Long getSeasonId() {
		return seasonId;
	}
	public void setSeasonId(Long seasonId) {
		this.seasonId = seasonId;
	}
	public String getSeasonPermanentId() {
		return seasonPermanentId;
	}
	public void setSeasonPermanentId(String seasonPermanentId) {
		this.seasonPermanentId = seasonPermanentId;
	}
	public Boolean getIsDouble() {
		return isDouble;
	}
	public void setIsDouble(Boolean isDouble) {
		this.isDouble = isDouble;
	}
	public Long getSize() {
		return size;
	}
	public void setSize(Long size) {
		this.size = size;
	}
	public VideoTypeBean getType() {
		return type;
	}
	public void setType(VideoTypeBean type) {
		this.type = type;
	}
	public VideoSubtitleTypeBean getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(VideoSubtitleTypeBean subtitle) {
		this.subtitle = subtitle;
	}
	
}
