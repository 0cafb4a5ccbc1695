/*
 * Base for reporters that send event items through a DigUpload built from the server config and
 * OkHttp interceptors. uploadItems enriches each item in place with PageClient records and
 * properties, with global extras in its action object and with an event name derived from its
 * event id when none is set. It then wraps the list with its params and callback, hands the
 * wrapper to submitTask and calls flush. uploadMap validates a flat parameter map, turns it into
 * one item plus params and then goes through uploadItems. Subclasses decide how submitted work is
 * queued and sent.
 */
package com.cydetec.common.dig;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cydetec.common.dig.page.PageClient;
import com.cydetec.common.utils.objects.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;

/**
 * 埋点上传class(基类)
 */
public abstract class DigReporter{
    /**
     * Created once in the constructor and package-private so subclasses can use it.
     */
    DigUpload uploader;

    /**
     *
     * @param interceptors Okhttp自定义拦截器
     * @param config  dig的服务器属性配置
     */
    public DigReporter(List<Interceptor> interceptors, ServerConfig config) {
        // config must be non-null and have a non-empty server URL. Otherwise construction fails
        // before any uploader exists.
        ObjectUtils.requireNonNull(config);
        if (TextUtils.isEmpty(config.getServerUrl())) {
            throw new IllegalArgumentException("serviceType can not be null, please use String of ServerType to fill it");
        }
        uploader = new DigUpload(config, interceptors);
    }

    /**
     * DigPostItemData格式上传
     * @param data   上传数据
     * @param digCallback 上传结果回调
     * @param digParams 上传的参数
     */
    public void uploadItems(List<DigPostItemData> data, DigCallback digCallback, DigParams digParams) {
        // A null or empty list is rejected by exception, not reported through the callback.
        if (data == null || data.size() <= 0) {
            throw new IllegalArgumentException("List<DigPostItemData> data is null, data must be not null and size > =1");
        }
        for(DigPostItemData item : data){
            //统计PageClient的记录
            PageClient.recordEvent(item);
            //统计PageClient的页面共性参数
            PageClient.attachPageProperties(item);

            // Extras are copied into every item's action, and an empty action is created first
            // when needed. JsonObject.addProperty replaces an existing key, so an extra overrides
            // an action value of the same name.
            Map<String, String> map = DigUtils.getExtras();
            if (null != map) {
                Set<String> keySet = map.keySet();
                for (String key : keySet) {
                    if (null == item.getAction()) {
                        item.setAction(new JsonObject());
                    }
                    item.getAction().addProperty(key, map.get(key));
                }
            }

            // Only items without an event name get one. For example, eventId "5" with action
            // status "0" becomes event AppEnd with eventId "15", while status "1" becomes AppStart
            // and keeps the id. Any other status, or no action, leaves event empty.
            if(TextUtils.isEmpty(item.event)) {
                if (!TextUtils.isEmpty(item.getEventId())) {
                    switch (item.getEventId()) {
                        case "5":
                            if (null != item.getAction()) {
                                JsonElement aa = item.getAction().get("status");
                                String status = "";
                                if (null != aa) {
                                    status = aa.getAsString();
                                }
                                if (TextUtils.equals(status, "1")) {
                                    item.event = "AppStart";
                                } else if (TextUtils.equals(status, "0")) {
                                    item.event = "AppEnd";
                                    item.setEventId("15");
                                }
                            }
                            break;
                        // Unlike "5", an item here with no action still becomes AppViewScreen.
                        // Status "0" gives AppViewJump with eventId "16".
                        case "6":
                            if (null != item.getAction()) {
                                JsonElement aa = item.getAction().get("status");
                                String status = "";
                                if (null != aa)
                                    status = aa.getAsString();
                                if (TextUtils.equals(status, "1")) {
                                    item.event = "AppViewScreen";
                                } else if (TextUtils.equals(status, "0")) {
                                    item.event = "AppViewJump";
                                    item.setEventId("16");
                                }
                            } else {
                                item.event = "AppViewScreen";
                            }
                            break;
                        case "7":
                            item.event = "AllTrackClick";
                            break;
                        // Any other non-empty id gets default, as do items without an id in the
                        // else below.
                        default:
                            item.event = "default";
                            break;
                    }
                }else {
                    item.event = "default";
                }
            }
        }
        // All items go into one DataWrapper that shares the same params and callback. flush runs
        // right after, and what flush does is up to the subclass.
        submitTask(new DataWrapper(data, digParams, digCallback));
        flush();
    }

    /**
     * Map格式上传
     * @param params   上传参数
     * @param digCallback 上传结果回调
     */

    public void uploadMap(Map<String, String> params, DigCallback digCallback) {
        if (null == params || params.size() <= 0) {
            throw new IllegalArgumentException("error data map, the dataMap is null !");
        }
        // Only code 1 counts as a failed check; any other code proceeds to upload.
        ValidationResult validationResult = new ValidationResult();
        ParamsValidator.validateParams(params, validationResult);
        // code为1时校验未通过
        if (validationResult.getCode() == 1) {
            throw new IllegalArgumentException(validationResult.getMessage());
        } else {
            List<DigPostItemData> dataList = new ArrayList<>();
            // The same map supplies both the single item and the params passed with it.
            dataList.add(DigDataAssembleFactory.createPostItem(params));
            uploadItems(dataList, digCallback, DigDataAssembleFactory.createDigParams(params));
        }
    }

    abstract void flush();

    /**
     * 提交数据到上传队列
     */
    abstract void submitTask(DataWrapper dataWrapper);
}
