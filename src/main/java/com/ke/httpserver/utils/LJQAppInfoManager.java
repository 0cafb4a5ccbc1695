/*
 * Collects and caches app and device facts in one process-wide instance. Package, process,
 * version, device brand/model and OS version are read once in the constructor. ROM id, country,
 * CPU ABI, phone identifiers, storage and memory totals and app name are fetched on first use and
 * kept. The first Context passed to getInstance is stored and used by every later lazy lookup.
 * Lookups go through LJQSysUtil and LJQAppInfoUtils, and a lazy lookup that yields null, a
 * non-positive size or an empty app name is repeated on the next call.
 */
package com.ke.httpserver.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ke.httpserver.LJQSysUtil;

/**
 * 系统相关信息收集
 */
public class LJQAppInfoManager {
    /**
     * 单例
     */
    private static volatile LJQAppInfoManager mSelf;

    private Context mContext;


    /**
     * 包名
     */
    private String mPackageName;
    /**
     * 进程名
     */
    private String mProcessName;

    /**
     * 版本名称
     */
    private String mPkgVerName;
    /**
     * 版本号
     */
    private String mPkgVerCode;

    /**
     * rom id
     */
    private String mRomId;

    /**
     * 系统国家/地区
     */
    private String mSysCountry;

    /**
     * cpu 架构信息，比如获取机器是32/64位
     */
    private String mCpuABI;
    //系统 IMEI 号
    private String mIMEI;
    //系统 mIMSI 号
    private String mIMSI;
    //系统 mAndroidId 号
    private String mAndroidId;

    public String deviceBrand;
    public String deviceModel;

    public final String osVersion;

    private String mAppName;

    private LJQAppInfoManager(Context appContext){
        mContext = appContext;
        PackageInfo packageInfo = LJQAppInfoUtils.getPackageInfo(mContext);
        if(packageInfo != null) {
            try{
                mPkgVerName = packageInfo.versionName;
                // versionCode is an int, so 42 becomes "42"; if packageInfo is null, both version
                // fields stay null.
                mPkgVerCode = Integer.toString(packageInfo.versionCode);
            } catch (Throwable t){
            }
        }

        mPackageName = LJQSysUtil.getPackageName(mContext);
        mProcessName = LJQAppInfoUtils.getProcessName(android.os.Process.myPid());

        deviceBrand = LJQSysUtil.getBrand();
        deviceModel = LJQSysUtil.getModel();

        osVersion = LJQSysUtil.getOSVersion();

    }
    /**
     * Double-checked locking on the volatile field builds the instance once; contexts passed on
     * later calls are ignored.
     */
    public static LJQAppInfoManager getInstance(Context appContext) {
        if (mSelf == null) {
            synchronized (LJQAppInfoManager.class) {
                if (mSelf == null) {
                    mSelf = new LJQAppInfoManager(appContext);
                }
            }
        }
        return mSelf;
    }

    /**
     * Romid
     */
    public String getRomId() {
        if (mRomId == null) {
            mRomId = LJQSysUtil.getRomID(mContext);
        }
        return mRomId;
    }

    /**
     * 系统国家 local
     */
    public String getSysCountry(){
        if(mSysCountry == null){
            mSysCountry = LJQSysUtil.getSysCountry();
        }
        return mSysCountry;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getProcessName() {
        return mProcessName;
    }

    public String getPkgVerName() {
        return mPkgVerName;
    }

    public String getPkgVerCode() {
        return mPkgVerCode;
    }

    public String getCpuABI() {
        if (mCpuABI == null) {
            mCpuABI = LJQSysUtil.getCpuArchitecture();
        }
        return mCpuABI;
    }

    public String getIMEI(){
        if(mIMEI == null){
            mIMEI = LJQAppInfoUtils.getIMEI(mContext);
        }
        return mIMEI;
    }

    public String getIMSI(){
        if(mIMSI == null){
            mIMSI = LJQAppInfoUtils.getIMSI(mContext);
        }
        return mIMSI;
    }

    public String getAndroidId(){
        if(mAndroidId == null){
            mAndroidId = LJQSysUtil.getAndroidId(mContext);
        }
        return mAndroidId;
    }


    private String uId ;

    public String getUId(){
        if (uId != null){
            return uId;
        }
        // Joins the three identifiers with '|', so a, b and c give "a|b|c"; without the
        // phone-state permission the first two are "", giving "||c", and that result is cached
        // too.
        uId = getIMEI() + "|" + getIMSI() + "|" + getAndroidId();
        return uId;
    }

    private long mTotalROM = -1;
    private long mTotalRAM = -1;

    /**
     * 总存储空间
     */
    public long getTotalROM(){
        // Failed reads return -1, so the <= 0 test retries the read on a later call instead of
        // caching the failure.
        if(mTotalROM <= 0){
            mTotalROM = LJQAppInfoUtils.getTotalROM();
        }
        return mTotalROM;
    }

    /**
     * 总内存
     */
    public final long getTotalRAM(){
        if(mTotalRAM <= 0){
            mTotalRAM = LJQAppInfoUtils.getTotalRAM();
        }
        return mTotalRAM;
    }

    /**
     * Records the time of the first getInstance call, which is when the instance is built.
     */
    public final long launchTime  = System.currentTimeMillis();

    public String getAppName() {
        // An empty cached name counts as missing, so it is fetched again.
        if(!TextUtils.isEmpty(mAppName)){
            return mAppName;
        }
        mAppName = LJQSysUtil.getAppName(mContext);
        return mAppName;
    }
}
