package testsupport;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.database.LJQContentProvider;
import com.ke.httpserver.database.LJQDbUtils;
import com.ke.httpserver.upload.LJQConfigApi;
import com.ke.httpserver.upload.LJQUploadUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the data collector (com.ke) for a test as the SDK start does, against the stand-in
 * server, and waits for its background work. Static singletons outlive a Robolectric test, so
 * start() first drops them (a new process start); the database files of the test stay.
 */
public final class KeCollector {
    public static final String UDID = "udid-test";
    public static final String IDFI = "idfi-test";

    private KeCollector() {
    }

    public static LJQUploadUtils start() throws Exception {
        StandIn.start();
        String[][] singletons = {
                {"com.ke.httpserver.upload.LJQUploadUtils", "mInstance"},
                {"com.ke.httpserver.upload.LJQUploadUtils", "mContext"},
                {"com.ke.httpserver.database.LJQCommonDataHelper", "mInstance"},
                {"com.ke.httpserver.database.LJQDbHelper", "mDbHelper"},
                {"com.ke.httpserver.database.LJQNetstatsDbHelper", "mDbHelper"},
                {"com.ke.httpserver.database.LJQCustomDbHelper", "mDbHelper"},
                {"com.ke.httpserver.event.LJQPageEventManager", "mSelf"},
                {"com.ke.httpserver.event.LJQBroadcastReceiver", "mSelf"},
                {"com.ke.httpserver.utils.LJQAppInfoManager", "mSelf"}};
        for (String[] singleton : singletons) {
            ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
        }
        ReflectionHelpers.setStaticField(LJQUploadUtils.class, "mAppEntryPage", new AtomicInteger(0));
        // The test's provider may have been made before the drop, on an earlier test's helpers and
        // database files: a new one opens this test's.
        Robolectric.setupContentProvider(LJQContentProvider.class,
                ReflectionHelpers.<String>getStaticField(LJQContentProvider.class, "AUTHORITY"));
        LJQUploadUtils utils = LJQUploadUtils.init(context(), true, true, new LJQConfigApi() {
            @Override
            public String getUdid() {
                return UDID;
            }

            @Override
            public String getUuid() {
                return IDFI;
            }

            @Override
            public String getSsid() {
                return "ssid-test";
            }
        });
        idle();
        return utils;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the collector's upload pool and the shared thread pool have run all tasks. */
    public static void idle() throws Exception {
        final ThreadPoolExecutor uploads = ReflectionHelpers.getField(
                ReflectionHelpers.getField(LJQUploadUtils.getInstance(), "mUploadManager"), "mExecutor");
        final ThreadPoolExecutor shared = ReflectionHelpers.getStaticField(
                Class.forName("com.cydetec.common.utils.thread.ThreadPoolUtils"), "EXECUTOR");
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            quiet = uploads.getTaskCount() == uploads.getCompletedTaskCount()
                    && shared.getTaskCount() == shared.getCompletedTaskCount() ? quiet + 1 : 0;
        }
        if (quiet < 3) {
            throw new AssertionError("collector still busy");
        }
    }

    /** All rows of a type, read through the provider. */
    public static List<LJQDBBean> rows(String type) {
        return LJQDbUtils.queryLJQInfoSince(type, 0);
    }

    /** Rows of one table, read straight from its database file, as column maps. */
    public static List<Map<String, String>> table(String dbName, String table) {
        List<Map<String, String>> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath(dbName).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.query(table, null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            db.close();
        }
        return rows;
    }
}
