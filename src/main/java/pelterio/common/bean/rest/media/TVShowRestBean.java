package pelterio.common.bean.rest.media;

/**
 * Transport bean for one TV show. It carries no field yet: MediaRestBean only names it as the type
 * of its TV show lists.
 */
public class TVShowRestBean {

}
