/*
 * Exercises NativeVrHelper from end to end. Each test stores a panorama config in VrSdk's cache
 * database, asks whether a tour URL may use the native view, and then builds that view in a
 * container. The config points at six cube-face PNGs written to a temporary folder. No GL context
 * exists under Robolectric, so the test calls the view's renderer steps directly. Results come
 * back through the listener in order, so assertions read the events list by position.
 */
package com.cydetec.common.vr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.view.NativeVRView;
import com.cydetec.common.vr.view.render.VRRenderer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeVrTest {

    /**
     * Appears both in the cached config's data.work_code and in the path of each tour URL, which
     * is how a URL is matched to its cached entry.
     */
    private static final String WORK = "abcdefghijklmnop";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the listener in arrival order; the first test expects the texture-loaded event
     * first and the route-back JSON second.
     */
    private final List<String> events = new ArrayList<>();

    private final NativeVRView.Listener listener = new NativeVRView.Listener() {
        @Override
        public void onRouteBack(String json) {
            events.add(json);
        }

        @Override
        public void onTextureLoadFailed() {
            events.add("texture failed");
        }

        @Override
        public void onTextureLoaded() {
            events.add("texture loaded");
        }
    };

    /** Six 64x64 face images, each a plain colour. */
    private String faces() throws Exception {
        // Writes each face as a PNG and appends its path as cubeFacePath1 through cubeFacePath6.
        // Every entry starts with a comma, and substring(1) drops the first comma so the fragment
        // fits inside a JSON object.
        StringBuilder json = new StringBuilder();
        File dir = folder.newFolder();
        for (int i = 1; i <= 6; i++) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, 0x202020 * i);
                }
            }
            File face = new File(dir, "face" + i + ".png");
            ImageIO.write(image, "png", face);
            json.append(",\"cubeFacePath").append(i).append("\":\"").append(face.getAbsolutePath()).append('"');
        }
        return json.substring(1);
    }

    /**
     * Uses the id tour77, which the first test's URLs name.
     */
    private String panoramaConfig(boolean nativeRender) throws Exception {
        return panoramaConfig(nativeRender, "tour77");
    }

    private String panoramaConfig(boolean nativeRender, String id) throws Exception {
        // The id matches the last path segment of the tour URL, and nativeRenderEnable controls
        // whether native display is allowed. The single list item carries the face paths, and
        // position holds the starting fov, latitude and longitude that the drag check compares
        // against.
        return "{\"config\":{\"autoPlay\":true,\"delay\":0,\"timeout\":60,\"labels\":{\"secondary\":\"https://vr.example/\"},"
                + "\"nativeRenderEnable\":" + nativeRender + ",\"titleEnable\":true},"
                + "\"data\":{\"work_code\":\"" + WORK + "\",\"id\":\"" + id + "\",\"title\":\"Sunny flat\","
                + "\"position\":{\"fov\":80,\"latitude\":0.1,\"longitude\":0.2,\"bounds\":{\"x\":0,\"y\":0,\"z\":0,\"w\":1},\"path\":[0,0,0]},"
                + "\"section\":{\"itemList\":{\"count\":1,\"list\":[{" + faces() + "}]}}}}";
    }

    private static VRRenderer rendererOf(NativeVRView view) throws Exception {
        // Reads the private renderer field by reflection, so renaming that field breaks this
        // helper.
        Field field = NativeVRView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        return (VRRenderer) field.get(view);
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both set to now with meta state 0, and each call returns a
        // new event.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void buildsTheNativeViewFromTheCachedPanoramaAndRendersIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VrSdk.initSdk(activity, null);
        // A null work code is read from the config's data.work_code, and index 0 matches
        // pano_index=0 in the URL below.
        VrSdk.getCacheDb().saveCache(null, 0, panoramaConfig(true));
        String url = "https://vr.example/tour/" + WORK + "/tour77?pano_index=0";

        assertTrue(NativeVrHelper.shouldShowNativeVr(activity, url));
        assertFalse("live tours are never native", NativeVrHelper.shouldShowNativeVr(activity, url + "&live=1"));

        activity.setContentView(R.layout.cl_vr_webview_layout2);
        FrameLayout container = activity.findViewById(R.id.vr_native);
        // showNativeVr adds the view as the container's first child and tags it native_vr.
        NativeVrHelper.showNativeVr(activity, activity, container, listener);
        NativeVRView view = NativeVrHelper.findNativeVr(container);
        assertSame(view, container.getChildAt(0));
        assertEquals("native_vr", view.getTag());

        // The GL thread has no EGL here, so the renderer's steps run on this thread.
        VRRenderer renderer = rendererOf(view);
        // Creates the surface, sizes it to 1080x1920 and draws one frame; the face textures load
        // during these steps, and the listener hears texture loaded once.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);
        assertEquals("[texture loaded]", events.toString());
        // as the page does once the panorama is drawn: the cached title shows and auto-rotation starts
        NativeVrHelper.updateTitleLayout(container, activity);
        NativeVrHelper.resetNativeVr(container);
        assertEquals(android.view.View.VISIBLE, container.findViewById(R.id.cl_title_layout).getVisibility());
        assertEquals("Sunny flat", ((TextView) container.findViewById(R.id.cl_title_des)).getText().toString());

        // A drag to the right turns the view; letting go reports where it looks.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 500));
        // A 300-pixel move along x with y unchanged, so only the longitude should move away from
        // the cached 0.2.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400, 500));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 400, 500));
        // Index 1, because index 0 holds the texture event.
        JsonObject scene = JsonParser.parseString(events.get(1)).getAsJsonObject();
        assertNotEquals(0.2, scene.get("longitude").getAsDouble(), 1e-6);
        assertEquals(0.1, scene.get("latitude").getAsDouble(), 1e-6);
        assertEquals(80.0, scene.get("fov").getAsDouble(), 1e-6);

        // The hide is posted to the main looper, and 400 ms of idling is enough for the container
        // to become GONE.
        NativeVrHelper.hideNativeVrDelayed(container);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(android.view.View.GONE, container.getVisibility());
    }

    @Test
    public void aPanoramaItCannotShowFallsBackToThePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VrSdk.initSdk(activity, null);
        String url = "https://vr.example/tour/" + WORK + "/tour77?pano_index=1";
        // Saved under pano index 1 with nativeRenderEnable set to false.
        VrSdk.getCacheDb().saveCache(null, 1, panoramaConfig(false));
        assertFalse("native rendering switched off", NativeVrHelper.shouldShowNativeVr(activity, url));
        assertFalse("no cache for this pano", NativeVrHelper.shouldShowNativeVr(activity, url.replace("=1", "=2")));

        // A cached rule without a position: the listener hears the view can't be built.
        VrSdk.getCacheDb().saveCache(null, 3, panoramaConfig(true, "tour88")
                .replaceFirst("\"position\":\\{[^}]*\\{[^}]*\\}[^}]*\\},", ""));
        // The regex removes the whole position object, including the nested bounds and the
        // trailing comma. shouldShowNativeVr still accepts this entry, so the failure only appears
        // when the view is built.
        assertTrue(NativeVrHelper.shouldShowNativeVr(activity, "https://vr.example/tour/" + WORK + "/tour88?pano_index=3"));
        FrameLayout container = new FrameLayout(activity);
        NativeVrHelper.showNativeVr(activity, activity, container, listener);
        assertEquals("[texture failed]", events.toString());
        // After that failure, no view is added to the container.
        assertEquals(0, container.getChildCount());
    }
}
