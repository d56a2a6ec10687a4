/*
 * Lists the four media source kinds, each with a numeric id and a translation key, and finds a
 * constant by its id.
 */
package pelterio.common.bean.rest.media.type;

public enum SourceTypeBean {

	MOVIE(1, "source_type_movie"),
	MUSIC(2, "source_type_music"),
	TVSHOW(3, "source_type_tvshow"),
	BOOK(4, "source_type_book");
	
	private Integer id;
	private String translationKey;
	
	private SourceTypeBean(Integer id, String translationKey) {
		this.id = id;
		this.translationKey = translationKey;
	}

	/**
	 * Scans the constants in order and returns the one whose id equals the argument, so 3 gives
	 * TVSHOW; an unknown or null id gives null.
	 */
	public static SourceTypeBean getSourceType(Integer id) {
		SourceTypeBean typeBean = null;
		SourceTypeBean[] typeBeanArray = SourceTypeBean.values();
		for (SourceTypeBean type : typeBeanArray) {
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
	public String getTranslationKey() {
		return translationKey;
	}
	
}
