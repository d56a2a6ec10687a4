package pelterio.common.bean.rest.media;

/**
 * Transport bean for one music album. It carries no field yet: MediaRestBean only names it as the
 * type of its music album lists.
 */
public class MusicAlbumRestBean {

}
