/*
 * Holds one movie record: numeric and permanent ids, created and last-update dates, a source
 * referenced by numeric and permanent id, a title, a video type, a subtitle type, a seen flag and
 * a size. The two dates are copied in their getters and setters; every other field, boxed values
 * included, is stored and returned as given, with null allowed.
 */
package pelterio.common.bean.rest.media;

import pelterio.common.bean.rest.media.type.VideoSubtitleTypeBean;
import pelterio.common.bean.rest.media.type.VideoTypeBean;

import java.util.Date;

public class MovieRestBean {

  private Long id;
  private String permanentId;
  private Date lastUpdateDate;
  private Date createdDate;
  /**
   * The source is held only as its two ids, not as a SourceRestBean.
   */
  private Long sourceId;
  private String sourcePermanentId;
  private String title;
  private VideoTypeBean type;
  private VideoSubtitleTypeBean subtitle;
  /**
   * Boxed Boolean: true, false, or null when unset.
   */
  private Boolean isSeen;
  private Long size;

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

  /**
   * Returns a copy, so editing the returned Date leaves createdDate as it was.
   */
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

  public Long getSourceId() {
    return this.sourceId;
  }

  public void setSourceId(final Long sourceId) {
    this.sourceId = sourceId;
  }

  public String getSourcePermanentId() {
    return this.sourcePermanentId;
  }

  public void setSourcePermanentId(final String sourcePermanentId) {
    this.sourcePermanentId = sourcePermanentId;
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public VideoTypeBean getType() {
    return this.type;
  }

  public void setType(final VideoTypeBean type) {
    this.type = type;
  }

  public VideoSubtitleTypeBean getSubtitle() {
    return this.subtitle;
  }

  public void setSubtitle(final VideoSubtitleTypeBean subtitle) {
    this.subtitle = subtitle;
  }

  public Boolean getIsSeen() {
    return this.isSeen;
  }

  public void setIsSeen(final Boolean isSeen) {
    this.isSeen = isSeen;
  }

  /**
   * Boxed Long; null means no size was set, and unboxing it into a long throws
   * NullPointerException.
   */
  public Long getSize() {
    return this.size;
  }

  public void setSize(final Long size) {
    this.size = size;
  }

}
