/*
 * Calls IpLocator.requestIp after StandIn.start and checks the address each lookup reports, then
 * checks that a lookup whose connection cannot be made reports null. The lookup helper turns the
 * asynchronous callback into a blocking call.
 */
package com.cydetec.common.utils.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class IpLocatorTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    private static String lookup(IpLocator locator) throws InterruptedException {
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        locator.requestIp(new IpCallback() {
            @Override
            public void onResult(String ip) {
                // ArrayBlockingQueue rejects null, so a null result is stored as a marker and
                // turned back into null below.
                results.offer(ip == null ? "<null>" : ip);
            }
        });
        // A lookup that gives no answer within 20 s also yields null.
        String ip = results.poll(20, TimeUnit.SECONDS);
        return "<null>".equals(ip) ? null : ip;
    }

    @Test
    public void everyLookupServiceGivesTheCallersAddress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IpLocator locator = IpLocator.getInstance(context);
        // The service is picked at random; enough rounds reach each of the nine formats.
        for (int i = 0; i < 40; i++) {
            assertEquals("127.0.0.1", lookup(locator));
        }
        // After the lookups, getIp gives the same address.
        assertEquals("127.0.0.1", locator.getIp());
    }

    @Test
    public void aFailingServiceGivesNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port, and closing it leaves that port with no listener, so
        // connections through the proxy ports set below fail; the old values are put back in
        // finally.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int deadPort = closed.getLocalPort();
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        System.setProperty("https.proxyPort", String.valueOf(deadPort));
        try {
            assertNull(lookup(IpLocator.getInstance(context)));
        } finally {
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyPort", port);
        }
    }
}
