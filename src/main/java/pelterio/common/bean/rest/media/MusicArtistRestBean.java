package pelterio.common.bean.rest.media;

/**
 * Transport bean for one music artist. It carries no field yet: MediaRestBean only names it as the
 * type of its music artist lists.
 */
public class MusicArtistRestBean {

}
