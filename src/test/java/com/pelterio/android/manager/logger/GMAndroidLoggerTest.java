/*
 * Checks that the logger singleton writes to the Android log, under its own tag, only while debug
 * mode is on. The previous debug mode is restored in finally, because the singleton outlives this
 * test.
 */
package com.pelterio.android.manager.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GMAndroidLoggerTest {

    @Test
    public void writesToTheAndroidLogOnlyInDebugMode() {
        GMAndroidLogger logger = GMAndroidLogger.getInstance();
        Boolean before = logger.isDebugMode();
        try {
            logger.setDebugMode(false);
            logger.error("hidden");
            logger.setDebugMode(true);
            IllegalStateException cause = new IllegalStateException("why");
            logger.info("started");
            logger.warn("careful", cause);
            logger.error("boom", cause);
            logger.fatal("lost", cause);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(GMAndroidLogger.LOG_TAG);
            // Four entries are expected, so the error logged before debug mode was turned on must
            // be absent.
            assertEquals(4, logs.size());
            assertEquals(Log.INFO, logs.get(0).type);
            assertEquals("started", logs.get(0).msg);
            assertEquals(Log.WARN, logs.get(1).type);
            // The cause's message is appended after " - ", and the throwable itself is also passed
            // to the log.
            assertEquals("careful - why", logs.get(1).msg);
            assertSame(cause, logs.get(1).throwable);
            assertEquals(Log.ERROR, logs.get(2).type);
            assertSame(cause, logs.get(2).throwable);
            // fatal builds its message the same way as warn.
            assertEquals("lost - why", logs.get(3).msg);
        } finally {
            logger.setDebugMode(before);
        }
    }
}
