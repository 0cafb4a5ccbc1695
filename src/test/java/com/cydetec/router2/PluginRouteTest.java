/*
 * Routes URLs into plug-ins. A test plug-in apk is a zip whose META-INF/router/RouterInfo lists
 * routes one per line: the URL, a number, and a class or a class#method target. setUp points
 * ljplugin.dir at a temporary folder and installs a global route listener. The listener logs
 * plug-in events into events, which the tests compare as strings. tearDown clears both properties
 * and the listener. One test reads a side-loaded apk at init and navigates and calls through it.
 * The other routes to a plug-in not yet installed, which must be pulled from the folder named in
 * ljplugin.cloud.dir.
 */
package com.cydetec.router2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydetec.router2.annotation.Param;
import com.cydetec.router2.plugin.IGlobalRouteListener;
import com.cydetec.router2.plugin.PluginRouteTableLoader;
import com.ke.ljplugin.LjPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginRouteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Listener callbacks in the order they arrived, compared through toString.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // The folder name matches the one writeApk fills before PluginRouteTableLoader.init reads
        // it.
        System.setProperty("ljplugin.dir", new File(tmp.getRoot(), "app_p_a").getPath());
        // Set directly on the shared RouterEnv, so tearDown must put null back.
        RouterEnv.instance().mGlobalRouteListener = new IGlobalRouteListener() {
            @Override
            public void onPluginNotInstalled(String result, String pkgName, String url) {
                events.add("missing " + pkgName + " " + result + " " + url);
            }

            @Override
            public void onPluginPreInit(String plugin) {
                events.add("pre " + plugin);
            }

            @Override
            public void onPluginCompleteInit(Context pluginContext, String plugin) {
                events.add("init " + pluginContext.getPackageName());
            }
        };
    }

    @After
    public void tearDown() {
        System.clearProperty("ljplugin.dir");
        System.clearProperty("ljplugin.cloud.dir");
        RouterEnv.instance().mGlobalRouteListener = null;
    }

    private static void writeApk(File apk, String routerInfo) throws Exception {
        // Creates the parent folders first. The zip holds just the RouterInfo entry, encoded in
        // UTF-8.
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/router/RouterInfo"));
            zip.write(routerInfo.getBytes("UTF-8"));
        }
    }

    @Test
    public void pluginTableRoutesGoThroughPluginFramework() throws Exception {
        // Two routes separated by a blank line: an activity route and a method route in
        // class#method form.
        writeApk(new File(tmp.getRoot(), "app_p_a/demo.apk"),
                "routertest://plugin/page 0 " + PluginActivity.class.getName() + "\n"
                        + "\n"
                        + "routertest://plugin/echo 2 " + PluginHandlers.class.getName() + "#echo\n");
        // Side-loaded plug-ins (apk under app_p_a) are read at init.
        PluginRouteTableLoader.init();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // x=1 must arrive as a string extra. The plug-in is initialised on this navigation, so pre
        // and then init are logged.
        assertTrue(Router.create("routertest://plugin/page?x=1").navigate(activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("x"));
        assertEquals("[pre demo, init demo]", events.toString());
        assertTrue(LjPlugin.isPluginInitialized("demo"));

        // Request code 0 expects a result, as on the host table.
        assertTrue(Router.create("routertest://plugin/page").requestCode(0).navigate(activity));
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent is recorded for a result with request code 0.
        assertEquals(0, forResult.requestCode);

        // The line after the blank one is still read.
        assertEquals("hi!", Router.create("routertest://plugin/echo?word=hi").call());
    }

    @Test
    public void missingCloudPluginIsPulledAndReported() throws Exception {
        File cloud = tmp.newFolder("cloud");
        // An empty RouterInfo: the cloud plug-in brings no routes.
        writeApk(new File(cloud, "cloudy.apk"), "");
        System.setProperty("ljplugin.cloud.dir", cloud.getPath());

        // Naming a missing plug-in makes the router pull it. The listener then hears SUCCESS with
        // the URL, its query rebuilt with a trailing &.
        assertTrue(Router.create("routertest://cloud/page?k=v").setPluginPackageName("cloudy")
                .navigate(Robolectric.buildActivity(Activity.class).get()));
        assertEquals("[missing cloudy SUCCESS routertest://cloud/page?k=v&]", events.toString());
        assertTrue(LjPlugin.isPluginInstalled("cloudy"));
    }

    public static class PluginActivity extends Activity {
    }

    /**
     * The route targets echo by name after "#", so renaming it breaks the table line above.
     */
    static class PluginHandlers {
        static String echo(@Param("word") String word) {
            return word + "!";
        }
    }
}
