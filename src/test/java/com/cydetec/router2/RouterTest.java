package com.cydetec.router2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cydetec.common.vr.rtc.RoomStatus;
import com.cydetec.common.vr.webview.VrWebviewActivity;
import com.cydetec.router2.Router_testRouteTableHelper.DetailActivity;
import com.cydetec.router2.Router_testRouteTableHelper.ListFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.KeEndpoints;
import testsupport.KeCollector;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @BeforeClass
    public static void register() {
        // Loaded the way the SDK's start loads its modules: "router-test" names Router_test*Helper.
        Router.registerModules("router-test");
    }

    /**
     * setup takes the Activity through create, start and resume, and each call gives a new
     * Activity whose shadow starts with no recorded starts.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void navigatesToActivityWithQueryAndExtras() {
        Activity activity = activity();
        // id=7 arrives as a single String, while tag appears twice and so arrives as the array {a,
        // b}; with adds the int 3 as count; request code 5 makes this a start for a result, which
        // is why the result-style getter reads it back.
        assertTrue(Router.create("routertest://page/detail?id=7&tag=a&tag=b").with("count", 3)
                .requestCode(5).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigate(activity));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        Intent intent = started.intent;
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("id"));
        assertArrayEquals(new String[]{"a", "b"}, intent.getStringArrayExtra("tag"));
        assertEquals(3, intent.getIntExtra("count", 0));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Clearing the record first means the null check below reflects only the unknown route,
        // which navigate reports by returning false.
        shadowOf(activity).clearNextStartedActivities();
        assertFalse(Router.create("routertest://page/nowhere").navigate(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nonActivityContextStartsInNewTask() {
        Activity activity = activity();
        // An Application is not an Activity, so the started Intent must carry
        // FLAG_ACTIVITY_NEW_TASK, and the start is recorded on the Application's shadow.
        assertTrue(Router.create("routertest://page/detail").navigate(activity.getApplication()));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void getsFragmentWithArguments() {
        // city comes from the query as a String and page from with as an int; both end up in the
        // Fragment's argument Bundle.
        Object fragment = Router.create("routertest://page/list?city=sh").with("page", 2).getFragment(activity());
        assertTrue(fragment instanceof ListFragment);
        Bundle args = ((ListFragment) fragment).getArguments();
        assertEquals("sh", args.getString("city"));
        assertEquals(2, args.getInt("page"));

        // An Activity target yields no fragment.
        assertNull(Router.create("routertest://page/detail").getFragment(activity()));
    }

    @Test
    public void callsHandlerMethodWithParsedParams() {
        // bb is the second alias of b, so a=2 plus bb=40 gives 42, and label is supplied through
        // with rather than the query.
        assertEquals("sum:42", Router.create("routertest://handler/sum?a=2&bb=40").with("label", "sum").call());
        // The first alias with a value wins.
        assertEquals("sum:3", Router.create("routertest://handler/sum?a=2&b=1&bb=40&label=sum").call());
        // a number that does not parse makes no call and no crash
        assertNull(Router.create("routertest://handler/sum?a=two&bb=40").call());
    }

    @Test
    public void sdkTablesReachVoiceStatusAndVrPage() {
        // The tables the SDK's start registers.
        Router.registerModules("vrbase", "lib_vr");
        // The room state set here is what getVoiceStatus returns as JSON; clearStatus resets it to
        // an empty id and false.
        RoomStatus.setRoomStatus("12", true);
        assertEquals("{\"roomId\":\"12\",\"isConnect\":true}", Router.create("lianjiavr://vrrtc/getVoiceStatus").call());
        Router.create("lianjiavr://vrrtc/clearStatus").call();
        assertEquals("{\"roomId\":\"\",\"isConnect\":false}", Router.create("lianjiavr://vrrtc/getVoiceStatus").call());

        Activity activity = activity();
        assertTrue(Router.create("beikesteward://vr/common/webview?url=x").navigate(activity));
        assertEquals(VrWebviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void throwingHandlerIsReported() throws Exception {
        KeCollector.start();
        // The handler throws IllegalStateException, and call returns null instead of passing the
        // exception on.
        assertNull(Router.create("routertest://handler/fail?why=boom").call());
        KeCollector.idle();
        String report = null;
        // Keeps the last post to /poc.gif that mentions the failing route, so other reports sent
        // in the same run do not match.
        for (String post : KeEndpoints.posts("/poc.gif")) {
            report = post.contains("routertest://handler/fail") ? post : report;
        }
        assertNotNull(report);
        JsonObject custom = new JsonParser().parse(report).getAsJsonObject().getAsJsonArray("list").get(0)
                .getAsJsonObject().getAsJsonObject("report").getAsJsonObject("custom");
        assertEquals("RouterInvokeMethod", custom.get("event").getAsString());
        assertEquals("invoke static method failed", custom.get("msg").getAsString());
        assertTrue(custom.get("tag").getAsString().startsWith("RouteRequestHandle"));
    }

    @Test
    public void missingParamsGetDefaultsAndObjectsPassThrough() {
        // defaults returns true only if each missing parameter arrives as its type's default: 0,
        // false, and null for both the String and the unannotated Bundle.
        assertEquals(true, Router.create("routertest://handler/defaults").call());

        final String[] answer = new String[1];
        // A non-String value given through with reaches the handler as an object it can call; the
        // one-element array lets the anonymous class hand the result back.
        Router.create("routertest://handler/ask?q=room").with("callback", new IRouterCallback() {
            @Override
            public void callback(String jsonData) {
                answer[0] = jsonData;
            }
        }).call();
        assertEquals("{\"q\":\"room\"}", answer[0]);
    }

    @Test
    public void interceptorStopsMatchingRoutesOnly() {
        Activity activity = activity();
        // navigate still returns true when the interceptor stops the route, but no Activity is
        // started.
        assertTrue(Router.create("routertest://guarded/page").navigate(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(Router.create("routertest://guarded/page?pass=1").navigate(activity));
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Another route's pattern does not reach this one.
        assertTrue(Router.create("routertest://page/detail").navigate(activity));
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
