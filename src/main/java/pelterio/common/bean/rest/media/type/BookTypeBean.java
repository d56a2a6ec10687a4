/*
 * Maps book file formats to an integer id and a lowercase extension string, and looks them up in
 * either direction. Each lookup walks values() in declaration order and stops at the first match,
 * returning null, or false, when none matches.
 */
package pelterio.common.bean.rest.media.type;

public enum BookTypeBean {

	AMAZON(1, "azw"),
	MOBI(2, "mobi"),
	PDF(3, "pdf"),
	CBR(4, "cbr"),
	CBZ(5, "cbz"),
	PAPER(6, ""),
	EPUB(7, "epub");
	
	private Integer id;
	private String type;

	/**
	 * The id and type are set once here and have no setters, so each constant's pair is fixed.
	 */
	private BookTypeBean(Integer id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Lowercases the input before comparing, so "PDF" and "pdf" both give true; type must not be
	 * null, since toLowerCase is called on it.
	 */
	public static Boolean isABookOrAComic(String type) {
		Boolean bool = false;
		BookTypeBean[] bookTypeArray = BookTypeBean.values();
		for (BookTypeBean bookTypeItem : bookTypeArray) {
			if (bookTypeItem.getType().compareTo(type.toLowerCase()) == 0) {
				bool = true;
				break;
			}
		}
		return bool;
	}
	
	public static Boolean isAComic(BookTypeBean type) {
		Boolean bool = false;
				
		// compareTo on enums compares declaration order, so a result of 0 means the same constant;
		// a null type gives false.
		if (type != null && (type.compareTo(CBR) == 0 || type.compareTo(CBZ) == 0)) {
			bool = true;
		}
		
		return bool;
	}
	
	public static BookTypeBean getBookType(String type) {
		BookTypeBean bookType = null;
		BookTypeBean[] bookTypeArray = BookTypeBean.values();
		for (BookTypeBean bookTypeItem : bookTypeArray) {
			// Uses the same case-insensitive match as isABookOrAComic but returns the constant, so
			// "CBZ" gives CBZ, and it returns null if nothing matches.
			if (bookTypeItem.getType().compareTo(type.toLowerCase()) == 0) {
				bookType = bookTypeItem;
				break;
			}
		}
		return bookType;
	}

	public static BookTypeBean getBookType(Integer id) {
		BookTypeBean bookType = null;
		BookTypeBean[] bookTypeArray = BookTypeBean.values();
		for (BookTypeBean bookTypeItem : bookTypeArray) {
			// A null id never equals any constant's id, so it yields null.
			if (bookTypeItem.getId().equals(id)) {
				bookType = bookTypeItem;
				break;
			}
		}
		return bookType;
	}
	
	public Integer getId() {
		return id;
	}
	
}
