package pelterio.common.bean.rest.media;

/**
 * Transport bean for one TV show season. It carries no field yet: MediaRestBean only names it as
 * the type of its season lists.
 */
public class TVShowSeasonRestBean {

}
