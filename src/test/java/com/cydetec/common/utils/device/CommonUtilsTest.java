/*
 * Covers several device and app helpers under Robolectric: BuildEnvironment setup with the
 * activity and session tracking that follows it, the user agent and process name, telephony and
 * location reads that depend on permissions, and number formatting. The session check replaces
 * RxJava's computation scheduler with a TestScheduler so background time is advanced by hand.
 */
package com.cydetec.common.utils.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cydetec.common.utils.AppContext;
import com.cydetec.common.utils.BuildEnvironment;
import com.cydetec.common.utils.debug.DebugConfig;
import com.cydetec.common.utils.number.NumberFormatUtils;
import com.cydetec.common.utils.session.SessionTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @After
    public void resetHooks() {
        // Later tests would otherwise keep getting the virtual clock as their computation
        // scheduler.
        RxJavaHooks.reset();
    }

    @Test
    public void buildEnvironmentJoinsContextActivityAndSession() {
        final TestScheduler clock = new TestScheduler();
        // Every computation scheduler asked for from here on is this clock, so background time
        // passes only through advanceTimeBy.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        Application app = RuntimeEnvironment.getApplication();
        BuildEnvironment.init(app, new DebugConfig() {
            @Override
            public boolean isDebug() {
                return true;
            }
        });
        assertSame(app, AppContext.getContext());
        assertTrue(BuildEnvironment.getInstance().isDebug());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Activity.class.getName(), AppUtils.getCurrentActivityName());
        String session = SessionTracker.sessionId;
        // An activity is running at this point, and the session id is a 36-character string.
        assertEquals(36, session.length());

        // A short stay in the background keeps the session.
        controller.pause().stop();
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        controller.restart().resume();
        assertEquals(session, SessionTracker.sessionId);

        // About 30 s in the background starts a new one on return.
        controller.pause().stop();
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        controller.restart();
        // The new id is already in place after restart, before any resume runs.
        assertNotEquals(session, SessionTracker.sessionId);
    }

    @Test
    public void userAgentAndProcessName() {
        Context app = RuntimeEnvironment.getApplication();
        String ua = AppUtils.buildUserAgent(app, "Nestora");
        // Expected form: the given name directly followed by the version name and a semicolon at
        // the start, and the Android release plus the appid at the end.
        assertTrue(ua, ua.startsWith("Nestora" + AppUtils.getVersionName(app) + ";"));
        assertTrue(ua, ua.endsWith("; Android " + Build.VERSION.RELEASE + ";appid=" + AppIdUtils.getAppId(app)));
        assertEquals(app.getPackageName(), AppUtils.getCurrentProcessName(app));
        assertTrue(AppUtils.isMainProcess(app));
    }

    @Test
    public void telephonyNeedsThePhoneStatePermission() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("46001");
        shadowOf(tm).setNetworkOperatorName("Unicom");
        // Without READ_PHONE_STATE the operator code comes back empty even though the shadow has
        // one set; after the grant the same code is read.
        assertEquals("", TelephonyUtils.getOperatorCode(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("46001", TelephonyUtils.getOperatorCode(app));
        assertEquals("Unicom", TelephonyUtils.getOperatorName(app));
    }

    @Test
    public void locationComesFromARecentPassiveFix() {
        Application app = RuntimeEnvironment.getApplication();
        // No location permission is granted yet, so no location is given.
        assertNull(LocationUtils.getLocation(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(38.7);
        fix.setLongitude(-9.1);
        // The fix is stamped with the current time so that it is recent, and it is set as the
        // passive provider's last known location, which getLocation then returns.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        Location location = LocationUtils.getLocation(app);
        assertEquals(38.7, location.getLatitude(), 1e-9);
    }

    @Test
    public void numberFormats() {
        // formatThousands rounds to a whole number with comma grouping, and input that is not a
        // number gives 0.
        assertEquals("1,234,568", NumberFormatUtils.formatThousands("1234567.8"));
        assertEquals("0", NumberFormatUtils.formatThousands("n/a"));
        // formatOneDecimal drops a trailing .0 and cuts rather than rounds: 2.56 gives 2.5, where
        // rounding would give 2.6.
        assertEquals("2", NumberFormatUtils.formatOneDecimal(2.0));
        assertEquals("2.5", NumberFormatUtils.formatOneDecimal(2.5));
        assertEquals("2.5", NumberFormatUtils.formatOneDecimal(2.56));
        assertEquals("3.5", NumberFormatUtils.trimmedDoubleString(3.5));
    }
}
