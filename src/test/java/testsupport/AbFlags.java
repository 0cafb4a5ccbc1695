package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cydetec.common.abtest.ABTestCallback;
import com.cydetec.common.abtest.ABTestClient;
import com.cydetec.common.abtest.DefaultConfig;
import com.cydetec.common.abtest.internal.ABTestApi;
import com.google.gson.JsonParser;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.DigEndpoints;

/**
 * Serves A/B flags from the stand-in flag service and lets the SDK's A/B client fetch them, as the
 * host's start would.
 */
public final class AbFlags {
    private AbFlags() {
    }

    /** A flag key and its JSON value text; returns once the client holds that value. */
    public static Map<String, String> load(Context context, String key, String value) throws Exception {
        StandIn.start();
        DigEndpoints.putFlag(key, value);
        AtomicBoolean requesting = noFetchOut();
        final AtomicReference<Map<String, String>> fetched = new AtomicReference<>();
        ABTestClient.setCallback(new ABTestCallback() {
            @Override
            public void onResult(Map<String, String> result) {
                fetched.set(result);
            }
        });
        ABTestClient.init(context, new DefaultConfig() {
            @Override
            public boolean isDebug() {
                return false;
            }

            public String getUserAgent() {
                return "test";
            }

            public String getUdid() {
                return "device-1";
            }

            public String getToken() {
                return "";
            }

            public String getSsid() {
                return "";
            }

            public String getUuid() {
                return "device-1";
            }
        });
        ABTestClient.fetchFlags(true);
        long end = System.currentTimeMillis() + 20000;
        // An earlier fetch's answer may come first and lack the value (or, coming late, replace
        // it): then the flags are asked for again.
        while (fetched.get() == null || !same(fetched.get().get(key), value)
                || !same(ABTestClient.getFlags().get(key), value)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("flag " + key + " not fetched: " + fetched.get());
            }
            if (!requesting.get()) {
                ABTestClient.fetchFlags(true);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ABTestClient.getFlags();
    }

    /**
     * Lets an earlier test's fetch end (its answer goes to no callback) and returns the client's
     * in-flight flag, cleared: a fetch whose answer was posted to an earlier test's UI thread,
     * which that test's end cleared, never ends, and its flag would skip every later fetch.
     */
    public static AtomicBoolean noFetchOut() throws Exception {
        ABTestClient.setCallback(null);
        AtomicBoolean requesting = ReflectionHelpers.getStaticField(ABTestApi.class, "requesting");
        long end = System.currentTimeMillis() + 5000;
        while (requesting.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        requesting.set(false);
        return requesting;
    }

    /** The client turns numbers into "1.0" and objects into pretty JSON: values compare as JSON. */
    private static boolean same(String actual, String expected) {
        try {
            return actual != null && JsonParser.parseString(actual).equals(JsonParser.parseString(expected));
        } catch (RuntimeException e) {
            return expected.equals(actual);
        }
    }
}
