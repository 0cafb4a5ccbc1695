/*
 * Uploads stored rows synchronously and then updates the database by outcome. syncUploadByType
 * reads the pending rows for a type and builds beans through LJQDigNetBeanFactory. It posts them
 * through LJQApiService on the calling thread and passes each bean and its result to
 * updateDBStateAfterUpload.
 */
package com.ke.httpserver.upload;

import android.text.TextUtils;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.bean.LJQDigNetBean;
import com.ke.httpserver.database.LJQDbUtils;
import com.ke.httpserver.database.LJQInfoType;

import java.util.Arrays;
import java.util.List;

import okhttp3.Interceptor;

public class LJQSyncApiClient{
    protected LJQApiService mApiService;

    public LJQSyncApiClient(List<Interceptor> interceptors){
        this.mApiService = new LJQApiService(interceptors);
    }

    public LJQSyncApiClient(){
        this.mApiService = new LJQApiService(null);
    }

    /**
     * Counts any non-null Response as sent, whatever its HTTP status; a null bean or service gives
     * false without a request.
     */
    public boolean syncPostUpload(String url, LJQDigNetBean infoBean){
        boolean isSent = false;
        if (mApiService != null && infoBean != null) {
            isSent = mApiService.syncPostUploadEvent(url, infoBean) != null ? true : false;
            LJQTools.i("syncPostUpload>>isSent:" + isSent + ";infoBean:" + infoBean.cydetec_base_framework);
        } else {
            return false;
        }
        return isSent;
    }

    public boolean syncUploadByType(@LJQInfoType String type){
        List<LJQDBBean> dbBeanList = LJQDbUtils.getUploadDataByType(type);
        if (LJQTools.isEmpty(dbBeanList)){
            LJQTools.i("syncUploadByType>> table[%s] no data need to upload.", type);
            return false;
        }

        LJQDigNetBean digNetBean;
        boolean ok = false;
        int successCount;
        // These types go out as one batched request covering all rows; every other type, such as
        // crash, custom_reporter or system_log, is posted one row per request below.
        if ("basic".equals(type)
                || "netstats".equals(type)
                || "netstats_detail".equals(type)
                || "custom_event".equals(type)){
            digNetBean = LJQDigNetBeanFactory.inflateToDigNetBean(type, dbBeanList);
            ok = syncPostUpload(digNetBean.url, digNetBean);
            updateDBStateAfterUpload(digNetBean, ok);
            return ok;
        }else {
            successCount = 0;
            for (LJQDBBean dbBean : dbBeanList){
                digNetBean = LJQDigNetBeanFactory.inflateToDigNetBean(dbBean);
                ok = syncPostUpload(digNetBean.url, digNetBean);
                updateDBStateAfterUpload(digNetBean, ok);
                if (ok){
                    ++successCount;
                }
            }
        }
        // True only if every row's request succeeded; e.g. 3 rows with 2 successes give false,
        // though those 2 rows have already been updated in the database.
        return successCount == dbBeanList.size();
    }

    /**
     * Posts caller-supplied rows as one batch, as the batched path of syncUploadByType does, and
     * updates their state by the result.
     */
    public boolean syncUploadNetworkDatas(@LJQInfoType String type, List<LJQDBBean> dbBeanList){
        LJQDigNetBean digNetBean = LJQDigNetBeanFactory.inflateToDigNetBean(type, dbBeanList);
        boolean ok = syncPostUpload(digNetBean.url, digNetBean);
        updateDBStateAfterUpload(digNetBean, ok);
        return ok;
    }

    /**
     * On success, crash rows are kept and flagged 1 while rows of other types are deleted; on
     * failure, rows of any type are flagged -1. A null bean changes nothing.
     */
    public void updateDBStateAfterUpload(LJQDigNetBean digNetBean, boolean isExecuteSuc){
        if (digNetBean == null){
            return;
        }

        if (LJQTools.isOpenLog()) {
            LJQTools.i("updateDBStateAfterUpload>>digNetBean:" + Arrays.toString(digNetBean.ids));
        }
        if (isExecuteSuc){
            if (TextUtils.equals("crash", digNetBean.type)) {
                LJQUploadUtils.getInstance().updateUploadFlagById("crash", digNetBean.ids, 1);
            } else {
                LJQDbUtils.deleteLJQInfos(digNetBean.type, digNetBean.ids);
            }
        }else {
            LJQUploadUtils.getInstance().updateUploadFlagById(digNetBean.type, digNetBean.ids, -1);
        }
    }
}
