package pelterio.common.bean.rest.health;

/**
 * Transport bean for one day. It carries no field yet: HealthRestBean only names it as the type of
 * its day lists.
 */
public class DayRestBean {

}
