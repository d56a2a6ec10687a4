package pelterio.common.bean.rest.media;

/**
 * Transport bean for one media source. It carries no field yet: MediaRestBean only names it as the
 * type of its source lists.
 */
public class SourceRestBean {

}
