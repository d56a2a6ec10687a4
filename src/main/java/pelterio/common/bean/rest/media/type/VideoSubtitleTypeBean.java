/*
 * Lists the subtitle variants of a video, each with an id and a translation key. It finds a
 * variant by id and tells whether a variant carries subtitles.
 */
package pelterio.common.bean.rest.media.type;

public enum VideoSubtitleTypeBean {

	VF(1, "subtitle_vf"),
	VO(2, "subtitle_vo"),
	VOST(3, "subtitle_vost"),
	VOSTFR(4, "subtitle_vostfr");
	
	private Integer id;
	private String translationKey;
	
	private VideoSubtitleTypeBean(Integer id, String translationKey) {
		this.id = id;
		this.translationKey = translationKey;
	}
	
	/**
	 * Returns the constant whose id equals the argument, so 4 gives VOSTFR, or null for an unknown
	 * or null id.
	 */
	public static VideoSubtitleTypeBean getVideoSubtitleType(Integer id) {
		VideoSubtitleTypeBean typeBean = null;
		VideoSubtitleTypeBean[] typeBeanArray = VideoSubtitleTypeBean.values();
		for (VideoSubtitleTypeBean type : typeBeanArray) {
			if (type.getId().equals(id)) {
				typeBean = type;
				break;
			}
		}
		return typeBean;
	}
	
	public Integer getId() {
		return id;
	}
	
	public static Boolean hasSubtitles(VideoSubtitleTypeBean subtitle) {
		Boolean bool = false;
		
		// Only VOST and VOSTFR count as subtitled; VF, VO and null all give false.
		if (subtitle == VideoSubtitleTypeBean.VOST || subtitle == VideoSubtitleTypeBean.VOSTFR) {
			bool = true;
		}
		
		return bool;
	}

	public String getTranslationKey() {
		return translationKey;
	}
	
}
