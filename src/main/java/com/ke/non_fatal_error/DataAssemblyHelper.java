/*
 * Assembles the parts of one non-fatal report as separate model objects: system and app facts,
 * status with times and an id, the identifiers kept by LJQCommonDataHelper, the caller's message
 * and extra JSON, the exception category, and process, thread and stack details. The methods share
 * no state and can be called in any order. The methods that take a Context pass it to
 * LJQAppInfoManager.getInstance, so only the first context given to that singleton is used for its
 * lookups.
 */
package com.ke.non_fatal_error;

import android.content.Context;
import android.text.TextUtils;

import com.ke.httpserver.LJQSysUtil;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.utils.LJQAppInfoManager;
import com.ke.httpserver.utils.LJQStackTraceUtils;
import com.ke.non_fatal_error.model.ContextInfo;
import com.ke.non_fatal_error.model.CustomInfo;
import com.ke.non_fatal_error.model.ExceptionInfo;
import com.ke.non_fatal_error.model.StackInfo;
import com.ke.non_fatal_error.model.StatusMsgInfo;
import com.ke.non_fatal_error.model.SystemInfo;

import java.util.UUID;

public class DataAssemblyHelper {

    private volatile static DataAssemblyHelper sInstance;

    private DataAssemblyHelper() {
    }

    /**
     * Double-checked locking on the volatile field creates the single helper once.
     */
    public static DataAssemblyHelper getInstance() {
        if (sInstance == null) {
            synchronized (DataAssemblyHelper.class) {
                if (sInstance == null) {
                    sInstance = new DataAssemblyHelper();
                }
            }
        }
        return sInstance;
    }

    public SystemInfo getSystemInfo(Context context) {
        //获取基本系统信息
        LJQAppInfoManager mAppManager = LJQAppInfoManager.getInstance(context);

        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setAppVersion(mAppManager.getPkgVerName());
        systemInfo.setBuildVersion(mAppManager.getPkgVerCode());
        systemInfo.setCpuABI(mAppManager.getCpuABI());
        // Model and OS version are read from LJQSysUtil directly rather than from the manager's
        // fields.
        systemInfo.setModel(LJQSysUtil.getModel());
        systemInfo.setOsVersion(LJQSysUtil.getOSVersion());
        systemInfo.setPackageName(mAppManager.getPackageName());
        systemInfo.setRomId(mAppManager.getRomId());
        return systemInfo;
    }

    public StatusMsgInfo getStatusMsg(Context context) {
        LJQAppInfoManager mAppManager = LJQAppInfoManager.getInstance(context);

        StatusMsgInfo statusMsg = new StatusMsgInfo();
        // launchTime is when the manager singleton was built, so every report carries the same
        // value, while the timestamp and the random UUID differ on each call.
        statusMsg.setLaunchTime(mAppManager.launchTime);
        statusMsg.setTimestamp(System.currentTimeMillis());
        statusMsg.setId(UUID.randomUUID().toString());
        return statusMsg;
    }

    public ContextInfo getContextInfo() {
        //设置 idfi、idfp、ssid、udid、sid
        ContextInfo contextInfo = new ContextInfo();

        LJQCommonDataHelper commonDataHelper = LJQCommonDataHelper.getInstance();

        // Values are read from the helper at call time.
        contextInfo.setIdfi(commonDataHelper.getIdfi());
        contextInfo.setIdfp(commonDataHelper.getIdfp());
        contextInfo.setSsid(commonDataHelper.getSsid());
        contextInfo.setUdid(commonDataHelper.getUdid());
        contextInfo.setSid(commonDataHelper.getSid());

        return contextInfo;
    }

    public CustomInfo getCustomerInfo(int sort,String eventType, String tag, String msg, String customJson) {
        CustomInfo customInfo = new CustomInfo();
        customInfo.setSort(sort);
        customInfo.setEvent(eventType);
        customInfo.setMsg(msg);
        customInfo.setTag(tag);

        // Comes from the most recently registered listener if it is still alive, or "" when there
        // is none.
        String addon = FeedbackListenerManager.getFeedbackAdditionMsg();

        // Only the parts that are set are used; when both are, they go in one JSON array, e.g.
        // [{"a":1},{"b":2}].
        customInfo.setInfo(TextUtils.isEmpty(addon) ? customJson
                : TextUtils.isEmpty(customJson) ? addon : "[" + customJson + "," + addon + "]");
        return customInfo;
    }

    public ExceptionInfo getExceptionInfo(String eventType) {
        ExceptionInfo exceptionInfo = new ExceptionInfo();

        exceptionInfo.setCategory("custom");
        // Category is always "custom". Only these two event names set a type, any other leaves it
        // unset, and eventType must not be null.
        if (eventType.equals("customer_event")) {
            exceptionInfo.setType("event");
        } else if (eventType.equals("customer_error")) {
            exceptionInfo.setType("error");
        }
        return exceptionInfo;
    }

    /**
     * 设置堆栈
     */
    public StackInfo getStackInfo(Context context, Throwable th, String errorDescrip) {
        //获取基本系统信息
        LJQAppInfoManager mAppManager = LJQAppInfoManager.getInstance(context);

        StackInfo stackInfo = new StackInfo();
        //获取当前线程信息
        stackInfo.setProcessId(android.os.Process.myPid());
        stackInfo.setProcessName(mAppManager.getProcessName());
        // Thread id is stored as a decimal string.
        stackInfo.setThreadId(Thread.currentThread().getId() + "");
        stackInfo.setThreadName(Thread.currentThread().getName());

        //设置报错线程相关信息
        if (th != null) {
            // With a throwable, its own stack, message and class name are recorded. Without one, a
            // non-empty description stands in as the stack text. Only when that is empty too is
            // the current thread's stack captured, which shows where the report was made.
            String stackStr = LJQStackTraceUtils.getStackTrace(th, -1);
            stackInfo.setStackTrace(stackStr);
            stackInfo.setThrowableMessage(th.getLocalizedMessage());
            stackInfo.setThrowableName(th.getClass().getName());
        } else {
            if (!TextUtils.isEmpty(errorDescrip)) {
                stackInfo.setStackTrace(errorDescrip);
            } else {
                String currentThreadStackTrace = LJQStackTraceUtils.getCurrentThreadStackTrace(-1);
                stackInfo.setStackTrace(currentThreadStackTrace);
            }
        }
        return stackInfo;
    }
}
