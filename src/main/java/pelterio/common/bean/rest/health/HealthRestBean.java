/*
 * Carries a last-update date, a profile and three day lists: created and updated days as
 * DayRestBean objects, deleted days as strings. The date is copied on the way in and out; the
 * profile and the lists are shared by reference.
 */
package pelterio.common.bean.rest.health;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HealthRestBean {

	private Date lastUpdateDate;
	/**
	 * Each list starts empty, so a getter returns an empty list rather than null until a setter
	 * assigns null.
	 */
	private List<String> deletedDays = new ArrayList<String>();
	private List<DayRestBean> createdDays = new ArrayList<DayRestBean>();
	private List<DayRestBean> updatedDays = new ArrayList<DayRestBean>();
	private ProfileRestBean profile;

	public Date getLastUpdateDate() {
		return this.lastUpdateDate != null ? new Date(this.lastUpdateDate.getTime()) : null;
	}

	public void setLastUpdateDate(final Date lastUpdateDate) {
		if (lastUpdateDate == null) {
			this.lastUpdateDate = null;
		} else {
			this.lastUpdateDate = new Date(lastUpdateDate.getTime());
		}
	}

	public ProfileRestBean getProfile() {
		return this.profile;
	}

	public void setProfile(final ProfileRestBean profile) {
		this.profile = profile;
	}

	public List<DayRestBean> getCreatedDays() {
		return this.createdDays;
	}

	/**
	 * Keeps the caller's list itself, so later changes the caller makes show up here.
	 */
	public void setCreatedDays(final List<DayRestBean> days) {
		this.createdDays = days;
	}

	public List<DayRestBean> getUpdatedDays() {
		return this.updatedDays;
	}

	public void setUpdatedDays(final List<DayRestBean> updatedDays) {
		this.updatedDays = updatedDays;
	}

	public List<String> getDeletedDays() {
		return this.deletedDays;
	}

	public void setDeletedDays(final List<String> deletedDaysList) {
		this.deletedDays = deletedDaysList;
	}

}
