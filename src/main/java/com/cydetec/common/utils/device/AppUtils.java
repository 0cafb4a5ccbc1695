/*
 * Static helpers for the running Android app. They track the resumed activity through lifecycle
 * callbacks, find the current process name and whether it is the main process, and read the
 * package's version and manifest meta-data. They also build a user-agent string and judge whether
 * the app is in the foreground. getCurrentActivityName only returns a value after
 * registerLifecycle has added the shared callback, which records the class name on each resume.
 * The process name comes from ActivityManager first and from /proc only as a fallback. The
 * foreground test picks a strategy by API level.
 */
package com.cydetec.common.utils.device;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cydetec.common.utils.DebugConfig;
import com.cydetec.common.utils.image.Logger;
import com.cydetec.common.utils.io.FileUtils;
import com.cydetec.common.utils.io.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeMap;

public class AppUtils {
    private static final String TAG = "a";

    /**
     * Set only by registerLifecycle and cleared by unregisterLifecycle; while it is false,
     * getCurrentActivityName returns null even if a name is stored.
     */
    private static boolean lifecycleRegistered;
    /**
     * Fully qualified class name of the last activity to reach onResume; it is not cleared on
     * pause or destroy, so it keeps naming the last resumed activity after the app goes to the
     * background.
     */
    private static String currentActivityName;

    /**
     * A single shared instance, so unregisterLifecycle removes exactly the object that
     * registerLifecycle added; only onActivityResumed does any work.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // getClassName gives the fully qualified name, e.g.
                    // "com.example.MainActivity", not the simple class name.
                    currentActivityName = activity.getComponentName().getClassName();
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };

    /**
     * Throwing here means even a reflective construction attempt fails.
     */
    private AppUtils() {
        throw new IllegalStateException("No instance");
    }

    public static void registerLifecycle(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        lifecycleRegistered = true;
    }

    public static void unregisterLifecycle(@NonNull Application application) {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        lifecycleRegistered = false;

        // Cleared so that a later re-registration reports null until the next activity resumes.
        currentActivityName = null;
    }

    public static String getCurrentActivityName() {
        if (!lifecycleRegistered) {
            return null;
        }
        return currentActivityName;
    }

    public static boolean isMainThread() {
        // Compares the calling thread's Looper; a worker thread with no Looper gets null, which
        // never equals the main Looper, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void checkNotMainThread() {
        if (isMainThread()) {
            throw new RuntimeException("Operation should not execute in mainThread.");
        }
    }

    /**
     * Example: appName "Foo", version "1.2", brand "Google", model "Pixel 3" and release "9" give
     * "Foo1.2;Google Pixel+3; Android 9;appid=" followed by the app id; appName and version are
     * joined with no separator.
     */
    public static String buildUserAgent(@NonNull Context context, String appName) {
        StringBuffer stringBuffer = new StringBuffer();

        String brand = "";
        String model = "";
        try {
            // URLEncoder turns spaces into '+' and escapes non-ASCII characters, so brand and
            // model stay single tokens; if encoding fails, both stay empty.
            brand = URLEncoder.encode(Build.BRAND, "UTF-8");
            model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        stringBuffer.append(appName)
                .append(AppUtils.getVersionName(context))
                .append(";")
                .append(brand).append(" ").append(model).append("; ")
                .append("Android").append(" ").append(Build.VERSION.RELEASE).append(";" + "appid=" + AppIdUtils.getAppId(context));
        String ua = stringBuffer.toString();
        Logger.info("UA", ua);
        return ua;
    }

    /**
     * ActivityManager is asked first; /proc/self/cmdline is read only when that lookup gives null
     * or an empty name.
     */
    public static String getCurrentProcessName(@NonNull Context context) {
        String processName = getProcessNameFromAm(context);
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameFromProc();
        }

        return processName;
    }

    public static boolean isMainProcess(@NonNull Context context) {
        String mainProcessName = getPackageName(context);
        String currProcessName = getCurrentProcessName(context);
        // A null or empty name becomes "", so a failed lookup makes the result false.
        if (currProcessName == null || currProcessName.length() == 0) {
            currProcessName = "";
        }

        // Only a process named exactly after the package counts as main; a process declared with
        // its own name, e.g. "com.example:push", yields false.
        return mainProcessName.equals(currProcessName);
    }

    @Nullable
    private static String getProcessNameFromAm(@NonNull Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return null;
        }

        // Finds this process by pid among the running processes the system reports; returns null
        // if the manager is missing or no entry has this pid.
        int myPid = Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (myPid == processInfo.pid) {
                    return processInfo.processName;
                }
            }
        }

        return null;
    }

    private static String getProcessNameFromProc() {
        // cmdline holds the process name followed by NUL bytes; trim strips them because NUL is
        // below the space character.
        return FileUtils.readFile("/proc/self/cmdline").trim();
    }

    public static String getPackageName(@NonNull Context context) {
        return context.getPackageName();
    }

    /**
     * Reads the first line of /proc/self/cmdline directly. Any failure gives null, including an
     * empty file, where readLine returns null and the trim throws. The reader is closed in finally
     * on every path.
     */
    public static String getProcessName() {
        BufferedReader reader = null;

        try {
            File file = new File("/proc/self/cmdline");

            reader = new BufferedReader(new FileReader(file));

            return reader.readLine().trim();
        } catch (Throwable ignore) {
            if (DebugConfig.DEBUG) {
                Logger.error(TAG, ignore.getMessage(), ignore);
            }

            return null;
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * get app version
     */
    public static String getVersionName(Context context) {

        // Returns "" for a null context, for a missing or empty versionName and for any lookup
        // exception.
        String versionName = "";
        try {
            if (null == context) {
                return "";
            }

            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            if (null == versionName || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Unlike getVersionName, a null context yields "" here while a lookup failure yields "0".
     */
    public static String getVersionCode(Context context) {
        String versionCode = "0";
        try {
            if (null == context) {
                return "";
            }

            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int field that is turned into text, e.g. 42 becomes "42".
            versionCode = String.valueOf(info.versionCode);

        } catch (Exception e) {
            versionCode = "0";
        }
        return versionCode;
    }

    /**
     * Any Throwable thrown inside, including one from getForegroundProcessInfo, is logged and
     * leaves the result false.
     */
    public static boolean isAppForeground(@NonNull Context context) {
        boolean isForeground = false;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop, a screen that is off means not foreground, with no further
                // checks.
                if (isScreenOn(context)) {
                    String packageName = context.getPackageName();
                    // With GET_TASKS, the package of the top task's activity decides; without it,
                    // this process's importance decides.
                    if (DeviceUtils.checkPermissions(context, Manifest.permission.GET_TASKS)) {
                        //检测当前栈顶activity包名
                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                        // Only the single top task is fetched; a null or empty list yields false.
                        isForeground = (runningTaskInfos != null && runningTaskInfos.size() != 0) && runningTaskInfos.get(0).topActivity.getPackageName().equals(packageName);
                    } else {
                        /*通过检测RunningAppProcessInfo#importance判断进程是否在前台*/
                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                        if (appProcesses == null) {
                            Logger.debug(TAG, "isForeground: false");
                            return false;
                        }

                        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                            // Needs both a process name equal to the package, ignoring case, and
                            // this pid, so a secondary process of the app never matches here.
                            if (appProcess.processName.equalsIgnoreCase(packageName) && appProcess.pid == Process.myPid()) {
                                isForeground = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                                break;
                            }
                        }
                    }
                }

            } else {
                // From Lollipop on, the app counts as foreground only when the process picked by
                // getForegroundProcessInfo is this very process.
                ActivityManager.RunningAppProcessInfo info = getForegroundProcessInfo(context);
                isForeground = (info != null && info.pid == Process.myPid());
            }
        } catch (Throwable e) {
            Logger.warn(TAG, e.getMessage());
        }

        Logger.debug(TAG, "isForeground:" + isForeground);
        return isForeground;
    }

    /**
     * 获取当前处于前台的应用包名
     */
    @Deprecated
    private static String getForegroundPackage(@NonNull Context context) {
        String currentPackage = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long ts = System.currentTimeMillis();
            if (usageStatsManager == null) {
                return "";
            }

            //取最近10s的使用信息
            List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts - 10 * 1000, ts);
            if (usageStatsList == null) {
                return "";
            }

            TreeMap<Long, UsageStats> usageStatsTreeMap = new TreeMap<>();
            for (UsageStats usageStats : usageStatsList) {
                usageStatsTreeMap.put(usageStats.getLastTimeUsed(), usageStats);
            }

            if (!usageStatsTreeMap.isEmpty()) {
                currentPackage = usageStatsTreeMap.get(usageStatsTreeMap.lastKey()).getPackageName();


                //持续处于栈顶的场景
                NavigableSet<Long> keys = usageStatsTreeMap.navigableKeySet();
                Iterator<Long> iterator = keys.descendingIterator();
                while (iterator.hasNext()) {
                    UsageStats statsBean = usageStatsTreeMap.get(iterator.next());
                    Object actionName = ReflectUtils.getField(UsageStats.class.getName(), statsBean, "mLastEvent");
                    int action = actionName != null ? (Integer) actionName : 0;
                    if (action == 1) {//UsageEvents.Event.MOVE_TO_FOREGROUND
                        currentPackage = statsBean.getPackageName();
                        break;
                    }
                }
            }
        } else {
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
                if (topActivity != null) {
                    currentPackage = topActivity.getPackageName();
                }
            }
        }

        return currentPackage;
    }

    /**
     * Finds the foreground process whose hidden processState field equals 2.
     *
     * @return null will be returned when no qualified process appears.
     */
    private static ActivityManager.RunningAppProcessInfo getForegroundProcessInfo(@NonNull Context context) {
        // Reads the hidden processState field by reflection and takes, in list order, the first
        // process that is foreground, has importanceReasonCode 0 and has processState 2. A missing
        // field is logged and gives null; other exceptions, such as one from a null
        // ActivityManager, reach the caller.
        ActivityManager.RunningAppProcessInfo result = null;
        Field fState = null;
        Integer state = null;

        try {
            fState = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");

            ActivityManager aMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infoLst = aMgr.getRunningAppProcesses();

            if (null == infoLst) {
                return null;
            }

            for (ActivityManager.RunningAppProcessInfo i : infoLst) {
                if (i.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && i.importanceReasonCode == 0) {
                    try {
                        state = fState.getInt(i);
                    } catch (Exception e) {
                    }

                    if (null != state && state == 2) {
                        result = i;
                        break;
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            Logger.info(TAG, e.getMessage());
        }

        return result;
    }

    private static boolean isKeyguardLocked(@NonNull Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardLock = km.inKeyguardRestrictedInputMode();
        Logger.debug(TAG, "isKeyguardLock" + isKeyguardLock);
        return isKeyguardLock;
    }

    private static boolean isScreenOn(@NonNull Context context) {
        // Defaults to true when PowerManager is unavailable, so the caller's screen check does not
        // block the foreground test.
        boolean screenOn = true;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            screenOn = powerManager.isScreenOn();
        }

        return screenOn;
    }

    /**
     * 检测Service是否已启动
     */
    public static boolean isServiceRunning(@NonNull Context mContext, @NonNull String serviceName) {
        // A null or empty name gives false. Only the first 100 running services the system reports
        // are checked, each by fully qualified class name, e.g. "com.example.PushService".
        if (TextUtils.isEmpty(serviceName)) {
            return false;
        }

        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(100);
        for (int i = 0; i < runningService.size(); i++) {
            if (serviceName.equals(runningService.get(i).service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads a string meta-data value from this package's application entry. It returns "" when the
     * key is absent or its value is not a string. It also returns "" when the application has no
     * meta-data: metaData is then null, and the resulting exception is caught and printed.
     */
    public static String getMetaData(Context context, String metaDataKey) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object metaData = appInfo.metaData.getString(metaDataKey);
                if (metaData != null) {
                    return metaData.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
