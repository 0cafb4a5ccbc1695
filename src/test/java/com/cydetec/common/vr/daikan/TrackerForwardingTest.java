/*
 * Checks that the SDK's statistics tracker forwards its events to the host's digEvent handler. It
 * also checks that a URL the VR page cannot route is both posted to the error collector and passed
 * on to the host's doActionUrl.
 */
package com.cydetec.common.vr.daikan;

import static org.junit.Assert.assertTrue;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.webview.VrPageTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import example.HostExample;
import standin.server.KeEndpoints;
import testsupport.KeCollector;

@RunWith(RobolectricTestRunner.class)
public class TrackerForwardingTest {
    private HostExample.Host host;

    @Before
    public void setUp() throws Exception {
        VrPageTest.newProcess();
        host = HostExample.start();
    }

    @After
    public void tearDown() throws Exception {
        VrPageTest.newProcess();
    }

    @Test
    public void trackerEventsReachTheHostsDigEventAndUnroutableUrlsTheErrorReporter() throws Exception {
        // Each report should reach the host as a digEvent whose evt field carries its event code;
        // the test only checks that both codes appear among the calls the host heard.
        VrSdk.getStatisticsTracker().reportNativeDuration(12.5f, true);
        VrSdk.getStatisticsTracker().reportRtcQuit("room-9", "user-9", "lianjialink://vrrtc/quitRoom", HostExample.PAGE);
        String dig = host.heard("digEvent").toString();
        assertTrue(dig, dig.contains("\"evt\":\"31304\""));
        assertTrue(dig, dig.contains("\"evt\":\"28935\""));

        // Error posts are collected from here on, and KeCollector.idle below waits for pending
        // posts before they are read.
        KeCollector.start();
        VrView vrView = HostExample.openVrPage(HostExample.PAGE).get().findViewById(R.id.vrView);
        // The nano-time query makes the URL unique, so finding it in doActionUrl shows that it
        // came from this fire call.
        String nowhere = "lianjialink://nowhere/page?n=" + System.nanoTime();
        HostExample.fire(vrView, nowhere);
        KeCollector.idle();
        List<String> errors = KeEndpoints.posts("/poc.gif");
        assertTrue(errors.toString(), errors.toString().contains("canNotRouterByVr"));
        assertTrue(host.heard("doActionUrl").toString().contains(nowhere));
    }
}
