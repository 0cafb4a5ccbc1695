/*
 * Builds one non-fatal error report and uploads it, optionally also asking a gateway for report
 * information about it. ErrorBuilder collects the sort, tag, event, description, payload and stack
 * options. build() passes the builder to the constructor, which turns them into a CustomInfo at
 * once. uploadWithUrlCallBack checks the report switch and the upload utility, adds system,
 * status, stack and user sections, and posts serialization, saving and upload to a thread pool. If
 * a callback is given, it then asks the gateway, on the calling thread, using the status id,
 * package name and timestamp.
 */
package com.ke.non_fatal_error;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ke.httpserver.bean.LJQDigQueryParams;
import com.ke.httpserver.collector.LJQRuntimeInfoCollector;
import com.ke.httpserver.collector.LJQUserInfoCollector;
import com.ke.httpserver.gateway.LJGatewayAuthUtils;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.non_fatal_error.model.CustomInfo;
import com.ke.non_fatal_error.model.ExceptionType;
import com.ke.non_fatal_error.model.IdTransUrlRequestInfo;
import com.ke.non_fatal_error.model.NonFatalData;
import com.ke.non_fatal_error.model.ReportInfo;
import com.ke.non_fatal_error.model.StatusMsgInfo;
import com.ke.non_fatal_error.model.SystemInfo;
import com.ke.non_fatal_error.model.UserInfo;
import com.cydetec.common.utils.device.AppUtils;
import com.cydetec.common.utils.thread.ThreadPoolUtils;

public class NonFatalErrorClient {
    /**
     * Not set by the constructor; assigned from the upload utility's app context on each upload
     * call.
     */
    private Context mContext;

    private final CustomInfo customInfo;
    /**
     * Together with stackTrace and throwable, this decides whether a stack section is attached;
     * any one of the three is enough.
     */
    private final boolean isAutoStackTrace;
    private final String stackTrace;
    private final Throwable throwable;


    /**
     * Only sort, tag and event are required; the other fields stay null or false unless their
     * setter is called.
     */
    public static final class ErrorBuilder {
        private final int sort;
        private final String event;
        private final String tag;
        private String info;
        private String msg;
        private boolean isAutoStackTrace;
        private Throwable throwable;
        private String stackTrace;


        /**
         * For sort 1, the current activity name is appended when the builder is created, not at
         * upload. For example, tag "pay" with activity "OrderActivity" becomes
         * "pay/OrderActivity". Other sorts keep the tag unchanged.
         */
        public ErrorBuilder(int sort, @NonNull String tag, @NonNull String event) {
            this.event = event;
            this.sort = sort;
            if (sort == 1) {
                this.tag = tag + "/" + AppUtils.getCurrentActivityName();
                Log.d("PageTag", this.tag);
            } else {
                this.tag = tag;
            }
        }

        /**
         * Shares the info field with withCustomString, so whichever is called last wins. The JSON
         * text is stored without checking it.
         */
        public ErrorBuilder withCustomJson(String json) {
            this.info = json;
            return this;
        }

        public ErrorBuilder errorDescription(String msg) {
            this.msg = msg;
            return this;
        }

        public ErrorBuilder autoStackTrace() {
            this.isAutoStackTrace = true;
            return this;
        }

        /**
         * The Throwable and the string stack are kept separately, so setting one does not clear
         * the other. Both are handed to getStackInfo.
         */
        public ErrorBuilder withCustomStackTrace(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        public ErrorBuilder withCustomStackTrace(String stackTrace) {
            this.stackTrace = stackTrace;
            return this;
        }

        /**
         * Gson encodes the value as a JSON string literal, adding quotes and escaping. For
         * example, a"b becomes "a\"b".
         */
        public ErrorBuilder withCustomString(String value) {
            this.info = new Gson().toJson(value);
            return this;
        }

        public NonFatalErrorClient build() {
            return new NonFatalErrorClient(this);
        }

    }

    /**
     * The CustomInfo is assembled here, at build time, so later changes to the builder do not
     * affect this client.
     */
    public NonFatalErrorClient(ErrorBuilder builder) {
        //封装info字段
        customInfo = DataAssemblyHelper.getInstance().getCustomerInfo(builder.sort, builder.event, builder.tag, builder.msg, builder.info);
        isAutoStackTrace = builder.isAutoStackTrace;
        stackTrace = builder.stackTrace;
        throwable = builder.throwable;
    }


    public void uploadWithUrlCallBack(final IDTransUrlCallBack callBack) {
        // sort 20 is reported regardless of the non-fatal error switch
        if (customInfo.getSort() != 20) {
            if (!ReportSwitch.getInstance().isOpenNonfatalError()) {
                return;
            }
        }
        // If getting the upload utility throws, the method logs and returns, and nothing is
        // reported.
        try {
            LJQUploadUtils.getInstance();
        } catch (Exception e) {
            Log.e("HaiShen", "NonFatalError init base on CrashHttpServer");
            return;
        }
        mContext = LJQUploadUtils.getAppContext();
        final NonFatalData nonFatalData = new NonFatalData();
        final ReportInfo reportInfo = new ReportInfo();
        reportInfo.setCustom(customInfo);
        SystemInfo systemInfo = DataAssemblyHelper.getInstance().getSystemInfo(mContext);
        reportInfo.setSystem(systemInfo);
        // Kept in a local because the callback path later reads its id and timestamp; systemInfo
        // likewise supplies the package name.
        StatusMsgInfo statusMsgInfo = DataAssemblyHelper.getInstance().getStatusMsg(mContext);
        reportInfo.setStatusMsg(statusMsgInfo);

        // With no auto flag, no throwable and a null or empty string, the stack field is simply
        // not set.
        if (isAutoStackTrace || (throwable != null) || (!TextUtils.isEmpty(stackTrace))) {
            reportInfo.setStack(DataAssemblyHelper.getInstance().getStackInfo(mContext, throwable, stackTrace));
        }

        final UserInfo userInfo = new UserInfo();
        userInfo.setContext(DataAssemblyHelper.getInstance().getContextInfo());
        userInfo.setException(DataAssemblyHelper.getInstance().getExceptionInfo(ExceptionType.TYPE_ERROR));
        // Unlike custom events, error reports also carry tracking parameters, user additions and
        // runtime info.
        userInfo.setEvent_tracking_context(LJQDigQueryParams.newInstance(mContext));
        userInfo.setUser_addition(LJQUserInfoCollector.getUserAdditionMaps());
        userInfo.setRuntimeInfo(LJQRuntimeInfoCollector.getRuntimeInfo(mContext));
        nonFatalData.setReport(reportInfo);
        nonFatalData.setUser(userInfo);
        nonFatalData.setSdk_version("1.0.0");
        nonFatalData.setFormat("json");
        // The data object is captured by the task and serialized off the calling thread. It is
        // wrapped as a one-element JSON array "[{...}]", saved under "custom_reporter", and then
        // an upload of that type is triggered.
        ThreadPoolUtils.post(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String json = gson.toJson(nonFatalData);
                JsonArray jsonArray = new JsonArray();
                JsonParser jsonParser = new JsonParser();
                JsonElement jsonElement = jsonParser.parse(json);
                JsonObject report = jsonElement.getAsJsonObject();
                jsonArray.add(report);
                LJQUploadUtils.getInstance().syncSaveLJQData("custom_reporter", jsonArray.toString());
                LJQUploadUtils.getInstance().uploadLJQDataByType("custom_reporter");
            }
        });

        // This runs right after posting, without waiting for the background save. It sends the
        // error id, the package name as identifier, the report time and platform "android".
        if (callBack != null) {
            String error_id = statusMsgInfo.getId();
            String package_name = systemInfo.getPackageName();
            long report_time = statusMsgInfo.getTimestamp();
            IdTransUrlRequestInfo urlRequestInfo = new IdTransUrlRequestInfo();
            urlRequestInfo.setError_id(error_id);
            urlRequestInfo.setIdentifier(package_name);
            urlRequestInfo.setExcp_time(report_time);
            urlRequestInfo.setPlatform("android");

            LJGatewayApi gatewayApi = new LJGatewayApi(LJGatewayAuthUtils.LJGatewayConfigApiHolder.sGatewayConfigApiImpl);
            gatewayApi.fetchReportInfo(urlRequestInfo, callBack);
        }
    }

    /**
     * Same report path with a null callback, so no gateway request is made.
     */
    public void upload() {
        uploadWithUrlCallBack(null);
    }

}
