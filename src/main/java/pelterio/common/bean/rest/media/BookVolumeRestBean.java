package pelterio.common.bean.rest.media;

/**
 * Transport bean for one book volume. It carries no field yet: MediaRestBean only names it as the
 * type of its book volume lists.
 */
public class BookVolumeRestBean {

}
