package com.ke.httpserver.bean;

import android.content.Context;

import com.ke.httpserver.LJQDigDependencyManager;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.collector.LJQSimInfoCollector;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.httpserver.utils.LJQAppInfoManager;

import java.util.List;

/**
 * The "basic" payload (LJBaseContext): the common ids of this session, the device and the app.
 */
public class LJQCommonDataBean {
    public String udid;
    public String idfp;
    public String idfi;
    public String sid;
    public String ssid;
    public String duid;
    public String channel;
    public double[] location;
    public String province;
    public String uid;
    public String imei;
    public String imsi;
    public String android_id;
    public String country;
    public long total_rom;
    public long total_ram;
    public List<LJQCarrierBean> carriers;

    public static class LJQCarrierBean {
        public String code;
        public String name;

        public LJQCarrierBean() {
        }
    }

    public static LJQCommonDataBean newInstance() {
        LJQCommonDataBean bean = new LJQCommonDataBean();
        try {
            Context context = LJQUploadUtils.getAppContext();
            LJQCommonDataHelper helper = LJQCommonDataHelper.getInstance();
            bean.udid = helper.getUdid();
            bean.idfp = helper.getIdfp();
            bean.idfi = helper.getIdfi();
            bean.sid = helper.getSid();
            bean.ssid = helper.getSsid();
            bean.channel = helper.getChannel();
            bean.location = helper.getLongitudeAndLatitude();
            bean.province = helper.getProvince();
            bean.duid = LJQDigDependencyManager.getDuid();
            LJQAppInfoManager appInfo = LJQAppInfoManager.getInstance(context);
            bean.uid = appInfo.getUId();
            bean.imei = appInfo.getIMEI();
            bean.imsi = appInfo.getIMSI();
            bean.android_id = appInfo.getAndroidId();
            bean.country = appInfo.getSysCountry();
            bean.total_rom = appInfo.getTotalROM();
            bean.total_ram = appInfo.getTotalRAM();
            bean.carriers = new LJQSimInfoCollector(context).collectSimInfo();
        } catch (Throwable t) {
            LJQTools.w("LJQCommonDataBean newInstance e:" + t.toString());
        }
        return bean;
    }
}
