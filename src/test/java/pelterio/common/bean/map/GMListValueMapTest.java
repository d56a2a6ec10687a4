package pelterio.common.bean.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class GMListValueMapTest {

    @Test
    public void gathersValuesUnderTheirKey() {
        GMListValueMap<String, Integer> map = new GMListValueMap<>();
        map.put("a", 1);
        map.put("b", 3);
        map.put("a", 2);
        assertEquals(Arrays.asList(1, 2), map.get("a"));
        assertEquals(Collections.singletonList(3), map.get("b"));
        // an unknown key gives an empty list that the map does not keep
        map.get("z").add(9);
        assertTrue(map.get("z").isEmpty());
    }
}
