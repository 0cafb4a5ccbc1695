package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.cydetec.common.dig.DigUrls;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.callback.AnalyticsConfig;
import com.cydetec.sdk.analytics.callback.PageSourceListener;
import com.cydetec.sdk.analytics.internal.dispatch.AnalyticsEventProcessor;
import com.cydetec.sdk.analytics.internal.dispatch.AnalyticsUploadManager;
import com.cydetec.sdk.analytics.internal.util.DuplicateClickDetector;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host side of the analytics tests: a config as the host app hands it in, AnalyticsSdk.init, and
 * the events the SDK dispatches, as its PageSourceListener receives them (the bean's JSON).
 */
public final class AnalyticsTestSupport {

    public static class Config implements AnalyticsConfig {
        public String appId = "vr_app";
        public String deviceType = DigUrls.prodTrackUrl;
        public String cityId = "110000";
        public boolean debug = true;

        @Override public String getAppId() { return appId; }
        @Override public String getDeviceType() { return deviceType; }
        @Override public String getUuid() { return "uuid-1"; }
        @Override public String getUcid() { return "ucid-1"; }
        @Override public String getToken() { return "token-1"; }
        @Override public String getUserAgent() { return "test-agent"; }
        @Override public String getUdid() { return "udid-1"; }
        @Override public String getSsid() { return "ssid-1"; }
        @Override public String getChannel() { return "channel-1"; }
        @Override public String getCityName() { return "city"; }
        @Override public String getCityId() { return cityId; }
        @Override public double[] getLongitudeAndLatitude() { return new double[]{116.3, 39.9}; }
        @Override public String getProvince() { return "province"; }
        @Override public boolean isDebug() { return debug; }
    }

    private static final List<JsonObject> EVENTS = new CopyOnWriteArrayList<>();
    private static boolean listening;

    private AnalyticsTestSupport() {
    }

    /**
     * Initialises the SDK on this test's Application, with uploads going to the stand-in
     * collector, and forgets the events seen so far. The click gate starts open, as in a new
     * process: an earlier test's reopening of it may have gone with that test's UI thread.
     */
    public static Config init() {
        try {
            StandIn.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Config config = new Config();
        AnalyticsSdk.init(RuntimeEnvironment.getApplication(), config);
        if (!listening) {
            AnalyticsSdk.addListener(new PageSourceListener() {
                @Override
                public void onPageSourceChanged(String json) {
                    EVENTS.add(JsonParser.parseString(json).getAsJsonObject());
                }
            });
            listening = true;
        }
        EVENTS.clear();
        ReflectionHelpers.setStaticField(DuplicateClickDetector.class, "allowClick", true);
        return config;
    }

    /**
     * The dispatched events with this event id ("5" app, "6" page, "7" click, "8" list/scroll).
     */
    public static List<JsonObject> events(String eventId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject event : EVENTS) {
            if (event.has("eventId") && eventId.equals(event.get("eventId").getAsString())) {
                result.add(event);
            }
        }
        return result;
    }

    public static JsonObject data(JsonObject event) {
        return event.getAsJsonObject("eventData");
    }

    /**
     * Stores and uploads what the SDK still buffers, and waits for the upload's result (it comes
     * on the UI thread, whose tasks run here). Called at the end of each analytics test: an
     * upload still waiting when the test's UI thread is reset would hold the upload lock for good,
     * and a buffered event would be flushed in a later test.
     */
    public static void settle() throws Exception {
        Object queue = field(AnalyticsEventProcessor.getInstance(), "queue");
        Executor executor = (Executor) field(queue, "executor");
        Handler queueHandler = (Handler) field(queue, "handler");
        Handler uploadHandler = (Handler) field(AnalyticsUploadManager.getInstance(), "mHandler");
        CountDownLatch added = new CountDownLatch(1);
        executor.execute(added::countDown);
        if (!added.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("events still being buffered");
        }
        // the flush replaces the buffer's timer
        queueHandler.removeMessages(1);
        queueHandler.sendEmptyMessage(2);
        for (Handler handler : new Handler[]{queueHandler, uploadHandler}) {
            CountDownLatch done = new CountDownLatch(1);
            handler.post(done::countDown);
            Await.until("the buffer's flush and upload", () -> done.getCount() == 0);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Runs what the UI thread has posted (e.g. the click gate's reset).
     */
    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }
}
