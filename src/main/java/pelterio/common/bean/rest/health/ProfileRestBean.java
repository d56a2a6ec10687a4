/*
 * Holds a profile record: a numeric id and a string permanent id, a birth date, height, a sex
 * flag, a user's numeric and permanent ids, and created, last-update and last-fit-sync dates. Each
 * of the four Date fields is copied in its getter and setter, so the bean never shares a Date with
 * callers; the boxed numbers, the Boolean and the Strings are stored as passed, null included.
 */
package pelterio.common.bean.rest.health;

import java.util.Date;

public class ProfileRestBean {

	private Long id;
	private String permanentId;
	private Date birth;
	private Integer height;
	/**
	 * Boxed Boolean, so it has three states: true, false, or null for unset.
	 */
	private Boolean isMale;
	private Long userId;
	private String userPermanentId;
	private Date lastUpdateDate;
	private Date createdDate;
	private Date lastFitSynchronizedDay;

	public Long getId() {
		return this.id;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public String getPermanentId() {
		return this.permanentId;
	}

	public void setPermanentId(final String permanentId) {
		this.permanentId = permanentId;
	}

	public Date getBirth() {
		// Example: calling setTime on the returned Date leaves the stored birth unchanged.
		return this.birth != null ? new Date(this.birth.getTime()) : null;
	}

	public void setBirth(final Date birth) {
		if (birth == null) {
			this.birth = null;
		} else {
			this.birth = new Date(birth.getTime());
		}
	}

	/**
	 * Returns the boxed value; unboxing a null height into an int throws NullPointerException.
	 */
	public Integer getHeight() {
		return this.height;
	}

	public void setHeight(final Integer height) {
		this.height = height;
	}

	public Boolean getIsMale() {
		return this.isMale;
	}

	public void setIsMale(final Boolean isMale) {
		this.isMale = isMale;
	}

	public Long getUserId() {
		return this.userId;
	}

	public void setUserId(final Long userId) {
		this.userId = userId;
	}

	public String getUserPermanentId() {
		return this.userPermanentId;
	}

	public void setUserPermanentId(final String userPermanentId) {
		this.userPermanentId = userPermanentId;
	}

	public Date getLastUpdateDate() {
		return this.lastUpdateDate != null ? new Date(this.lastUpdateDate.getTime()) : null;
	}

	public void setLastUpdateDate(final Date accountLastUpdateDate) {
		if (accountLastUpdateDate == null) {
			this.lastUpdateDate = null;
		} else {
			this.lastUpdateDate = new Date(accountLastUpdateDate.getTime());
		}
	}

	public Date getCreatedDate() {
		return this.createdDate != null ? new Date(this.createdDate.getTime()) : null;
	}

	public void setCreatedDate(final Date accountCreatedDate) {
		if (accountCreatedDate == null) {
			this.createdDate = null;
		} else {
			this.createdDate = new Date(accountCreatedDate.getTime());
		}
	}

	public Date getLastFitSynchronizedDay() {
		return this.lastFitSynchronizedDay != null ? new Date(this.lastFitSynchronizedDay.getTime()) : null;
	}

	/**
	 * Null clears the stored day; any other value is kept as a copy of its millisecond time.
	 */
	public void setLastFitSynchronizedDay(final Date lastFitSynchronizedDay) {			
		if (lastFitSynchronizedDay == null) {
			this.lastFitSynchronizedDay = null;
		} else {
			this.lastFitSynchronizedDay = new Date(lastFitSynchronizedDay.getTime());
		}
	}

}
