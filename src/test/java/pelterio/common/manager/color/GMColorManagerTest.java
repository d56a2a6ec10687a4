/*
 * Checks that GMColorManager writes a java.awt.Color as "#RRGGBB" text and as "r-g-b" text, reads
 * the "r-g-b" form back, and lets Color's own check reject a channel above 255.
 */
package pelterio.common.manager.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.awt.Color;

public class GMColorManagerTest {

    private final GMColorManager colors = GMColorManager.getInstance();

    @Test
    public void writesHtmlAndRgbAndReadsRgbBack() {
        // Each channel becomes two upper-case hex digits: 10 → 0A, 200 → C8, 255 → FF.
        assertEquals("#0AC8FF", colors.getHTMLColor(new Color(10, 200, 255)));
        assertEquals("#FF0000", colors.getHTMLColor(Color.RED));
        assertEquals("10-200-255", colors.getRGBFromJava(new Color(10, 200, 255)));
        // Writing and then reading the dashed form gives an equal Color.
        assertEquals(new Color(1, 2, 3), colors.getJavaFromRGB(colors.getRGBFromJava(new Color(1, 2, 3))));
        try {
            colors.getJavaFromRGB("10-300-5");
            fail("300 is no channel value");
        } catch (IllegalArgumentException expected) {
            // Color rejects it
        }
    }
}
