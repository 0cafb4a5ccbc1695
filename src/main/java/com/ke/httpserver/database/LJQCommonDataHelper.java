/*
 * Keeps one process-wide instance holding the current session id and a cached row of common
 * identifiers (udid, idfp, idfi, sid, channel). The row is read from and written to the database
 * through LJQDbUtils. init must run before getInstance, and the row is loaded on first use, then
 * created or refreshed with the session id only in the main process. A page-event listener set up
 * by the constructor notes when the app goes to the background. On return after more than 30 s it
 * starts a new session: a fresh id, a database update and upload on a pool thread, and a purge of
 * rows over the cap.
 */
package com.ke.httpserver.database;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.ke.httpserver.LJQChannelUtil;
import com.ke.httpserver.LJQDigDependencyManager;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQBaseDBBean;
import com.ke.httpserver.event.LJQPageEventListener;
import com.ke.httpserver.event.LJQPageEventManager;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.cydetec.common.utils.device.AppUtils;
import com.cydetec.common.utils.thread.ThreadPoolUtils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LJQCommonDataHelper {

    /**
     * Holds the context from the first init call for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile LJQCommonDataHelper mInstance;
    private static final int INVALID = -1; // 非法值
    /**
     * Nanosecond time of the last stop that left the app in the background, or INVALID when none
     * is pending.
     */
    private long mStopNt = INVALID;

    private LJQPageEventListener mLJQPageEventListener;
    private static final int THRESHOLD = 30; // 30 S
    private Context mContext;
    /**
     * Replaced on each new session; it is the value the stored sid is set to.
     */
    private String mSessionId;
    private volatile LJQBaseDBBean mCommonDataBean;

    private LJQCommonDataHelper(Context context){
        mSessionId = String.valueOf(UUID.randomUUID());

        mContext = context;
        // The listener registers with LJQUploadUtils.getAppContext, not with the context passed
        // in.
        registerPageEventListener();
    }

    private LJQBaseDBBean getCommonInfoBean(){
        // The check is double-checked on the class lock, and initCommonData also locks the
        // instance. If initCommonData leaves the bean null, every later call queries the database
        // again; that happens outside the main process when no row is stored.
        if(mCommonDataBean == null){
            synchronized (LJQCommonDataHelper.class) {
                if (mCommonDataBean == null) {
                    initCommonData();
                }
            }
        }

        return mCommonDataBean;
    }

    public static LJQCommonDataHelper init(Context context){
        // Later calls return the existing instance and ignore their context.
        if(mInstance == null) {
            synchronized (LJQCommonDataHelper.class) {
                if (mInstance == null) {
                    mInstance = new LJQCommonDataHelper(context);
                }
            }
        }
        return mInstance;
    }

    public static LJQCommonDataHelper getInstance(){
        if(mInstance == null){
            throw new IllegalArgumentException("Please invoke LJQCommonDataHelper.init(context) first!");
        }
        return mInstance;
    }

    public String getUdid(){
        // "" stands for no cached row; a row whose field is null still returns null.
        return getCommonInfoBean() == null ? "" : getCommonInfoBean().udid;
    }

    public String getIdfp(){
        return getCommonInfoBean() == null ? "" : getCommonInfoBean().idfp;
    }

    public String getIdfi(){
        return getCommonInfoBean() == null ? "" : getCommonInfoBean().idfi;
    }

    public String getSid(){
        return getCommonInfoBean() == null ? "" : getCommonInfoBean().sid;
    }

    public String getSsid(){
        return LJQDigDependencyManager.getSsid();
    }

    public String getChannel(){
        if(getCommonInfoBean() == null){
            return "";
        }

        String channel = getCommonInfoBean().channel;
        // An empty stored channel is looked up and written to the database. The cached bean keeps
        // its empty value until initCommonData or updateSidInDB reloads it, so the lookup and
        // write repeat on every call until then.
        if(TextUtils.isEmpty(channel)){
            channel = LJQChannelUtil.getChannel(mContext);
            ContentValues values = new ContentValues();
            values.put("channel", channel);
            LJQDbUtils.updateCommonData(mContext, values);
        }

        return channel;
    }

    @Size(2)
    public double[] getLongitudeAndLatitude(){
        return LJQDigDependencyManager.getLongitudeAndLatitude();
    }

    public String getProvince(){
        return LJQDigDependencyManager.getProvince();
    }

    public synchronized void initCommonData(){
        LJQBaseDBBean commonDataBean = LJQDbUtils.queryCommonData(mContext);
        // Outside the main process, the stored row, or null, is cached unchanged and nothing is
        // written.
        if (LJQUploadUtils.isMainProcess()) {
            if (commonDataBean == null) {
                // 说明还未插入数据到数据库
                commonDataBean = new LJQBaseDBBean();
                commonDataBean.udid = LJQDigDependencyManager.getUdid();
                commonDataBean.idfp = generateAndSaveIDFP();
                commonDataBean.idfi = LJQDigDependencyManager.getIdfi();
                commonDataBean.sid = mSessionId;
                commonDataBean.channel = LJQChannelUtil.getChannel(mContext);
                // The row is saved only once both udid and idfi are known. Until then the bean
                // lives in memory alone, and a later initCommonData would build it again with a
                // new idfp.
                if (!TextUtils.isEmpty(commonDataBean.udid) && !TextUtils.isEmpty(commonDataBean.idfi)) {
                    LJQDbUtils.insertCommonData(mContext, commonDataBean);
                }
            } else {
                commonDataBean.sid = mSessionId;
                // sid is always written; udid and idfi are added only to fill empty stored values,
                // never to overwrite them.
                ContentValues values = new ContentValues();
                values.put("sid", commonDataBean.sid);

                if (TextUtils.isEmpty(commonDataBean.udid) && !TextUtils.isEmpty(LJQDigDependencyManager.getUdid())) {
                    commonDataBean.udid = LJQDigDependencyManager.getUdid();
                    values.put("udid", commonDataBean.udid);
                }

                if (TextUtils.isEmpty(commonDataBean.idfi) && !TextUtils.isEmpty(LJQDigDependencyManager.getIdfi())) {
                    commonDataBean.idfi = LJQDigDependencyManager.getIdfi();
                    values.put("idfi", commonDataBean.idfi);
                }
                LJQDbUtils.updateCommonData(mContext, values);
            }
        }
        mCommonDataBean = commonDataBean;
    }

    public synchronized void updateSidInDB(){
        LJQBaseDBBean commonDataBean = LJQDbUtils.queryCommonData(mContext);
        // With no stored row, the cached bean is left as it is.
        if (commonDataBean != null && !TextUtils.isEmpty(mSessionId)) {
            // The database is written only when the stored sid differs, but the cache is replaced
            // with the reread row either way.
            if(!mSessionId.equals(commonDataBean.sid)) {
                commonDataBean.sid = mSessionId;
                ContentValues values = new ContentValues();
                values.put("sid", commonDataBean.sid);

                LJQDbUtils.updateCommonData(mContext, values);
            }
            mCommonDataBean = commonDataBean;
        }
    }

    private String generateAndSaveIDFP(){
        String random = UUID.randomUUID().toString();
        String fp = random + "_" + mContext.getPackageName();
        String md5Fp = LJQTools.md5(fp);
        // Falls back to the unhashed uuid_package text if md5 yields nothing.
        return TextUtils.isEmpty(md5Fp) ? fp : md5Fp;
    }

    // 注册页面监听
    public void registerPageEventListener() {
        // The null check keeps repeated calls from registering twice.
        if (mLJQPageEventListener == null) {
            mLJQPageEventListener = new LJQPageEventListener() {
                @Override
                public void onAppExit(boolean isKilledApp) {

                }

                @Override
                public void onPageStateChanged(final Activity activity, String state) {
                    if (TextUtils.equals("OnCreated", state)) {
                        LJQUploadUtils.checkAndUploadAppStartEvent();
                    } else if (TextUtils.equals("OnStarted", state)) {
                        // System.nanoTime measures elapsed time and ignores wall-clock changes,
                        // which suits timing a background stay.
                        final long startNt = System.nanoTime();
                        if (mStopNt != INVALID) {
                            // Each time is cut to whole seconds before subtracting. A stop at 100
                            // s and a start at 131 s give 31 > 30 and a new session; a start at
                            // 130 s gives 30 and keeps it. On the new-session path, mStopNt is
                            // reset only inside updateSid, which runs only in the main process.
                            if (TimeUnit.NANOSECONDS.toSeconds(startNt) - TimeUnit.NANOSECONDS.toSeconds(mStopNt) > THRESHOLD) {
                                updateSidWhenNewSession();
                            } else {
                                mStopNt = INVALID;
                            }
                        }
                    } else if (TextUtils.equals("OnStopped", state)) {
                        try {
                            // A stop while the app is still in the foreground, such as moving
                            // between its own activities, does not start the background timer.
                            if (AppUtils.isAppForeground(activity)) {
                                mStopNt = INVALID;
                            } else {
                                mStopNt = System.nanoTime();
                            }
                        } catch (Throwable tr) {
                            LJQTools.w("check Foreground >> e:" + tr.toString());
                            mStopNt = INVALID;
                        }
                    }
                }

            };
            LJQPageEventManager.getInstance(LJQUploadUtils.getAppContext()).registerPageEventListener(mLJQPageEventListener);
        }
    }

    // 解注册监听
    public void unregisterPageEventListener() {
        if (mLJQPageEventListener != null) {
            // The field keeps its listener, so a later registerPageEventListener call will not
            // register again.
            LJQPageEventManager.getInstance(LJQUploadUtils.getAppContext()).unregisterPageEventListener(mLJQPageEventListener);
        }
    }

    public synchronized void updateSidWhenNewSession() {
        // 只在主进程中更新sessionId
        if (LJQUploadUtils.isMainProcess()) {
            updateSid();
        }
    }

    public synchronized void updateSid() {
        LJQTools.i("updateSID before mSessionId:%s,current sid:%s", mSessionId, getSid());
        // The new id is in memory at once, but the stored and cached sid change only when
        // updateSidInDB runs on the pool thread. Until then getSid can return the old sid.
        mSessionId = String.valueOf(UUID.randomUUID());
        LJQTools.i("updateSID after mSessionId:" + mSessionId);
        mStopNt = INVALID;

        ThreadPoolUtils.post(new Runnable() {
            @Override
            public void run() {
                updateSidInDB();
                try {
                    LJQUploadUtils.getInstance().uploadNewSessionEvent();
                } catch (Throwable throwable) {
                    LJQTools.w("updateSid exception:" + throwable.toString());
                }
            }
        });

        // Called right after posting, without waiting for the database update or the upload.
        LJQDbUtils.asyncClearOverMaxThresholdData();
    }

}
