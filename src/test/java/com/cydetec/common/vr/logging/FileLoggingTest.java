package com.cydetec.common.vr.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoggingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void linesReachTheDaysLogFileWithPrefixAndCaller() throws Exception {
        File dir = new File(folder.getRoot(), "rsVrSdk");
        FileLoggerSecondary.setLogDir(dir);
        FileLoggerSecondary.setLogPrefix("com.cydetec.host");

        FileLoggerSecondary.log("%s cache hit %d", "vr_cache", 3);
        FileLoggerSecondary.log("%s", "second line");

        File day = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + ".log");
        long deadline = System.currentTimeMillis() + 5000;
        List<String> lines = null;
        while (System.currentTimeMillis() < deadline) {
            if (day.exists() && (lines = Files.readAllLines(day.toPath())).size() == 2) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(
                "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} com\\.cydetec\\.host .+ "
                        + "\\(FileLoggingTest\\.java:\\d+\\)linesReachTheDaysLogFileWithPrefixAndCaller: vr_cache cache hit 3"));
        assertTrue(lines.get(1).endsWith(": second line"));
    }
}
