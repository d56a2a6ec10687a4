/*
 * Maps video container formats to an integer id and a lowercase extension string, and looks them
 * up by either one. Each lookup scans values() in declaration order and stops at the first match.
 */
package pelterio.common.bean.rest.media.type;

public enum VideoTypeBean {

	AVI(1, "avi"),
	MKV(2, "mkv"),
	MP4(3, "mp4"),
	MPEG(4, "mpeg"),
	WMV(5, "wmv"),
	MOV(6, "mov"),
	MPG(7, "mpg"),
	XVID(8, "xvid"),
	DIVX(9, "divx"),
	M4V(10, "m4v"),
	WEBM(11, "webm");
	
	private Integer id;
	private String type;

	private VideoTypeBean(Integer id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Lowercases the input first, so "MKV" matches mkv and gives true; the argument must not be
	 * null, because toLowerCase is called on it.
	 */
	public static Boolean isAMovie(String type) {
		Boolean bool = false;
		VideoTypeBean[] videoTypeArray = VideoTypeBean.values();
		for (VideoTypeBean videoTypeItem : videoTypeArray) {
			if (videoTypeItem.getType().compareTo(type.toLowerCase()) == 0) {
				bool = true;
				break;
			}
		}
		return bool;
	}
	
	/**
	 * Returns the matching constant, so "Mp4" gives MP4, or null when no extension matches.
	 */
	public static VideoTypeBean getVideoType(String type) {
		VideoTypeBean videoType = null;
		VideoTypeBean[] videoTypeArray = VideoTypeBean.values();
		for (VideoTypeBean videoTypeItem : videoTypeArray) {
			if (videoTypeItem.getType().compareTo(type.toLowerCase()) == 0) {
				videoType = videoTypeItem;
				break;
			}
		}
		return videoType;
	}

	public static VideoTypeBean getVideoType(Integer id) {
		VideoTypeBean videoType = null;
		VideoTypeBean[] videoTypeArray = VideoTypeBean.values();
		for (VideoTypeBean videoTypeItem : videoTypeArray) {
			// A null or unknown id matches nothing and yields null.
			if (videoTypeItem.getId().equals(id)) {
				videoType = videoTypeItem;
				break;
			}
		}
		return videoType;
	}
	
	public Integer getId() {
		return id;
	}
	
}
