/*
 * Collects, stores and uploads tracking records through one process-wide instance. init builds it
 * once and hands the application context to the upload manager and the common-data helper. When
 * collection is enabled it starts page monitoring and, in the main process only, network
 * monitoring, ten-day cleanup and an upload of each stored type. Callers save JSON records by
 * type, on the upload manager's queue or on the calling thread, and fetchUrl picks a test or
 * production address by the debug flag. The other methods query stored rows and rewrite their
 * upload flag or record tag through the content provider URI for the type.
 */
package com.ke.httpserver.upload;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ke.httpserver.LJQDigDependencyManager;
import com.ke.httpserver.LJQServerType;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQCommonDataBean;
import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.bean.LJQLocationBean;
import com.ke.httpserver.collector.LJQUserInfoCollector;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.database.LJQContentProvider;
import com.ke.httpserver.database.LJQDbUtils;
import com.ke.httpserver.database.LJQInfoType;
import com.ke.httpserver.database.LJQOrderType;
import com.ke.httpserver.event.LJQBroadcastReceiver;
import com.ke.httpserver.event.LJQPageEventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dig 的业务接口类：包含监听开关，数据存储，上传等功能。
 */
public class LJQUploadUtils {
    /**
     * 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms; deleteDbDataBeforeTenDay subtracts it from the
     * current time to get the deletion cutoff.
     */
    public static final long BEFORE_DAY = 10 * 24 * 60 * 60 * 1000L; //10 天前
    @SuppressLint("StaticFieldLeak")
    private static volatile LJQUploadUtils mInstance = null;
    private LJQUploadManager mUploadManager;
    /**
     * Static, and set from the constructor to the application context, so getAppContext and
     * isMainProcess can read it without an instance and no Activity is held.
     */
    private static Context mContext;
    private LJQBroadcastReceiver mLJQBroadcastReceiver = null;
    /**
     * Start-event state shared by init and checkAndUploadAppStartEvent: 0 means no page entered
     * yet, 1 means entered but the start record not yet queued, 2 means queued.
     */
    private static AtomicInteger mAppEntryPage = new AtomicInteger(0);
    //Key is {@link LJQInfoType}; Value is the test url and the real url
    private Map<String, List<String>> mServerTypeMap;
    /**
     * Static because fetchUrl reads it through isDebugEvn(); the constructor also uses it to
     * switch logging on or off.
     */
    private static boolean isDebugEvn;
    /**
     * Fixed when the single instance is built; later init calls with another value do not change
     * it, and most public methods return early while it is false.
     */
    private boolean isEnabled;

    private LJQUploadUtils(Context context, boolean isEnabled, boolean isDebugEvn) {
        LJQTools.requireParamNonNull(context);
        // Only the application context is kept, which lives as long as the process and is safe to
        // hold in a static field.
        mContext = context.getApplicationContext();
        this.isEnabled = isEnabled;
        setDebugEvn(isDebugEvn);
        mUploadManager = LJQUploadManager.build(context);
        initServerTypeMap();
        LJQTools.setOpenLog(isDebugEvn);
    }

    public static boolean isDebugEvn() {
        return isDebugEvn;
    }

    public static void setDebugEvn(boolean isDebug) {
        LJQUploadUtils.isDebugEvn = isDebug;
    }

    public static Context getAppContext() {
        // Still null until the constructor has run inside init, so any call before init fails
        // here.
        if (mContext == null) {
            throw new IllegalArgumentException("Please invoke LJQUploadUtils.init(context) first!");
        }
        return mContext.getApplicationContext();
    }

    /**
     * 初始化监听
     *
     * @param enabled 是否打开采集
     */
    private void enabledStart(boolean enabled) {
        // When collection is disabled nothing is started, not even page monitoring; other
        // processes get page monitoring but none of the main-process work below.
        if (enabled) {
            LJQPageEventManager.getInstance(mContext).openMonitor();
            //主进程才进行注册网络监听器和初始化数据
            if (isMainProcess()) {
                //生成公共数据
                LJQCommonDataHelper.getInstance().initCommonData();

                //网络监听
                registerNetworkBroadcast();
                //删除十天前数据
                deleteDbDataBeforeTenDay();
                //数据库上传
                uploadLJQData();
                //数据库清理查询, 异步
                LJQDbUtils.asyncClearOverMaxThresholdData();
            }
        }
    }

    /**
     * Each type gets a fresh two-entry list in the debug-then-production order fetchUrl expects;
     * "crash" and "basic" share one list object.
     */
    private void initServerTypeMap() {
        if (mServerTypeMap == null) {
            mServerTypeMap = new HashMap<>();
        }

        List<String> testUrls = new ArrayList<>(2);
        testUrls.add("http://test.collector.example/t.gif");
        testUrls.add("https://collector.example/appsdk.gif");
        mServerTypeMap.put("crash", testUrls);
        mServerTypeMap.put("basic", testUrls);

        List<String> testApmUrl = new ArrayList<>(2);
        testApmUrl.add("http://test.collector.example/apm.gif");
        testApmUrl.add("https://collector.example/apm.gif");
        mServerTypeMap.put("netstats", testApmUrl);

        List<String> testCustomUrl = new ArrayList<>(2);
        testCustomUrl.add("http://test.collector.example/poc.gif");
        testCustomUrl.add("https://collector.example/poc.gif");
        mServerTypeMap.put("custom_reporter", testCustomUrl);

        List<String> testCustomEventUrl = new ArrayList<>(2);
        testCustomEventUrl.add("http://test.collector.example/pocevent.gif");
        testCustomEventUrl.add("https://collector.example/pocevent.gif");
        mServerTypeMap.put("custom_event", testCustomEventUrl);

        List<String> systemLogUrl = new ArrayList<>(2);
        systemLogUrl.add("http://test.collector.example/psyslog.gif");
        systemLogUrl.add("https://collector.example/psyslog.gif");
        mServerTypeMap.put("system_log", systemLogUrl);
    }

    /**
     * Update the url config.
     *
     * @param type         {@link LJQInfoType} Using {@link LJQServerType}
     * @param testBasicUrl The test Url. If both urls are empty, do nothing
     * @param realBasicUrl The real Url. If both urls are empty, do nothing
     */
    public void updateUrl(@LJQServerType String type, String testBasicUrl, String realBasicUrl) {
        // Only both-empty is ignored; a single empty url is stored as "", so fetchUrl then returns
        // "" rather than null for that environment.
        if (TextUtils.isEmpty(testBasicUrl) && TextUtils.isEmpty(realBasicUrl)) {
            return;
        }
        List<String> urls = new ArrayList<>(2);
        urls.add(TextUtils.isEmpty(testBasicUrl) ? "" : testBasicUrl);
        urls.add(TextUtils.isEmpty(realBasicUrl) ? "" : realBasicUrl);
        // A new list replaces the entry, so a type that shared its list with another type stops
        // sharing it.
        mServerTypeMap.put(type, urls);
    }

    /**
     * 根据 {@link LJQInfoType} 获取对应的 APM Server 地址
     *
     * @param type {@link LJQInfoType}
     * @return APM server url
     */
    public String fetchUrl(@LJQInfoType String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }

        // Detailed network records are sent to the same addresses as "netstats".
        if ("netstats_detail".equals(type)) {
            type = "netstats";
        }

        List<String> serverUrlList = null;
        if (mServerTypeMap != null) {
            serverUrlList = mServerTypeMap.get(type);
        }

        String serverUrl;
        if (serverUrlList == null || serverUrlList.isEmpty()) {
            return null;
        }

        // Example: with isDebugEvn() true, "crash" resolves to index 0 of its list; in production,
        // to index 1.
        if (serverUrlList.size() >= 2) {
            //测试环境用第一个地址，否则用第二个
            serverUrl = isDebugEvn() ? serverUrlList.get(0) : serverUrlList.get(1);
        } else {
            serverUrl = null;
        }
        return serverUrl;
    }

    //当单例不为空时调用
    public static LJQUploadUtils getInstance() {
        // checkAndUploadAppStartEvent relies on this throw being caught when a page is entered
        // before init.
        if (mInstance == null) {
            throw new IllegalArgumentException("Please invoke LJQUploadUtils.init(context) first!");
        }
        return mInstance;
    }

    public static LJQUploadUtils init(Context context, boolean enabled, boolean isDebugEvn, LJQConfigApi configApi) {
        // The config is stored before delegating, so it is replaced even when the instance already
        // exists.
        LJQDigDependencyManager.setConfigApi(configApi);
        return init(context, enabled, isDebugEvn);
    }

    /**
     * 本类的初始化方法，使用前一定要调用此方法。
     *
     * @param context    上下文
     * @param enabled    是否需要采集数据，true 是打开采集，false 是关闭采集
     * @param isDebugEvn 是否是测试环境，true 是测试环境，false 是生产环境
     * @return 单例对象
     */
    public static LJQUploadUtils init(Context context, boolean enabled, boolean isDebugEvn) {
        LJQTools.i("LJQUploadUtils init start:");
        // The provider's authority is built from this package name when its class loads, which
        // first happens below (common data), so the name is set before.
        LJQPackageUtil.setPackageName(context);
        // Double-checked locking: only the first call builds the instance, so the enabled and
        // debug arguments of later calls are ignored.
        if (mInstance == null) {
            synchronized (LJQUploadUtils.class) {
                if (mInstance == null) {
                    mInstance = new LJQUploadUtils(context, enabled, isDebugEvn);
                    // Runs after the constructor and before enabledStart, because enabledStart
                    // asks the helper to generate the common data.
                    LJQCommonDataHelper.init(context);
                    mInstance.enabledStart(enabled);
                }
            }
        }
        //处理 App 的启动或 来自后台唤醒
        if (mInstance != null) {
            // Runs on every init call, but queues the start record only when a page entry has
            // already moved the counter to 1.
            mInstance.uploadAppStartEvent();
        }
        LJQTools.i("LJQUploadUtils init end");
        return mInstance;
    }

    public static void setLocationBean(LJQLocationBean locationBean) {
        LJQDigDependencyManager.setLocationBean(locationBean);
    }

    /**
     * 采集到本地后，异步线程
     */
    public void asyncSaveAndUploadLJQData(@LJQInfoType final String type, final String jsonArray) {
        // Empty type or data is dropped silently, as is everything while collection is disabled.
        if (!isEnabled) return;
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(jsonArray)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Insert and upload share one task, so the upload for this type runs after the new
                // row is in the database.
                LJQDbUtils.insertLJQInfo(LJQDBBean.newInstance(type, jsonArray));
                mUploadManager.apiSyncUploadByType(type);
            }
        };
        mUploadManager.processEvent(runnable, false);
    }

    /**
     * 采集到本地后，异步线程
     */
    public void asyncSaveLJQData(@LJQInfoType final String type, final String jsonArray) {
        if (!isEnabled) return;
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(jsonArray)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LJQDbUtils.insertLJQInfo(LJQDBBean.newInstance(type, jsonArray));
            }
        };
        mUploadManager.processEvent(runnable, false);
    }

    /**
     * 采集到本地后，同步线程
     *
     * @param type 存入的类型
     * @param args 第一个为存入的数据, 不可为空；第二个（可选）为 recordTag
     * @return recordId   新生成的记录的id
     */
    public long syncSaveLJQData(@LJQInfoType final String type, final String... args) {
        // Returns -1 for every rejected input, including a disabled instance, so -1 never means a
        // real row id.
        if (args == null || args.length < 1 || !isEnabled) return -1;
        String jsonArray = args[0];
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(jsonArray)) {
            return -1;
        }
        LJQDBBean dbBean = LJQDBBean.newInstance(type, jsonArray);
        if (args.length > 1) {
            // The optional second argument becomes the row's record tag.
            dbBean.recordTag = args[1];
        }

        // For "verify" a record whose list value already exists is not inserted again; instead the
        // matching rows are marked not uploaded with a fresh timestamp.
        if (TextUtils.equals(type, "verify")) {
            //选择 host is_upload = 0
            HashMap<String, String> selection = new HashMap<>();
            selection.put("list", jsonArray);
            List<LJQDBBean> dbBeans = LJQDbUtils.queryDataByType(type, selection);
            if (dbBeans != null && dbBeans.size() > 0) {
                for (LJQDBBean bean : dbBeans) {
                    //host name 相同时  更新上传数据
                    if (TextUtils.equals(jsonArray, bean.listJson)) {
                        updateUploadFlagByList("verify", bean.listJson, 0);
                        LJQTools.i("host " + jsonArray + " update upload flag");
                        break;
                    }
                }
                LJQTools.i("host " + jsonArray + " is exist");
                // Returns -1 whenever rows were found, whether or not the loop found an exact
                // match to reset.
                return -1;
            }
        }

        return LJQDbUtils.insertLJQInfo(dbBean);
    }

    /**
     * 批量入库
     */
    public void syncBulkSaveData(@LJQInfoType final String type, List<String> jsAdList) {
        if (!isEnabled) return;
        if (TextUtils.isEmpty(type) || LJQTools.isEmpty(jsAdList)) {
            return;
        }
        List<LJQDBBean> adInfos = new ArrayList<>();
        // Each string must be one JSON object; it is wrapped in a one-element array, e.g. {"a":1}
        // is stored as [{"a":1}]. Entries that fail to parse are logged and skipped while the rest
        // are still saved.
        for (String jsAdInfo : jsAdList) {
            try {
                JsonArray jsonArray = new JsonArray();
                JsonParser parser = new JsonParser();
                JsonObject jsonArticle = parser.parse(jsAdInfo).getAsJsonObject();
                jsonArray.add(jsonArticle);
                adInfos.add(LJQDBBean.newInstance(type, jsonArray.toString()));
            } catch (Throwable t) {
                t.printStackTrace();
                LJQTools.w("syncBulkSaveData exception:" + t.toString());
            }
        }
        //批量插入
        LJQDbUtils.bulkInsertLJQInfo(type, adInfos);
    }

    /**
     * 批量入库
     */
    public void syncBulkSaveDBBean(@LJQInfoType final String type, final List<LJQDBBean> ljqdbBeans) {
        if (!isEnabled) return;
        if (TextUtils.isEmpty(type) || LJQTools.isEmpty(ljqdbBeans)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the upload manager's queue rather than the caller's thread, unlike
                // syncBulkSaveData.
                LJQDbUtils.bulkInsertLJQInfo(type, ljqdbBeans);
            }
        };
        mUploadManager.processEvent(runnable, true);
    }

    /**
     * 将数据库中该类型的数据交给上传管理器上传
     *
     * @param type {@link LJQInfoType}
     */
    public void uploadLJQDataByType(@LJQInfoType final String type) {
        if (!isEnabled) {
            return;
        }
        uploadLJQDataByType(type, false);
    }

    /**
     * @param type   {@link LJQInfoType}
     * @param nWifiE 传给上传管理器的 wifi 上传标志
     */
    public void uploadLJQDataByType(@LJQInfoType final String type, boolean nWifiE) {
        if (!isEnabled) {
            return;
        }
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Hands only the type to the manager, which does the upload; nothing is read from the
        // database here.
        mUploadManager.processEvent(type, nWifiE);
    }

    /**
     * 拉取某一类型的数据，供业务层使用
     *
     * @param type     {@link LJQInfoType}
     * @param orderBy  {@link LJQOrderType} 排序方式
     * @param pageSize 取的条数
     * @return 数据列表
     */
    public List<LJQDBBean> queryInfosByTypeForBusiness(@LJQInfoType String type,
                                                       @LJQOrderType String orderBy, int pageSize) {
        if (!isEnabled) {
            // Returns null, not an empty list, while disabled, so callers must handle both.
            return null;
        }
        List<LJQDBBean> ljqDBBeans = LJQDbUtils.queryLJQInfoListBySelection(type, null, orderBy,
                pageSize);
        return ljqDBBeans;
    }

    /**
     * 获取未上传成功的S3数据
     *
     * @param type  {@link LJQInfoType}
     * @param sidTh sid 条件
     * @return 返回S3数据列表
     */
    public List<LJQDBBean> queryNotUploadedS3Data(@LJQInfoType String type, String sidTh,
                                                  int pageSize) {
        if (!isEnabled) {
            return null;
        }
        // Rows come newest first ("DESC"), at most pageSize of them.
        List<LJQDBBean> ljqDBBeans = LJQDbUtils.queryNotUploadedS3Data(type, sidTh,
                "DESC", pageSize);
        return ljqDBBeans;
    }

    /**
     * 获取其它没有触发上传的网络数据
     *
     * @param type {@link LJQInfoType}
     * @return 返回ApM数据列表
     */
    public List<LJQDBBean> querySalvageNetLog(@LJQInfoType String type, long startTime, long endTime) {
        if (!isEnabled) {
            return null;
        }
        List<LJQDBBean> ljqdbBeans = LJQDbUtils.querySalvageDBNetLog(type, "DESC",
                startTime, endTime);
        return ljqdbBeans;
    }

    /**
     * 异步任务（线程池里）
     */
    private void deleteDbDataBeforeTenDay() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Example: with a current time of 1,000,000,000,000 ms, rows older than
                // 999,136,000,000 ms are deleted.
                LJQDbUtils.deleteLJQInfoOlderThan(System.currentTimeMillis() - BEFORE_DAY);
            }
        };
        mUploadManager.processEvent(task, false);
    }

    /**
     * 异步任务（线程池里）
     */
    private void uploadNewCommonData() {
        // Queues a fresh "basic" record each time; the bean is built inside the task, so its
        // fields are read when the task runs.
        if (!isEnabled) return;
        if(LJQTools.isOpenLog()){
            LJQTools.w("uploadCommonDataWhenAppStart>>");
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                LJQDbUtils.insertLJQInfo(LJQDBBean.newInstance(
                        "basic", createCommonDataBean()));
                mUploadManager.apiSyncUploadByType("basic");
            }
        };
        mUploadManager.processEvent(task, false);
    }

    /**
     * 异步任务（线程池里）
     */
    private String createCommonDataBean() {
        // Serializes with Gson, then re-parses into a JsonObject and wraps it in a one-element
        // array, so "basic" rows have the same list shape as rows from syncBulkSaveData.
        LJQCommonDataBean commonDataBean = LJQCommonDataBean.newInstance();
        String json = new Gson().toJson(commonDataBean);
        JsonArray jsonArray = new JsonArray();
        JsonParser parser = new JsonParser();
        JsonObject jsonArticle = parser.parse(json).getAsJsonObject();
        jsonArray.add(jsonArticle);
        return jsonArray.toString();
    }

    /**
     * 主进程中 mAppEntryPage 为 1 时上传一次公共数据，之后置为 2
     */
    private void uploadAppStartEvent() {
        LJQTools.w("uploadAppStartEvent>> mAppEntryPage:" +mAppEntryPage);
        // Queues only in the main process and only in state 1, so either init or
        // checkAndUploadAppStartEvent triggers it, whichever runs second.
        if (isMainProcess() && mAppEntryPage.get() == 1) {
            uploadNewCommonData();
            // Set to 2 even when uploadNewCommonData returned early because collection is
            // disabled, so the start record is not tried again.
            mAppEntryPage.set(2);
        }
    }

    /**
     * 仅在 mAppEntryPage 由 0 置为 1 时触发启动事件上传
     */
    public static void checkAndUploadAppStartEvent() {
        LJQTools.i("appStartAndEntryPage>>mAppEntryPage:"+mAppEntryPage);
        // Only the first page entry moves 0 to 1; later calls find 1 or 2 and do nothing.
        if (mAppEntryPage.compareAndSet(0, 1)) {
            try {
                // If init has not run, getInstance throws, the throw is logged below, and the
                // counter stays at 1 so init queues the record later.
                getInstance().uploadAppStartEvent();
            } catch (Throwable throwable) {
                LJQTools.w("appStartAndEntryPage exception>>" + throwable.toString());
            }
        }
    }

    /**
     * 切换用户时或者登录成功
     */
    public void uploadNewSessionEvent() {
        LJQTools.w("uploadNewSessionEvent>>");
        // Skips the start counter, so every session change queues another "basic" record.
        uploadNewCommonData();
    }

    public void uploadLJQData() {
        if (!isEnabled) return;
        // "basic" is not in this list; its rows are uploaded right after insertion by
        // uploadNewCommonData.
        uploadLJQDataByType("crash");
        uploadLJQDataByType("custom_reporter");
        uploadLJQDataByType("netstats");
        uploadLJQDataByType("system_log");
        uploadLJQDataByType("custom_event");
    }

    /**
     * 根据类型与表主键，修改上传状态。
     *
     * @param type         {@link LJQInfoType}
     * @param recordIdList 主键ID
     * @param uploadFlag   上传状态
     * @return 更新条数
     */
    public int updateUploadFlagById(@LJQInfoType String type, long[] recordIdList, int uploadFlag) {
        if (!isEnabled) return -1;
        if (recordIdList == null || recordIdList.length == 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("is_upload", uploadFlag);

        // One id uses a bound "?" argument; several ids are written into an IN list, e.g. [7, 9,
        // 12] gives "_id in(7, 9, 12)" with no selection arguments.
        if (recordIdList.length == 1) {
            String[] selectionArg = new String[1];
            selectionArg[0] = String.valueOf(recordIdList[0]);
            String idStr = "_id = ? ";
            return LJQDbUtils.updateLJQInfo(LJQContentProvider.getUriByType(type), idStr,
                    selectionArg, values);
        }

        StringBuilder selectionIds = new StringBuilder("(");

        for (int i = 0; i < recordIdList.length - 1; i++) {
            selectionIds.append(recordIdList[i]).append(", ");
        }

        // The last id is appended after the loop so no trailing comma is left before ")".
        selectionIds.append(recordIdList[recordIdList.length - 1]).append(")");

        String idStr = "_id in" + selectionIds.toString();

        return LJQDbUtils.updateLJQInfo(LJQContentProvider.getUriByType(type), idStr, new String[0], values);
    }

    /**
     * Same id selection as updateUploadFlagById, but also writes the record tag into each matched
     * row.
     */
    public int updateUploadRecordFlagById(@LJQInfoType String type, long[] recordIdList, int uploadFlag, String recordFlag) {
        if (!isEnabled) return -1;
        if (recordIdList == null || recordIdList.length == 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("is_upload", uploadFlag);
        values.put("record_tag", recordFlag);

        if (recordIdList.length == 1) {
            String[] selectionArg = new String[1];
            selectionArg[0] = String.valueOf(recordIdList[0]);
            String idStr = "_id = ? ";
            return LJQDbUtils.updateLJQInfo(LJQContentProvider.getUriByType(type), idStr,
                    selectionArg, values);
        }

        StringBuilder selectionIds = new StringBuilder("(");

        for (int i = 0; i < recordIdList.length - 1; i++) {
            selectionIds.append(recordIdList[i]).append(", ");
        }

        selectionIds.append(recordIdList[recordIdList.length - 1]).append(")");

        String idStr = "_id in" + selectionIds.toString();

        return LJQDbUtils.updateLJQInfo(LJQContentProvider.getUriByType(type), idStr, new String[0], values);
    }

    /**
     * 根据类型，通过 list 字段的值，修改上传状态；状态为 0 时同时刷新时间戳。
     *
     * @param type       {@link LJQInfoType}
     * @param listDevice list 字段的值
     * @param uploadFlag 上传状态
     * @return 更新条数
     */
    public int updateUploadFlagByList(@LJQInfoType String type, String listDevice, int uploadFlag) {
        if (!isEnabled) return -1;
        ContentValues values = new ContentValues();
        values.put("is_upload", uploadFlag);
        // Rows set back to 0 also get the current time as timestamp, so they carry the time they
        // were marked pending again.
        if (uploadFlag == 0) {
            values.put("timestamp", System.currentTimeMillis());
        }
        String[] selectionArg = new String[1];
        selectionArg[0] = listDevice;
        String listStr = "list = ? ";
        return LJQDbUtils.updateLJQInfo(LJQContentProvider.getUriByType(type), listStr, selectionArg, values);
    }

    /**
     * 根据类型与页面 sid，修改 record_tag。
     *
     * @param type       {@link LJQInfoType}
     * @param pageSid 页面sid
     * @param limit 要查询的条数，大于 0 时只更新最新的 limit 条
     * @return 更新条数
     */
    public int updateRecordFlagBySid(@LJQInfoType String type, String pageSid, int limit, String recordFlag) {
        if (!isEnabled) return -1;
        // An empty tag returns -1 before any database access.
        if (TextUtils.isEmpty(recordFlag)) return -1;

        ContentValues values = new ContentValues();
        values.put("record_tag", recordFlag);

        String[] selectionArgs = new String[1];
        selectionArgs[0] = pageSid;
        String selection = "sid = ? ";

        // With a positive limit, the newest limit rows for the sid are looked up first and the
        // update is narrowed to their ids; with 0 or less, every row with that sid is updated.
        if (limit > 0) {
            String orderByLimit = " _id ORDER BY _id DESC LIMIT " + limit;
            List<LJQDBBean> dbBeans = LJQDbUtils.query(type, selection, selectionArgs, orderByLimit);
            if (dbBeans != null && !dbBeans.isEmpty()) {
                StringBuilder selectionIds = new StringBuilder("(");
                int size = dbBeans.size();
                int i;
                for (i = 0; i < size - 1; i++) {
                    selectionIds.append(dbBeans.get(i).id).append(", ");
                }
                selectionIds.append(dbBeans.get(size - 1).id).append(")");
                // If the lookup found nothing, the update runs with the sid condition alone.
                selection += " AND _id in" + selectionIds.toString();
            }
        }
        return LJQDbUtils.updateLJQInfo(LJQContentProvider.getUriByType(type), selection, selectionArgs, values);
    }

    /**
     * 根据类型与时间戳范围，修改 record_tag。
     *
     * @param type       {@link LJQInfoType}
     * @param pageTimeStamp 页面录屏时间戳
     * @param beforeTime 时间戳前后的范围
     * @param limit 要更新的条数，不大于 0 时为 30
     * @return 更新条数
     */
    public int updateRecordFlagByTimeStamp(@LJQInfoType String type, long pageTimeStamp, int beforeTime, int limit, String recordFlag) {
        if (!isEnabled) return -1;
        if (TextUtils.isEmpty(recordFlag)) return -1;

        ContentValues values = new ContentValues();
        values.put("record_tag", recordFlag);

        String selection = "timestamp BETWEEN ? AND ? ";
        // Example: a timestamp of 100,000 and a range of 5,000 select rows stamped 95,000 through
        // 105,000 inclusive.
        String[] selectionArgs = new String[]{String.valueOf(pageTimeStamp - beforeTime), String.valueOf(pageTimeStamp + beforeTime)};

        // A limit of 0 or less falls back to the newest 30 rows by _id. SQLite on Android has no
        // UPDATE ... LIMIT, so the ids are picked by a query first, as in updateRecordFlagBySid.
        String orderByLimit = " _id ORDER BY _id DESC LIMIT " + (limit > 0 ? limit : 30);
        List<LJQDBBean> dbBeans = LJQDbUtils.query(type, selection, selectionArgs, orderByLimit);
        if (dbBeans == null || dbBeans.isEmpty()) {
            // Returns 0, not -1, when no row falls in the window, so callers can tell "nothing
            // matched" from "rejected".
            return 0;
        }
        StringBuilder selectionIds = new StringBuilder("(");
        for (int i = 0; i < dbBeans.size() - 1; i++) {
            selectionIds.append(dbBeans.get(i).id).append(", ");
        }
        selectionIds.append(dbBeans.get(dbBeans.size() - 1).id).append(")");
        // The window condition stays, so a row is updated only if it is both among the picked ids
        // and in the time range.
        selection += " AND _id in" + selectionIds.toString();
        return LJQDbUtils.updateLJQInfo(LJQContentProvider.getUriByType(type), selection, selectionArgs, values);
    }

    /**
     * Replaces the rows by deleting them by id and inserting the given beans again; returns the
     * list size, not a count from the insert.
     */
    public int updateBulkDataByType(@LJQInfoType String type, List<LJQDBBean> ljqDBBeans) {
        if (!isEnabled) return -1;
        if (ljqDBBeans == null || ljqDBBeans.isEmpty()) {
            return -1;
        }

        long[] idArr = new long[ljqDBBeans.size()];
        for (int i = 0; i < ljqDBBeans.size(); i++) {
            idArr[i] = ljqDBBeans.get(i).id;
        }
        int deleteCount = LJQDbUtils.deleteLJQInfos(type, idArr);
        if (deleteCount < 0) {
            // A negative delete result is passed through unchanged and nothing is inserted.
            return deleteCount;
        }
        LJQDbUtils.bulkInsertLJQInfo(type, ljqDBBeans);
        return ljqDBBeans.size();
    }

    /**
     * 判断是否主进程
     */
    public static boolean isMainProcess() {
        // Needs the static context set by init, because it is read before any check.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) return false;
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos;
        try {
            appProcessInfos = mActivityManager.getRunningAppProcesses();
            if (appProcessInfos == null || appProcessInfos.isEmpty()) return false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
                // Matches this process's pid to an entry whose process name equals the package
                // name, which is the name the main process runs under.
                if (pid == appProcess.pid && mContext.getPackageName().equals(appProcess.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors from the process list are treated as "not main".
            return false;
        }
        return false;
    }

    /**
     * 获取 wifi 的 SSID
     *
     * @return SSID
     */
    public String getSsid() {
        return LJQDigDependencyManager.getSsid();
    }

    @Nullable
    public Context getContext() {
        return mContext;
    }

    public void registerNetworkBroadcast() {
        // The receiver is a shared singleton; enabledStart calls this only in the main process.
        mLJQBroadcastReceiver = LJQBroadcastReceiver.getInstance();
        mLJQBroadcastReceiver.addFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mLJQBroadcastReceiver.register(mContext);
    }

    public void unregisterNetworkBroadcast() {
        // Only a receiver registered through this instance is unregistered; otherwise this does
        // nothing.
        if (mLJQBroadcastReceiver != null) {
            mLJQBroadcastReceiver.unregister(mContext);
        }
    }

    public static void setUserName(String username) {
        LJQUserInfoCollector.setUserName(username);
    }

    /**
     * 设置用户手机号
     * @param phone  用户手机号
     */
    public static void setPhone(String phone) {
        LJQUserInfoCollector.setPhone(phone);
    }

    public static void setDuid(String duid){
        // Null or empty ids are ignored, so the stored id keeps its earlier value.
        if(!TextUtils.isEmpty(duid)){
            LJQDigDependencyManager.setDuid(duid);
        }
    }
}
