/*
 * Builds a custom event report and queues it for batched saving rather than uploading it at once.
 * EventBuilder collects the same options as the error builder, and the constructor turns them into
 * a CustomInfo at build time. upload() checks the customer-event switch and the upload utility,
 * then assembles report and user sections. Finally it hands the data to EventUploadManager, which
 * holds it in memory until a batch is written to the database.
 */
package com.ke.non_fatal_error.event;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.non_fatal_error.DataAssemblyHelper;
import com.ke.non_fatal_error.ReportSwitch;
import com.ke.non_fatal_error.model.CustomInfo;
import com.ke.non_fatal_error.model.ExceptionType;
import com.ke.non_fatal_error.model.NonFatalData;
import com.ke.non_fatal_error.model.ReportInfo;
import com.ke.non_fatal_error.model.UserInfo;

public class CustomerEventClient {
    private Context mContext;

    private final CustomInfo customInfo;
    private final boolean isAutoStackTrace;
    private final String stackTrace;
    private final Throwable throwable;

    public static final class EventBuilder {
        private final int sort;
        private final String event;
        private final String tag;
        private String info;
        private String msg;
        private boolean isAutoStackTrace;
        private Throwable throwable;
        private String stackTrace;


        /**
         * The tag is stored as given for every sort; no activity name is appended, unlike the
         * error builder.
         */
        public EventBuilder(int sort, @NonNull String tag, @NonNull String event) {
            this.event = event;
            this.sort = sort;
            this.tag = tag;
        }

        public EventBuilder withCustomJson(String json) {
            this.info = json;
            return this;
        }

        public EventBuilder errorDescription(String msg) {
            this.msg = msg;
            return this;
        }

        public EventBuilder autoStackTrace() {
            this.isAutoStackTrace = true;
            return this;
        }

        public EventBuilder withCustomStackTrace(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        public EventBuilder withCustomStackTrace(String stackTrace) {
            this.stackTrace = stackTrace;
            return this;
        }

        /**
         * Overwrites any JSON set by withCustomJson, storing the value as a quoted JSON string
         * literal.
         */
        public EventBuilder withCustomString(String value) {
            this.info = new Gson().toJson(value);
            return this;
        }

        public CustomerEventClient build() {
            return new CustomerEventClient(this);
        }

    }

    /**
     * Customer info is fixed here, so the builder can be changed or reused afterwards without
     * affecting this client.
     */
    public CustomerEventClient(EventBuilder builder) {
        //封装info字段
        customInfo = DataAssemblyHelper.getInstance().getCustomerInfo(builder.sort, builder.event, builder.tag, builder.msg, builder.info);
        isAutoStackTrace = builder.isAutoStackTrace;
        stackTrace = builder.stackTrace;
        throwable = builder.throwable;
    }

    public void upload() {
        // There is no sort exemption here; when the customer-event switch is off, nothing is
        // reported.
        if (!ReportSwitch.getInstance().isOpenCustomerEvent()) {
            return;
        }
        try {
            LJQUploadUtils.getInstance();
        } catch (Exception e) {
            Log.e("HaiShen", "NonFatalError init base on CrashHttpServer");
            return;
        }
        mContext = LJQUploadUtils.getAppContext();
        final NonFatalData nonFatalData = new NonFatalData();
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.setCustom(customInfo);
        reportInfo.setSystem(DataAssemblyHelper.getInstance().getSystemInfo(mContext));
        reportInfo.setStatusMsg(DataAssemblyHelper.getInstance().getStatusMsg(mContext));

        // A stack section is added only if requested through the auto flag, a throwable or a
        // non-empty string.
        if (isAutoStackTrace || (throwable != null) || (!TextUtils.isEmpty(stackTrace))) {
            reportInfo.setStack(DataAssemblyHelper.getInstance().getStackInfo(mContext, throwable, stackTrace));
        }

        // Only the exception type and context are filled in; tracking, user-addition and runtime
        // data are left unset.
        UserInfo userInfo = new UserInfo();
        userInfo.setException(DataAssemblyHelper.getInstance().getExceptionInfo(ExceptionType.TYPE_EVENT));
        userInfo.setContext(DataAssemblyHelper.getInstance().getContextInfo());

        nonFatalData.setReport(reportInfo);
        nonFatalData.setUser(userInfo);
        nonFatalData.setSdk_version("1.0.0");
        nonFatalData.setFormat("json");

        // The event is only queued; it reaches the database when a later call flushes the pending
        // list.
        EventUploadManager.getInstance().saveWaitingUpload(nonFatalData);
    }

}
