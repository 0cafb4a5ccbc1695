/*
 * Checks that VrLog writes to a per-day log file only when both file logging and debugging are on.
 * Each line holds a timestamp, the configured prefix, the calling file, line and method, and the
 * message, and a logged exception adds a line of its own. The directory and prefix are set on
 * FileLoggerSecondary before any logging. The file is polled because lines may be written after
 * the logging calls return.
 */
package com.cydetec.common.vr.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydetec.common.vr.base.VrSdk;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoggingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Debugging is off, as in a new process: an earlier test's SDK start may have turned it on. */
    @Before
    public void setUp() {
        VrSdk.setDebugMode(false);
        VrLog.setDebugEnabled(false);
    }

    @After
    public void tearDown() {
        VrLog.setDebugEnabled(false);
        VrLog.setFileLogEnabled(false);
    }

    /** This test's lines: other tests' threads may log to the same file while it runs. */
    private static List<String> awaitLines(File day, int count) throws Exception {
        // Polls every 20 ms for up to 20 s; on timeout it returns whatever it last read, which is
        // null if the file never appeared, and the assertions then fail.
        long deadline = System.currentTimeMillis() + 20000;
        List<String> lines = null;
        while (System.currentTimeMillis() < deadline) {
            if (day.exists() && (lines = Files.readAllLines(day.toPath()).stream()
                    .filter(l -> l.contains("(FileLoggingTest.java:")).collect(Collectors.toList())).size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        return lines;
    }

    @Test
    public void linesReachTheDaysLogFileWithPrefixAndCaller() throws Exception {
        File dir = new File(folder.getRoot(), "rsVrSdk");
        FileLoggerSecondary.setLogDir(dir);
        FileLoggerSecondary.setLogPrefix("com.cydetec.host");
        // The file is named after the current date in yyyy-MM-dd form, followed by .log.
        File day = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + ".log");

        // Off unless debugging is on: nothing is written.
        VrLog.setFileLogEnabled(true);
        // Debugging is still off at this point, so this line must not be written even though file
        // logging is on.
        VrLog.d("%s hidden", "vr_cache");

        VrLog.setDebugEnabled(true);
        VrLog.d("%s cache hit %d", "vr_cache", 3);
        // An error with an exception gives two lines: the formatted message, then the exception's
        // class name and message.
        VrLog.error(new IllegalStateException("boom"), "%s failed", "load");

        List<String> lines = awaitLines(day, 3);
        // The pattern fixes the line layout: date and time to the millisecond, the prefix, a field
        // the test leaves open, then (file:line) followed directly by the method name and the
        // message.
        assertTrue(lines.get(0), lines.get(0).matches(
                "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} com\\.cydetec\\.host .+ "
                        + "\\(FileLoggingTest\\.java:\\d+\\)linesReachTheDaysLogFileWithPrefixAndCaller: vr_cache cache hit 3"));
        assertTrue(lines.get(1).endsWith(": load failed"));
        assertTrue(lines.get(2).endsWith(": java.lang.IllegalStateException: boom"));
        assertEquals(0, lines.stream().filter(l -> l.contains("hidden")).count());
    }
}
