package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cydetec.common.abtest.ABTestCallback;
import com.cydetec.common.abtest.ABTestClient;
import com.cydetec.common.abtest.DefaultConfig;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.DigEndpoints;

/**
 * Serves A/B flags from the stand-in flag service and lets the SDK's A/B client fetch them, as the
 * host's start would.
 */
public final class AbFlags {
    private AbFlags() {
    }

    /** A flag key and its JSON value text; returns once the client holds it. */
    public static Map<String, String> load(Context context, String key, String value) throws Exception {
        StandIn.start();
        DigEndpoints.putFlag(key, value);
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
        for (int i = 0; i < 400 && (fetched.get() == null || !fetched.get().containsKey(key)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ABTestClient.getFlags();
    }
}
