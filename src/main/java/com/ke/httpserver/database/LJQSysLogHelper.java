/*
 * Turns the current logcat output into a JSON array and stores it as one system_log record, either
 * synchronously or on a pool thread followed by an upload of that type. syncSaveSysLog returns -1
 * when there is nothing to store or no sid, and otherwise the result of
 * LJQUploadUtils.syncSaveLJQData. The async path uploads only when that result is non-negative.
 */
package com.ke.httpserver.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQSysLogNetBean;
import com.ke.httpserver.collector.LJQLogCatCollector;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.cydetec.common.utils.thread.ThreadPoolUtils;

import java.util.List;

public class LJQSysLogHelper {
    public static long syncSaveSysLog() {
        List<String> currentLog = LJQLogCatCollector.collectLogCat(-1);
        if (currentLog == null || currentLog.isEmpty()) {
            LJQTools.w("syncSaveSysLog current log is null !");
            return -1;//没有日志不用保存了
        }

        Gson gson = new Gson();
        JsonArray logArr = new JsonArray();
        // Each line becomes an object that carries its index, e.g. three lines yield entries 0, 1
        // and 2; a line whose conversion throws is left out, but later lines keep their original
        // index.
        for (int i = 0; i < currentLog.size(); i++) {
            LJQSysLogNetBean sysLogBean = new LJQSysLogNetBean(i, currentLog.get(i));
            try {
                String sysLogBeanJson = gson.toJson(sysLogBean);
                JsonObject sysLogObj = new JsonParser().parse(sysLogBeanJson).getAsJsonObject();
                logArr.add(sysLogObj);
            } catch (Throwable e) {
                LJQTools.w("syncSaveSysLog e:" + e.toString());
            }
        }

        String sid;
        try {
            sid = LJQCommonDataHelper.getInstance().getSid();
        } catch (Throwable e) {
            LJQTools.w("syncSaveSysLog e:" + e.toString());
            return -1;
        }
        return LJQUploadUtils.getInstance().syncSaveLJQData(
                "system_log", logArr.toString(), sid);
    }

    public static void asyncSaveAndUploadSysLog() {
        ThreadPoolUtils.post(new Runnable() {
            @Override
            public void run() {
                long result = syncSaveSysLog();
                if (result >= 0) {
                    LJQUploadUtils.getInstance().uploadLJQDataByType("system_log");
                }
            }
        });
    }
}
