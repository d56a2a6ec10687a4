/*
 * Adds created and last-update dates to GMAbstractBean. The public getters and setters copy each
 * Date by its millisecond value, so callers never share the stored object, and null passes through
 * as null. Subclasses reach the protected fields directly, without copying.
 */
package pelterio.common.bean;

import java.util.Date;

public abstract class GMAbstractTimestampedBean extends GMAbstractBean {

	private static final long serialVersionUID = -883676358842252440L;

	protected Date lastUpdateDate;

	protected Date createdDate;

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

	public Date getCreatedDate() {
		return this.createdDate != null ? new Date(this.createdDate.getTime()) : null;
	}

	public void setCreatedDate(final Date createdDate) {
		if (createdDate == null) {
			this.createdDate = null;
		} else {
			this.createdDate = new Date(createdDate.getTime());
		}
	}

}
