package pelterio.common.bean.rest.media;

/**
 * Transport bean for one book author. It carries no field yet: MediaRestBean only names it as the
 * type of its book author lists.
 */
public class BookAuthorRestBean {

}
