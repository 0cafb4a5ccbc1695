/*
 * Checks InfoCollector's report: collect returns one formatted string per section in a fixed
 * order, each beginning with the section name in brackets followed by its lines. A second test
 * builds a collector from two counting handlers and calls collect twice, showing that a cacheable
 * section is computed once and then returned as the same object while a non-cacheable one is
 * recomputed.
 */
package com.cydetec.common.utils.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydetec.common.utils.device.AppIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InfoCollectorTest {

    @Test
    public void collectGivesEachSectionFormatted() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> report = InfoCollector.getInstance(context).collect();

        // Comparing as a list checks the order of the keys too, not only that they are present.
        assertEquals(Arrays.asList("Device info", "Memory info", "Build class info", "Package info"),
                new ArrayList<>(report.keySet()));
        String device = report.get("Device info");
        assertTrue(device, device.startsWith("[Device info]\nPackageName=" + context.getPackageName() + "\n"));
        assertTrue(device, device.contains("\nDeviceId=" + AppIdUtils.getDeviceId(context) + "\n"));
        assertTrue(device, device.contains("\nUUID=" + AppIdUtils.getUuid(context) + "\n"));
        assertTrue(report.get("Memory info"), report.get("Memory info").contains("\nTotalRAM="));
        assertTrue(report.get("Build class info"), report.get("Build class info").contains("\nMODEL=")
                && report.get("Build class info").contains("\nVERSION.SDK_INT="));
        assertTrue(report.get("Package info").startsWith("[Package info]\n"));
    }

    @Test
    public void onlyCacheableSectionsAreKeptAfterTheFirstCall() {
        final int[] calls = new int[2];
        InfoCollector collector = new InfoCollector.Builder(RuntimeEnvironment.getApplication())
                .addHandler(handler("Kept", true, calls, 0))
                .addHandler(handler("Fresh", false, calls, 1))
                .build();
        // Trace: the first call gives Kept run 1 and Fresh run 1; the second gives the kept run 1
        // and a new Fresh run 2, so the Kept counter stays at 1.
        Map<String, String> first = collector.collect();
        Map<String, String> second = collector.collect();
        assertEquals("[Kept]\nrun 1\n", second.get("Kept"));
        assertEquals("[Fresh]\nrun 2\n", second.get("Fresh"));
        assertEquals(1, calls[0]);
        assertSame(first.get("Kept"), second.get("Kept"));
    }

    /**
     * Each handler counts its own calls in calls[slot] and puts that count in its content, so the
     * text shows how many times it ran.
     */
    private static InfoCollector.CollectorHandler handler(final String name, final boolean cacheable,
                                                          final int[] calls, final int slot) {
        return new InfoCollector.CollectorHandler() {
            @Override
            public boolean matchesSection(String sectionName) {
                return name.equals(sectionName);
            }

            @Override
            public String getSectionName() {
                return name;
            }

            @Override
            public String getSectionContent() {
                return "run " + (++calls[slot]);
            }

            @Override
            public boolean isCacheable() {
                return cacheable;
            }
        };
    }
}
