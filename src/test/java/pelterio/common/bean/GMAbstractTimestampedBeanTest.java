/*
 * Checks, by reflection over each bean's JavaBeans properties, that every Date property is stored
 * and returned as a copy and that every List property has a setter that keeps the very list it is
 * given. Introspector pairs each getter with its setter. The loop then writes a date, changes both
 * the caller's object and the returned object, and reads the value again, so a shared reference
 * shows up as a changed time. A final count of Date properties over all beans fails the test when
 * that number changes.
 */
package pelterio.common.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pelterio.common.bean.rest.health.HealthRestBean;
import pelterio.common.bean.rest.health.ProfileRestBean;
import pelterio.common.bean.rest.media.MediaRestBean;
import pelterio.common.bean.rest.media.MovieRestBean;
import pelterio.common.bean.rest.media.TVShowEpisodeRestBean;
import pelterio.common.bean.rest.notepad.NotepadRestBean;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The timestamped bean and the rest beans keep their own copies of dates, and every list they
 * carry can be written back through a setter of the getter's name (as a JSON mapper does).
 */
public class GMAbstractTimestampedBeanTest {

    @Test
    public void datesAreCopiedInAndOutAndListsAreWritable() throws Exception {
        // The empty anonymous subclass makes the abstract base instantiable, so its own properties
        // are checked too.
        Object[] beans = {new GMAbstractTimestampedBean() {}, new MediaRestBean(), new MovieRestBean(),
                new TVShowEpisodeRestBean(), new HealthRestBean(), new ProfileRestBean(), new NotepadRestBean()};
        int dates = 0;
        for (Object bean : beans) {
            for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (property.getPropertyType() == Date.class) {
                    dates++;
                    Date given = new Date(1000L);
                    property.getWriteMethod().invoke(bean, given);
                    // The caller's Date is changed after the set; if the bean kept that reference,
                    // the next read would give 2000.
                    given.setTime(2000L);
                    ((Date) property.getReadMethod().invoke(bean)).setTime(3000L);
                    // Both changes, 2000 on the given date and 3000 on the returned one, must
                    // leave the stored 1000, so the setter and the getter each copy.
                    assertEquals(property.getName(), 1000L, ((Date) property.getReadMethod().invoke(bean)).getTime());
                    // The cast makes invoke pass null as the single argument instead of treating
                    // null as the whole argument array.
                    property.getWriteMethod().invoke(bean, (Object) null);
                    // Setting null must give null back, so the copying code has to accept null.
                    assertNull(property.getReadMethod().invoke(bean));
                } else if (property.getPropertyType() == List.class) {
                    // A List property with a getter but no setter fails here, and the message
                    // names the bean and the property.
                    assertNotNull(bean.getClass().getSimpleName() + "." + property.getName(), property.getWriteMethod());
                    List<Object> list = new ArrayList<>();
                    property.getWriteMethod().invoke(bean, list);
                    // Identity, not equality, is asserted: the setter must store the list as
                    // given.
                    assertTrue(list == property.getReadMethod().invoke(bean));
                }
            }
        }
        // 13 is the total number of Date properties over the seven beans.
        assertEquals(13, dates);
    }
}
