/*
 * Checks GMDateManager's parsing, formatting, arithmetic, comparisons, rounding and duration
 * display, mostly against one fixed moment, 10 March 2021 at 14:41. create takes the day, a
 * zero-based month and the year, then optional hours, minutes, seconds and milliseconds, so month
 * 2 is March.
 */
package pelterio.common.manager.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class GMDateManagerTest {

    private final GMDateManager dates = GMDateManager.getInstance();

    @Test
    public void parsesAddsComparesAndFormats() {
        Date march10 = dates.parse("2021-03-10 14:41", GMDateManager.FORMATTER_yyyy_MM_dd_HH_mm);
        assertEquals(dates.create(10, 2, 2021, 14, 41, 0, 0), march10);
        assertEquals("10/03/2021 14:41", dates.format(march10, GMDateManager.FORMATTER_dd_MM_yyyy_HH_mm));
        // One month after 31 January is 28 February 2021, because the day is clamped to the
        // shorter month, as Calendar.add does.
        assertEquals(dates.create(28, 1, 2021), dates.addToDate(dates.create(31, 0, 2021), Calendar.MONTH, 1));
        // From 1 March to 10 March at 14:41 counts 9 days.
        assertEquals(Integer.valueOf(9), dates.getNbDaysFromDate(dates.create(1, 2, 2021), march10));
        assertEquals(0, dates.compareDayAndMonthAndYear(march10, dates.create(10, 2, 2021)));
        assertTrue(dates.compareMonthAndYear(march10, dates.create(1, 0, 2021)) > 0);
        // Month 1 is February, and 2024 is a leap year.
        assertEquals(Integer.valueOf(29), dates.getMaxNumberOfDays(1, 2024));
        // 14:41 is moved up to 14:45, the next quarter hour.
        assertEquals(dates.create(10, 2, 2021, 14, 45, 0, 0), dates.roundMinutesToNextQuarter(march10));
        // The day comes from the first date and the time from the second, with the second's 123 ms
        // set to 0.
        assertEquals(dates.create(10, 2, 2021, 9, 5, 7, 0),
                dates.mergeDateAndTimeWithoutMillis(march10, dates.create(1, 0, 1999, 9, 5, 7, 123)));
        assertEquals(dates.create(10, 2, 2021), dates.cleanTime(march10));
        // nbMonths are months, not days: 15 months back from March 2021 is December 2019
        assertEquals(Integer.valueOf(15), dates.getNumberOfMonth(march10, 15));
        assertEquals(Integer.valueOf(2), dates.getNumberOfMonth(march10, 2));
        // 3723004 ms is 1 h, 2 min, 3 s and 4 ms; zero gives only "00s", with no hours or minutes.
        assertEquals("01h02m03s,004", dates.displayDuration(3723004L));
        assertEquals("00s", dates.displayDuration(0L));
    }

    @Test
    public void unreadableTextGivesNoDate() {
        // Text that does not match the pattern gives null instead of throwing.
        assertNull(dates.parse("not a date", GMDateManager.FORMATTER_yyyy_MM_dd));
    }
}
