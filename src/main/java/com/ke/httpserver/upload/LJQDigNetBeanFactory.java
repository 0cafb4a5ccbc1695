/*
 * Turns rows read from the local database into the beans the upload client posts. Each builder
 * copies the row ids into ids and sets listJson: one row's text is kept as is, and several rows'
 * arrays are merged into one. It then looks up the upload URL for the type through LJQUploadUtils
 * and stamps a framework label, the platform and the current sid. Network-stats beans also gather
 * device, carrier and app details, and system-log beans add a log context. The two dispatch
 * methods pick a builder from the type string, and unknown types yield null.
 */
package com.ke.httpserver.upload;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ke.httpserver.LJQSysUtil;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.bean.LJQDigNetBean;
import com.ke.httpserver.bean.LJQSysLogContext;
import com.ke.httpserver.bean.LJQSysLogDigNetBean;
import com.ke.httpserver.bean.LJQTrafficStatsDigNetBean;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.database.LJQInfoType;
import com.ke.httpserver.utils.LJQAppInfoManager;
import com.cydetec.common.utils.device.TelephonyUtils;

import java.util.ArrayList;
import java.util.List;

public class LJQDigNetBeanFactory {

    /**
     * Single-row dispatch. Rows of type basic, netstats, netstats_detail, custom_reporter and
     * custom_event are wrapped in a one-element list so the list builders can serve them. Crash
     * and system_log rows go to builders that take one row. A null row or any other type gives
     * null.
     */
    public static LJQDigNetBean inflateToDigNetBean(LJQDBBean dbBean){
        if (dbBean == null){
            return null;
        }

        if (TextUtils.equals(dbBean.type, "basic")){
            List<LJQDBBean> list = new ArrayList<>();
            list.add(dbBean);
            return inflateToDigNetBeanForBasicData(list);
        } else if (TextUtils.equals(dbBean.type, "crash")){
            return inflateToDigNetBeanForCrash(dbBean);
        } else if (TextUtils.equals(dbBean.type, "netstats")
                || TextUtils.equals(dbBean.type, "netstats_detail")){
            List<LJQDBBean> list = new ArrayList<>();
            list.add(dbBean);
            return inflateBasicDataForNetStats(list);
        } else if (TextUtils.equals(dbBean.type, "custom_reporter")){
            List<LJQDBBean> list = new ArrayList<>();
            list.add(dbBean);
            return inflateBasicDataForCustomReporter(list);
        } else if (TextUtils.equals(dbBean.type, "custom_event")){
            List<LJQDBBean> list = new ArrayList<>();
            list.add(dbBean);
            return inflateBasicDataForCustomEvent(list);
        } else if (TextUtils.equals(dbBean.type, "system_log")){
            return inflateBasicDataForSysLog(dbBean);
        }
        return null;
    }

    /**
     * Batch dispatch for types whose rows can share one request. Crash and system_log are not
     * handled here and, like unknown types or a null or empty list, give null.
     */
    public static LJQDigNetBean inflateToDigNetBean(@LJQInfoType String type, List<LJQDBBean> list){
        if (list == null || LJQTools.isEmpty(list)){
            return null;
        }
        if (TextUtils.equals(type, "basic")){
            return inflateToDigNetBeanForBasicData(list);
        } else if (TextUtils.equals(type, "netstats")
                || TextUtils.equals(type, "netstats_detail")){
            return inflateBasicDataForNetStats(list);
        } else if (TextUtils.equals(type, "custom_reporter")){
            return inflateBasicDataForCustomReporter(list);
        } else if (TextUtils.equals(type, "custom_event")){
            return inflateBasicDataForCustomEvent(list);
        }
        return null;
    }

    /**
     * A crash bean always carries exactly one row, so ids has one entry, and both the type and the
     * URL follow the row's own type.
     */
    public static LJQDigNetBean inflateToDigNetBeanForCrash(LJQDBBean dbBean){
        if (dbBean == null){
            return null;
        }

        LJQDigNetBean bean = new LJQDigNetBean();

        bean.ids = new long[1];
        bean.ids[0] = dbBean.id;
        bean.type = dbBean.type;
        bean.listJson = dbBean.listJson;
        bean.url = LJQUploadUtils.getInstance().fetchUrl(dbBean.type);

        bean.cydetec_base_framework = "LJBaseCrashReporter";
        bean.platform = "android";
        bean.sid = LJQCommonDataHelper.getInstance().getSid();
        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflateToDigNetBeanForCrash>>" + bean.toString());
        }

        return bean;
    }

    public static LJQDigNetBean inflateToDigNetBeanForBasicData(List<LJQDBBean> dbBeanList){
        if (dbBeanList == null || LJQTools.isEmpty(dbBeanList)){
            return null;
        }
        LJQDigNetBean bean = new LJQDigNetBean();

        // ids keeps the list order, so ids[k] belongs to the k-th row; the client later uses these
        // ids to flag or delete the rows after the upload.
        bean.ids = new long[dbBeanList.size()];
        int i = 0;
        for(LJQDBBean dbBean : dbBeanList){
            bean.ids[i] = dbBean.id;
            ++i;
        }
        bean.type = "basic";
        // One row's text is sent without parsing; several rows are flattened, e.g. rows "[1]" and
        // "[2,3]" become "[1,2,3]".
        if (dbBeanList.size() == 1) {
            bean.listJson = dbBeanList.get(0).listJson;
        } else {
            bean.listJson = convertDBBeansToJsonArray(dbBeanList);
        }
        bean.url = LJQUploadUtils.getInstance().fetchUrl("basic");

        bean.cydetec_base_framework = "LJBaseContext";
        bean.platform = "android";
        bean.sid = LJQCommonDataHelper.getInstance().getSid();
        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflateToDigNetBeanForBasicData>>" + bean.toString());
        }
        return bean;
    }

    public static LJQTrafficStatsDigNetBean inflateBasicDataForNetStats(List<LJQDBBean> dbBeanList){
        if (dbBeanList == null || LJQTools.isEmpty(dbBeanList)){
            return null;
        }
        LJQTrafficStatsDigNetBean bean = new LJQTrafficStatsDigNetBean();

        bean.ids = new long[dbBeanList.size()];
        int i = 0;
        for(LJQDBBean dbBean : dbBeanList){
            bean.ids[i] = dbBean.id;
            ++i;
        }
        bean.type = dbBeanList.get(0).type;//pull type is right by db query
        if (dbBeanList.size() == 1) {
            bean.listJson = dbBeanList.get(0).listJson;
        } else {
            bean.listJson = convertDBBeansToJsonArray(dbBeanList);
        }

        // The URL is looked up with the row's type rather than a fixed name, unlike the basic,
        // custom_reporter and custom_event builders.
        bean.url = LJQUploadUtils.getInstance().fetchUrl(bean.type);

        bean.cydetec_base_framework = "LJBaseProberNetwork";
        bean.platform = "android";

        bean.sid = LJQCommonDataHelper.getInstance().getSid();
        // Unlike the other builders, this one also carries udid, OS, model, app and carrier fields
        // read at build time, several of them through the application context held by
        // LJQUploadUtils.
        bean.udid = LJQCommonDataHelper.getInstance().getUdid();

        bean.osVersion = LJQSysUtil.getOSVersion();
        bean.model = LJQSysUtil.getModel();

        bean.packageName = LJQSysUtil.getPackageName(LJQUploadUtils.getAppContext());
        bean.appVersion = LJQSysUtil.getReleaseVersion();
        bean.buildVersion = LJQSysUtil.getBuildVersion();
        bean.carrierCode = TelephonyUtils.getOperatorCode(LJQUploadUtils.getAppContext());
        bean.carrierName = TelephonyUtils.getOperatorName(LJQUploadUtils.getAppContext());
        bean.appName = LJQAppInfoManager.getInstance(LJQUploadUtils.getAppContext()).getAppName();

        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflateBasicDataForNetStats>>" + bean.toString());
        }
        return bean;
    }

    public static LJQDigNetBean inflateBasicDataForCustomReporter(List<LJQDBBean> dbBeanList){
        if (dbBeanList == null || LJQTools.isEmpty(dbBeanList)){
            return null;
        }
        LJQDigNetBean bean = new LJQDigNetBean();
        bean.ids = new long[dbBeanList.size()];
        int i = 0;
        for(LJQDBBean dbBean : dbBeanList){
            bean.ids[i] = dbBean.id;
            ++i;
        }
        bean.type = "custom_reporter";
        if(dbBeanList.size() == 1){
            bean.listJson = dbBeanList.get(0).listJson;
        }else {
            bean.listJson = convertDBBeansToJsonArray(dbBeanList);
        }
        bean.url = LJQUploadUtils.getInstance().fetchUrl("custom_reporter");
        bean.cydetec_base_framework = "LJBaseCustomReporter";
        bean.platform = "android";
        bean.sid = LJQCommonDataHelper.getInstance().getSid();
        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflateBasicDataForNoneFatalError>>" + bean.toString());
        }
        return bean;
    }

    public static LJQDigNetBean inflateBasicDataForCustomEvent(List<LJQDBBean> dbBeanList){
        if (dbBeanList == null || LJQTools.isEmpty(dbBeanList)){
            return null;
        }
        LJQDigNetBean bean = new LJQDigNetBean();
        bean.ids = new long[dbBeanList.size()];
        int i = 0;
        for(LJQDBBean dbBean : dbBeanList){
            bean.ids[i] = dbBean.id;
            ++i;
        }
        bean.type = "custom_event";
        if(dbBeanList.size() == 1){
            bean.listJson = dbBeanList.get(0).listJson;
        }else {
            bean.listJson = convertDBBeansToJsonArray(dbBeanList);
        }
        bean.url = LJQUploadUtils.getInstance().fetchUrl("custom_event");
        // Custom events use the same framework label as custom reports, so only type and URL tell
        // them apart.
        bean.cydetec_base_framework = "LJBaseCustomReporter";
        bean.platform = "android";
        bean.sid = LJQCommonDataHelper.getInstance().getSid();
        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflate BasicData For CustomerEvent>>" + bean.toString());
        }
        return bean;
    }

    public static LJQSysLogDigNetBean inflateBasicDataForSysLog(LJQDBBean dbBean){
        if (dbBean == null){
            return null;
        }
        LJQSysLogDigNetBean bean = new LJQSysLogDigNetBean();
        bean.ids = new long[1];
        bean.ids[0] = dbBean.id;
        bean.type = dbBean.type;
        bean.listJson = dbBean.listJson;
        bean.url = LJQUploadUtils.getInstance().fetchUrl(dbBean.type);

        bean.cydetec_base_framework = "LJBaseLogger";
        bean.platform = "android";
        bean.sid = LJQCommonDataHelper.getInstance().getSid();

        // bean.sid above is the current sid from the helper, while the log context's sid is the
        // one saved with the row.
        bean.log_context = new LJQSysLogContext();
        bean.log_context.udid = LJQCommonDataHelper.getInstance().getUdid();
        bean.log_context.identifier = LJQSysUtil.getPackageName(LJQUploadUtils.getAppContext());
        bean.log_context.sid = dbBean.recordTag;//recordTag=sid
        if (LJQTools.isOpenLog()) {
            LJQTools.i("inflateBasicDataForSysLog>>" + bean.toString());
        }
        return bean;
    }

    /**
     * Parses each row's listJson as a JSON array and appends its elements in row order. A row that
     * fails to parse is logged and skipped, so the result can hold fewer entries than the rows,
     * while the builders' ids still list every row. An empty list gives an empty string rather
     * than "[]".
     */
    public static String convertDBBeansToJsonArray(List<LJQDBBean> dbBeanList){
        if (LJQTools.isEmpty(dbBeanList)){
            return "";
        }
        JsonArray jsonArray = new JsonArray();
        for (LJQDBBean bean : dbBeanList){
            try {
                jsonArray.addAll(new JsonParser().parse(bean.listJson).getAsJsonArray());
            } catch (Throwable e) {
                LJQTools.w("convertDBBeansToJsonArray e:" + e.toString());
            }
        }
        return jsonArray.toString();
    }
}
