/*
 * Static helpers for event tracking. It holds process-wide settings (app key, channel, extra
 * parameters), reads device identifiers and the carrier name, derives an Activity's page title,
 * classifies collection URLs and drains cached events from the database. Identifier lookups are
 * cached in static fields after the first non-empty read, and the IMEI is also persisted in the
 * default SharedPreferences. uploadFromDb pairs a non-blocking lock with a per-policy set, so only
 * one upload per policy runs at a time. Each database batch is posted on an IO thread and its rows
 * are deleted once the post succeeds.
 */
package com.cydetec.common.dig;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.cydetec.common.utils.device.AppIdUtils;
import com.cydetec.common.utils.image.Logger;

/**
 * dig相关工具类
 */
public class DigUtils {

    private static final String TAG = "DigUtils";

    private static String appKey;
    private static String channel;
    /**
     * Caches are trusted only when non-empty, so a null or empty lookup result makes the next call
     * query the system again.
     */
    private static String cachedImei;
    private static String cachedAndroidId;
    private static String cachedPhoneModel;
    private static String cachedCarrier;
    /**
     * SharedPreferences key under which the IMEI survives across launches.
     */
    private static final String imeiKey = "IMEI";
    /**
     * Created lazily by putExtra, so it stays null until the first put.
     */
    private static HashMap<String, String> extraParams;
    /**
     * Held only while an upload stream is being set up, not while it runs; tryLock makes a
     * concurrent caller give up instead of waiting.
     */
    private static final ReentrantLock uploadLock = new ReentrantLock();
    // The policies whose asynchronous upload is in progress; each is removed when its stream terminates.
    private static final Set<Integer> uploadingPolicies =
            Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    /**
     * Maps network operator codes (MCC followed by MNC) to carrier names; mapCarrierName matches
     * by prefix, so code 46001 resolves to 中国联通.
     */
    private static final Map<String, String> carrierNames = new HashMap<String, String>() {
        {
            put("46000", "中国移动");
            put("46002", "中国移动");
            put("46007", "中国移动");
            put("46008", "中国移动");

            put("46001", "中国联通");
            put("46006", "中国联通");
            put("46009", "中国联通");

            put("46003", "中国电信");
            put("46005", "中国电信");
            put("46011", "中国电信");
        }
    };

    /**
     * Synchronized so concurrent first calls create only one map; a repeated key overwrites its
     * earlier value.
     */
    public static synchronized void putExtra(String key, String value) {
        if (extraParams == null) {
            extraParams = new HashMap<>(3);
        }
        extraParams.put(key, value);
    }

    /**
     * Returns the live map rather than a copy, or null if putExtra was never called.
     */
    public static HashMap<String, String> getExtras() {
        return extraParams;
    }

    public static void setAppKey(String appKey) {
        DigUtils.appKey = appKey;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String myChannel) {
        DigUtils.channel = myChannel;
    }

    /**
     * Resolves the IMEI in three tiers: the static cache, then SharedPreferences, then
     * TelephonyManager. Without READ_PHONE_STATE it returns null and stores nothing, so a call
     * made after the permission is granted can still read the value.
     */
    public static String getIMEI(Context context) {
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPreferences.getString(imeiKey, "");
        if (!TextUtils.isEmpty(imei)) {
            cachedImei = imei;
            return imei;
        }

        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return null;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Whatever the device call produced is written back, including null after an exception;
        // such a value fails both emptiness checks above, so the next call queries the device
        // again.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(imeiKey, imei);
        editor.apply();
        cachedImei = imei;
        return imei;
    }

    /**
     * A failed read yields an empty string, which is returned and cached; being empty, it triggers
     * a fresh read on the next call.
     */
    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(cachedAndroidId)) {
            return cachedAndroidId;
        }
        String id = "";
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            try {
                id = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                // 读取失败时使用空字符串
            }
        }
        cachedAndroidId = id;
        return id;
    }

    public static String getDeviceInfo(Context context) {
        return AppIdUtils.getDeviceInfo(context);
    }

    /**
     * Returns null when the permission is missing, the manager is unavailable, the operator code
     * is empty or the lookup throws; only a resolved name is cached.
     */
    public static String getCarrierName(Context context) {
        if (!TextUtils.isEmpty(cachedCarrier)) {
            return cachedCarrier;
        }

        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    String networkOperatorCode = manager.getNetworkOperator();
                    if (!TextUtils.isEmpty(networkOperatorCode)) {
                        cachedCarrier = mapCarrierName(networkOperatorCode);
                        return cachedCarrier;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Codes not listed in carrierNames map to 其他, and the caller caches that value like any other
     * name.
     */
    private static String mapCarrierName(String networkOperatorCode) {
        if (TextUtils.isEmpty(networkOperatorCode)) {
            return "其他";
        }

        for (Map.Entry<String, String> operator : carrierNames.entrySet()) {
            if (networkOperatorCode.startsWith(operator.getKey())) {
                return operator.getValue();
            }
        }

        return "其他";
    }

    /**
     * Chooses the title by precedence: the Activity title first, then a non-empty ActionBar title
     * that overrides it on API 11 and above, then the activity's manifest label if both are empty.
     * Any exception makes the whole result null rather than a partial title.
     */
    public static String getPageTitle(Activity activity) {
        if (activity == null) {
            return null;
        }

        String title = null;

        try {
            if (!TextUtils.isEmpty(activity.getTitle())) {
                title = activity.getTitle().toString();
            }

            // ActionBar 标题非空时覆盖 Activity 标题
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                String actionBarTitle = getActionBarTitle(activity);
                if (!TextUtils.isEmpty(actionBarTitle)) {
                    title = actionBarTitle;
                }
            }

            if (TextUtils.isEmpty(title)) {
                PackageManager pm = activity.getPackageManager();

                if (pm != null) {
                    ActivityInfo ai = pm.getActivityInfo(activity.getComponentName(), 0);
                    if (ai != null && !TextUtils.isEmpty(ai.loadLabel(pm))) {
                        title = ai.loadLabel(pm).toString();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        }

        return title;
    }

    /**
     * Activity.getActionBar exists only from API 11, so callers must check the SDK level first, as
     * getPageTitle does. Returns null when there is no action bar or its title is empty.
     */
    @TargetApi(11)
    public static String getActionBarTitle(Activity activity) {
        ActionBar actionBar = activity.getActionBar();

        if (actionBar != null && !TextUtils.isEmpty(actionBar.getTitle())) {
            return actionBar.getTitle().toString();
        }

        return null;
    }

    /**
     * Convenience method to determine if a specified permission is allowed for
     * this application.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            if (ContextCompat
                    .checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // Signals that the permission has not been granted
                String message = "You can fix this by adding the following to your AndroidManifest.xml file:\n"
                        + "<uses-permission android:name=\"" + permission + "\" />";

                Logger.info(TAG, message);

                return false;
            }

        } catch (Exception e) {
            Logger.info(TAG, e.toString());
            return false;
        }

        return true;
    }

    /**
     * Because matching uses exact string equality, a URL that differs in scheme, host or a
     * trailing slash yields UrlType.UNKNOWN. A null url throws NullPointerException, since a
     * switch on a String calls hashCode.
     */
    public static int getUrlType(@DigUrls String url) {
        switch (url) {
            case DigUrls.prodAppsdkUrl:
                return UrlType.APPSDK;

            case DigUrls.testApiTrackUrl:
                return UrlType.TEST_API;

            case DigUrls.prodTrackUrl:
            case DigUrls.prodBigcUrl:
            case DigUrls.prodAllianceUrl:
                return UrlType.PROD;

            case DigUrls.testTrackUrl:
            case DigUrls.testBigcUrl:
            case DigUrls.testAllianceUrl:
                return UrlType.TEST;

            default:
                return UrlType.UNKNOWN;
        }
    }

    /**
     * Copies the items into a new list typed with the base type and leaves the input list
     * untouched; a null list throws from addAll.
     */
    public static List<DigPostItemData> convertEvents(List<DigPostItemExtended> events) {
        List<DigPostItemData> resultEvents = new LinkedList<>();
        resultEvents.addAll(events);
        return resultEvents;
    }

    // 从数据库读取缓存的事件上传，上传成功后删除
    public static void uploadFromDb(int uploadPolicy, final DigUpload upload) {
        // tryLock returns at once, so a call that arrives while another thread holds the lock is
        // logged and dropped, not queued.
        if (uploadLock.tryLock()) {
            try {
                // add returns false while an earlier stream for this policy has neither completed
                // nor failed, which keeps a policy from being uploaded twice at the same time.
                if (!uploadingPolicies.add(uploadPolicy)) {
                    Logger.debug(TAG, "uploadDatafromDB upload of " + uploadPolicy + " still running, return.");
                    return;
                }
                // Each batch is posted synchronously inside map, blocking its IO thread until the
                // post ends. A failed post goes to onError, so later batches are not posted and
                // the failed batch's rows stay in the database.
                DigDbCache.getInstance().queryUploadBatches(uploadPolicy)
                        .map(new Func1<DigDbCache.UploadBatch, List<DigPostItemExtended>>() {
                            @Override
                            public List<DigPostItemExtended> call(DigDbCache.UploadBatch batch) {
                                upload.postEvents(batch.paramsWrapper, DigUtils.convertEvents(batch.items))
                                        .toBlocking()
                                        .last();
                                // The original items are passed on rather than the converted list,
                                // because deletion needs their row ids.
                                return batch.items;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Subscriber<List<DigPostItemExtended>>() {
                            @Override
                            public void onCompleted() {
                                // Clearing the policy in both terminal callbacks lets the next
                                // uploadFromDb call for it proceed.
                                uploadingPolicies.remove(uploadPolicy);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.debug(TAG, "uploadDatafromDB e:" + e);
                                uploadingPolicies.remove(uploadPolicy);
                            }

                            @Override
                            public void onNext(List<DigPostItemExtended> postItemDatas) {
                                // Called once per successfully posted batch, so rows are removed
                                // batch by batch as posts succeed.
                                deleteUploaded(postItemDatas);
                            }

                            private void deleteUploaded(List<DigPostItemExtended> events) {
                                if (events == null || events.isEmpty()) {
                                    return;
                                }

                                // Rows are deleted by each event's row id.
                                String[] builder = new String[events.size()];
                                int i = 0;
                                for (DigPostItemExtended event : events) {
                                    builder[i++] = event.getRowId();
                                }

                                int deleted = DigDbCache.getInstance().deleteDiffDataIds(builder);
                                Logger.debug(TAG, "uploadDatafromDB delete " + deleted + " events which ids in " + Arrays.toString(builder));
                            }
                        });
            } catch (RuntimeException e) {
                // Without this removal, an exception while building the stream would leave the
                // policy marked as running and block every later upload for it.
                uploadingPolicies.remove(uploadPolicy);
                throw e;
            } finally {
                // Runs on every path, including the early return for a policy that is still
                // uploading.
                uploadLock.unlock();
            }
        } else {
            Logger.debug(TAG, "uploadDatafromDB not get upLoaderLock, return.");
        }
    }
}
