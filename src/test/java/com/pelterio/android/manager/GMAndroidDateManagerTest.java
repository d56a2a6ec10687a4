/*
 * Formats durations and elaborate dates through the date manager held by the app's manager
 * singleton, with the application context supplying the text; create() takes day, zero-based
 * month, year, hour, minute, second and millisecond.
 */
package com.pelterio.android.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelterio.android.subtitles.manager.AndroidManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GMAndroidDateManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final GMAndroidDateManager dates = AndroidManager.getInstance().getDateManager();

    @Test
    public void displaysDurationsUnitByUnit() {
        Date start = dates.create(1, 0, 2020, 10, 0, 0, 0);
        Date end = dates.create(3, 2, 2021, 12, 30, 0, 0);
        // 1 Jan 2020 10:00 to 3 Mar 2021 12:30 breaks down into one year, two months, two days,
        // two hours and thirty minutes; units at zero are left out, and the form without time
        // stops at days.
        assertEquals("1 year, 2 months, 2 days, 2 hours, 30 minutes", dates.displayDurationWithTime(context, start, end));
        assertEquals("1 year, 2 months, 2 days", dates.displayDurationWithoutTime(context, start, end));
        // The same month (or day, hour...) at both ends does not skip that unit
        assertEquals("11 months, 20 days, 2 hours, 30 minutes, 5 seconds, 7 milliseconds", dates.displayDurationWithTime(context,
                dates.create(20, 11, 2020, 10, 0, 0, 0), dates.create(10, 11, 2021, 12, 30, 5, 7)));
        // Units borrow from the next larger one: 10:30 to 10:29 two days later is one minute short
        // of two days, so 1 day, 23 hours, 59 minutes.
        assertEquals("1 day, 23 hours, 59 minutes", dates.displayDurationWithTime(context,
                dates.create(1, 0, 2021, 10, 30, 0, 0), dates.create(3, 0, 2021, 10, 29, 0, 0)));
        // A 13-hour span has no whole day, so the form without time says "No duration"; an end
        // before its start, or a null start, gives the same text.
        assertEquals("No duration", dates.displayDurationWithoutTime(context, start, dates.create(1, 0, 2020, 23, 0, 0, 0)));
        assertEquals("No duration", dates.displayDurationWithTime(context, end, start));
        assertEquals("No duration", dates.displayDurationWithTime(context, null, end));
    }

    @Test
    public void displaysElaborateDatesAndTimes() {
        Date date = dates.create(10, 2, 2021, 9, 5, 0, 0);
        // 10 March 2021 was a Wednesday, and the hour and minute are zero-padded to 09:05.
        assertEquals("On Wednesday 10 March 2021 at 09:05", dates.displayElaborateDateWithPrefix(context, date));
        assertEquals("Wednesday 10 March 2021 at 09:05", dates.displayElaborateDateWithoutPrefix(context, date));
        assertEquals("At 09:05", dates.displayElaborateTimeWithPrefix(context, date));
        assertEquals("09:05", dates.displayElaborateTimeWithoutPrefix(context, date));
    }
}
