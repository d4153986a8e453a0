/*
 * Checks Logger's local output through Robolectric's ShadowLog. logged() reduces each entry under
 * tag "T" to its Android priority and message length, so the assertions show level mapping and
 * splitting. Logger is a shared singleton, reconfigured at the start of each test.
 */
package com.draviza.sdk.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static List<String> logged() {
        return ShadowLog.getLogsForTag("T").stream().map(l -> l.type + ":" + l.msg.length()).collect(Collectors.toList());
    }

    @Test
    public void localOutputByScopeAndLevel() {
        Logger logger = Logger.getInstance();
        // A false first argument turns local output off, even for ALL scope.
        logger.configure(false, false, false, null, null);
        logger.log("T", "x", Logger.LogLevel.INFO, Logger.LogScope.ALL);
        assertEquals(List.of(), logged());

        logger.configure(true, false, false, null, null);
        logger.log("T", "d", Logger.LogLevel.DEBUG, Logger.LogScope.LOCAL);
        logger.log("T", "e", Logger.LogLevel.ERROR, Logger.LogScope.ALL);
        logger.log("T", "w", Logger.LogLevel.WARNING, Logger.LogScope.LOCAL);
        logger.log("T", "i", Logger.LogLevel.INFO, Logger.LogScope.SENTRY);
        // DEBUG, ERROR and WARNING map to Log.DEBUG, Log.ERROR and Log.WARN; the SENTRY-only
        // message is not written locally.
        assertEquals(List.of(Log.DEBUG + ":1", Log.ERROR + ":1", Log.WARN + ":1"), logged());
    }

    @Test
    public void longMessagesAreSplitAt4000() {
        Logger.getInstance().configure(true, false, false, null, null);
        // 9000 characters come out as 4000, 4000 and 1000, each at INFO.
        Logger.getInstance().log("T", "a".repeat(9000), Logger.LogLevel.INFO, Logger.LogScope.LOCAL);
        assertEquals(List.of(Log.INFO + ":4000", Log.INFO + ":4000", Log.INFO + ":1000"), logged());
    }
}
