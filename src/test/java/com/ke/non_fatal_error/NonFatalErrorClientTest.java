/*
 * Tests that non-fatal error reports and custom events are uploaded to the collector endpoint and
 * carry the expected JSON. Each test starts the collector and builds a report or event. It uploads
 * it, lets background and main-looper work finish, and then reads the last matching post. The
 * gateway tests also set a static access key pair, which stays in place for later tests until it
 * is set again.
 */
package com.ke.non_fatal_error;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ke.httpserver.gateway.LJGatewayAuthUtils;
import com.ke.httpserver.gateway.LJGatewayConfigApi;
import com.ke.non_fatal_error.event.CustomerEventClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.KeEndpoints;
import testsupport.Await;
import testsupport.KeCollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NonFatalErrorClientTest {

    /** The first report item of the last post to a collector path that contains the marker. */
    private static JsonObject lastItem(String path, String marker) {
        // Assumes the matched post's list holds at least one item; an empty list throws instead of
        // failing an assertion.
        return lastItemsOf(path, marker).get(0).getAsJsonObject();
    }

    /** The report items of the last post to a collector path that contains the marker. */
    private static JsonArray lastItemsOf(String path, String marker) {
        // The marker is matched against the raw body text, so it only needs to appear somewhere in
        // the post.
        List<String> posts = KeEndpoints.posts(path);
        // Scans from the newest post backward, so a later upload containing the same marker takes
        // precedence over an earlier one.
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (posts.get(i).contains(marker)) {
                return new JsonParser().parse(posts.get(i)).getAsJsonObject().getAsJsonArray("list");
            }
        }
        throw new AssertionError("no post with " + marker);
    }

    private static void useGatewayKey(final String id, final String secret) {
        // Replaces a static config that outlives this test, so each gateway test must set its own
        // pair before uploading.
        LJGatewayAuthUtils.LJGatewayConfigApiHolder.sGatewayConfigApiImpl = new LJGatewayConfigApi() {
            @Override
            public boolean isDebug() {
                return true;
            }

            @Override
            public String getAccessKeyId() {
                return id;
            }

            @Override
            public String getAccessKeySecret() {
                return secret;
            }
        };
    }

    @Test
    public void anErrorIsStoredThenUploadedWithItsStackAndTheListenersParams() throws Exception {
        KeCollector.start();
        ImportantParamListener listener = new ImportantParamListener() {
            @Override
            public String paramJson() {
                return "{\"page\":\"p1\"}";
            }
        };
        // Registered before build so the listener's params are taken into the report. The finally
        // block removes it so later tests, such as the one without a listener, see none.
        FeedbackListenerManager.registerFeedbackListener(listener);
        try {
            new NonFatalErrorClient.ErrorBuilder(2, "net", "report-timeout").errorDescription("took too long")
                    .withCustomJson("{\"a\":1}").withCustomStackTrace(new IllegalStateException("boom"))
                    .build().upload();
            KeCollector.idle();
        } finally {
            FeedbackListenerManager.removeListener(listener);
        }
        JsonObject item = lastItem("/poc.gif", "report-timeout");
        JsonObject custom = item.getAsJsonObject("report").getAsJsonObject("custom");
        assertEquals("net", custom.get("tag").getAsString());
        assertEquals("took too long", custom.get("msg").getAsString());
        // The info field is JSON text holding an array: the custom JSON comes first, then the
        // listener's params.
        JsonArray info = new JsonParser().parse(custom.get("info").getAsString()).getAsJsonArray();
        assertEquals(1, info.get(0).getAsJsonObject().get("a").getAsInt());
        assertEquals("p1", info.get(1).getAsJsonObject().get("page").getAsString());
        JsonObject stack = item.getAsJsonObject("report").getAsJsonObject("stack");
        assertEquals("java.lang.IllegalStateException", stack.get("throwableName").getAsString());
        assertTrue(stack.get("stackTrace").getAsString().contains("NonFatalErrorClientTest"));
        JsonObject user = item.getAsJsonObject("user");
        assertEquals("error", user.getAsJsonObject("exception").get("type").getAsString());
        assertEquals(KeCollector.UDID, user.getAsJsonObject("context").get("udid").getAsString());
        // After a successful upload the stored report rows are expected to be gone.
        assertTrue(KeCollector.rows("custom_reporter").isEmpty());
    }

    @Test
    public void withoutAListenerTheInfoIsTheCustomJsonAlone() throws Exception {
        KeCollector.start();
        new NonFatalErrorClient.ErrorBuilder(3, "net", "report-plain").withCustomJson("{\"a\":2}").build().upload();
        KeCollector.idle();
        JsonObject custom = lastItem("/poc.gif", "report-plain").getAsJsonObject("report").getAsJsonObject("custom");
        // With no listener the info is the custom JSON text itself, not wrapped in an array.
        assertEquals("{\"a\":2}", custom.get("info").getAsString());
    }

    @Test
    public void theGatewayAnswersTheReportUrlToTheCallbackForASignedRequest() throws Exception {
        KeCollector.start();
        // The collector accepts this key pair, and the client is made to sign with the same pair.
        KeEndpoints.addGatewayKey("key-1", "secret-1");
        useGatewayKey("key-1", "secret-1");
        // The callback may run on another thread, hence the atomic holder polled by Await.
        final AtomicReference<String> url = new AtomicReference<>();
        new NonFatalErrorClient.ErrorBuilder(2, "net", "report-url").build().uploadWithUrlCallBack(new IDTransUrlCallBack() {
            @Override
            public void onUrlResponse(String u) {
                url.set(u);
            }
        });
        Await.until("report url", () -> url.get() != null);
        KeCollector.idle();
        String errorId = lastItem("/poc.gif", "report-url").getAsJsonObject("report")
                .getAsJsonObject("statusMsg").get("id").getAsString();
        // The returned URL must end with the id sent in the report's statusMsg, tying the lookup
        // to this upload.
        assertEquals("https://test.gateway.example/feedback/com.cydetec.common.vr/" + errorId, url.get());
    }

    @Test
    public void aWronglySignedLookupGetsNoUrl() throws Exception {
        KeCollector.start();
        KeEndpoints.addGatewayKey("key-2", "secret-2");
        // The secret differs from the one registered, so the collector should reject the signed
        // lookup.
        useGatewayKey("key-2", "not-the-secret");
        final AtomicReference<String> url = new AtomicReference<>();
        new NonFatalErrorClient.ErrorBuilder(2, "net", "report-bad-key").build().uploadWithUrlCallBack(new IDTransUrlCallBack() {
            @Override
            public void onUrlResponse(String u) {
                url.set(u);
            }
        });
        KeCollector.idle();
        // There is no condition to wait on for an absent callback, so about a second of 20 ms
        // polls runs the main looper to give a late answer its chance.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(url.get());
        // The report itself must still arrive; lastItem throws if it did not.
        lastItem("/poc.gif", "report-bad-key");
    }

    @Test
    public void customEventsAreStoredInBatchesAndUploadedTogether() throws Exception {
        KeCollector.start();
        for (int i = 0; i < 80; i++) {
            new CustomerEventClient.EventBuilder(1, "tag", "evt-" + i).withCustomString("v" + i).build().upload();
            // Idling after each event lets its store step finish before the next event is built.
            KeCollector.idle();
        }
        Await.until("event upload", () -> KeEndpoints.posts("/pocevent.gif").toString().contains("evt-"));
        KeCollector.idle();
        JsonArray list = lastItemsOf("/pocevent.gif", "evt-");
        // Of the 80 events, the most recent post that carries events is expected to hold exactly
        // 50 items, not all 80.
        assertEquals(50, list.size());
        JsonObject first = list.get(0).getAsJsonObject();
        assertEquals("event", first.getAsJsonObject("user").getAsJsonObject("exception").get("type").getAsString());
        assertTrue(first.getAsJsonObject("report").getAsJsonObject("custom").get("event").getAsString().startsWith("evt-"));
    }
}
