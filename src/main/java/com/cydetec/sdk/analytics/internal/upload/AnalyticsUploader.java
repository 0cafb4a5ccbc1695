/*
 * Loads every stored event through EventDao and sends the events through a DigReporter in batches
 * of at most 300. After each batch is handed off, the calling thread blocks on a CountDownLatch
 * until the reporter calls onSuccess or error. Only after a successful batch are its rows deleted
 * from the database, either by id or by timestamp range. The first failure ends the loop, so the
 * remaining rows stay stored for a later run. The batch loop and the callbacks share
 * mUploadedCount, mCurrentBatch, mLatch and mFailed, and a static lock stops two uploads from
 * running at once.
 */
package com.cydetec.sdk.analytics.internal.upload;

import android.support.annotation.NonNull;

import com.cydetec.common.dig.DigCallback;
import com.cydetec.common.dig.DigParams;
import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.DigReporter;
import com.cydetec.common.dig.UploadTask;
import com.cydetec.common.utils.collection.CollectionUtils;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.callback.AnalyticsConfig;
import com.cydetec.sdk.analytics.internal.storage.db.EventDao;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.util.AppInfo;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

public class AnalyticsUploader implements DigCallback {
    private static final String TAG = "AnalyticsUploader";

    /**
     * Upper bound per request: 650 pending events go out as batches of 300, 300 and 50.
     */
    private static final int BATCH_SIZE = 300;
    /**
     * Static, so the lock is shared across all instances. Callers use tryLock and skip the upload
     * instead of waiting for a running one.
     */
    private static final ReentrantLock sUploadLock = new ReentrantLock();

    /**
     * Offset into mAllData of the first event not yet confirmed. Only onSuccess advances it, and
     * prepareNextBatch slices from it.
     */
    private int mUploadedCount = 0;
    private boolean mFailed = false;
    private boolean mUploading = false;
    private int mTotalSize;
    /**
     * A fresh latch with count 1 is made for each batch, and whichever callback fires counts it
     * down once.
     */
    private CountDownLatch mLatch;

    private List<AnalyticsEventBean> mAllData;
    private List<AnalyticsEventBean> mCurrentBatch;

    private final DigReporter mDispatcher;

    public AnalyticsUploader() {
        // The interceptor list holds the SDK interceptor when one is set, and is null otherwise.
        mDispatcher = new UploadTask(AnalyticsSdk.getInterceptor() == null ? null
            : Collections.singletonList(AnalyticsSdk.getInterceptor()), new UploadConfig());
    }

    /**
     * @return true is no failure exists.
     */
    public boolean upload() {
        // When another upload holds the lock, tryLock fails at once and the method returns the
        // negation of this instance's mFailed from its previous run.
        if (sUploadLock.tryLock()) {
            try {
                mAllData = loadPendingEvents();
                if (CollectionUtils.isEmpty(mAllData)) {
                    AnalyticsLog.debug(TAG, "no data to upload, return.");
                    // Empty or null data counts as success and leaves mFailed untouched.
                    return true;
                }

                // Counters are reset on every run because the same instance is reused for later
                // uploads.
                mUploadedCount = 0;
                mTotalSize = mAllData.size();
                // analytics config
                AnalyticsConfig config = AnalyticsSdk.getConfig();
                // The request parameters are built once from the current config and shared by
                // every batch of this run.
                DigParams params = new DigParams();
                params.setChannel(config.getChannel());
                params.setPackageName(AppInfo.getPackageName());
                params.setSsid(config.getSsid());
                params.setToken(config.getToken());
                params.setUdid(config.getUdid());
                params.setUserAgent(config.getUserAgent());
                params.setUuid(config.getUuid());

                mUploading = true;
                mFailed = false;
                while (!mFailed && prepareNextBatch()) {
                    List<DigPostItemData> items = buildUploadRequests(mCurrentBatch);
                    // The reporter answers through onSuccess or error, and each of them counts
                    // down mLatch, which releases the await below.
                    mDispatcher.uploadItems(items, this, params);
                    try {
                        mLatch.await();
                    } catch (InterruptedException e) {
                        AnalyticsLog.errorThrowable(TAG, "interrupted while wait for upload finish", e);
                        mUploading = false;
                        // On interrupt the current batch is neither deleted nor counted. The
                        // finally block still releases the lock.
                        return false;
                    }
                    // Deleting only after success keeps a failed batch in the database, so the
                    // next run sends it again.
                    if (!mFailed) {
                        deleteUploadedEvents();
                    }

                }
                mUploading = false;
                AnalyticsLog.info(TAG, "upload mTotalSize = " + mTotalSize + ";result: " + (mFailed ? "failed !" : "successful !"));

            } catch (Throwable e) {
                mFailed = true;
                mUploading = false;
                AnalyticsLog.warn(TAG, "handleActionUploadAnalyticsData e:" + e);
            } finally {
                sUploadLock.unlock();
            }
        } else {
            AnalyticsLog.debug(TAG, "not get upLoaderLock, return.");
        }

        return !mFailed;
    }

    public boolean isUploading() {
        return mUploading;
    }

    /**
     * Slices the next batch as a subList view of mAllData. For example, with 650 events and 600
     * already uploaded, next is min(650, 900) = 650, so the batch holds events 600 to 649.
     */
    private boolean prepareNextBatch() {
        if (mUploadedCount < mTotalSize) {
            int next = Math.min(mTotalSize, mUploadedCount + BATCH_SIZE);
            mCurrentBatch = mAllData.subList(mUploadedCount, next);
            mLatch = new CountDownLatch(1);
            return true;
        }
        AnalyticsLog.debugFormat(TAG, "upload finished successfully, %d data item uploaded", mTotalSize);
        return false;
    }

    @NonNull
    private static List<AnalyticsEventBean> loadPendingEvents() {
        return EventDao.getInstance().getEventsSince(0L);
    }

    @Override
    public void onSuccess() {
        AnalyticsLog.debugFormat(TAG, "uploaded, from %d, total: %d", mUploadedCount, mTotalSize);
        // The offset is advanced before countDown. The latch guarantees that the waiting loop sees
        // the new value after await returns.
        mUploadedCount += mCurrentBatch.size();
        mLatch.countDown();
    }

    @Override
    public void error(Throwable e) {
        // mFailed is set before countDown, so the released loop skips deletion and stops.
        mFailed = true;
        AnalyticsLog.errorThrowable(TAG, String.format(Locale.ROOT, "upload failed, from %d, total: %d", mUploadedCount, mTotalSize), e);
        mLatch.countDown();
    }

    /**
     * Removes the current batch's rows, choosing the deletion mode from the id of the last bean
     * only.
     */
    private void deleteUploadedEvents() {
        if (mCurrentBatch == null || mCurrentBatch.isEmpty()) {
            return;
        }

        int length = mCurrentBatch.size();
        AnalyticsEventBean last = mCurrentBatch.get(length - 1);
        // A positive id means rows can be addressed exactly, so every id in the batch is listed.
        if (last.id > 0) {
            long[] ids = new long[length];
            int i = 0;
            for (AnalyticsEventBean bean : mCurrentBatch) {
                ids[i++] = bean.id;
            }
            AnalyticsLog.debugFormat(TAG, "deleteUploadedDataFromDb delete %d events which ids in %s",
                    EventDao.getInstance().deleteByIds(ids), Arrays.toString(ids));
        } else {
            // Without ids, the rows are removed by the timestamp span from the first bean to the
            // last. The bounds are swapped when needed, so first ts 2000 and last ts 1000 deletes
            // between 1000 and 2000.
            long min = mCurrentBatch.get(0).mTimestamp;
            long max = last.mTimestamp;
            AnalyticsLog.debugFormat(TAG, "deleteUploadedDataFromDb delete %d events which timestamp in [%d,%d]",
                    max < min ? EventDao.getInstance().deleteBetween(max, min) :
                            EventDao.getInstance().deleteBetween(min, max), min, max);
        }
    }

    /**
     * Maps each bean field for field into a request item, keeping the batch order.
     */
    private static List<DigPostItemData> buildUploadRequests(@NonNull List<AnalyticsEventBean> data) {
        final List<DigPostItemData> postDataList = new ArrayList<>();
        for (AnalyticsEventBean bean : data) {
            DigPostItemData postData = new DigPostItemData();
            postData.setUcid(bean.ucid);
            postData.setProductId(bean.productId);
            postData.setSsid(bean.ssid);
            postData.setCityId(bean.cityId);
            postData.setAppVersion(bean.appVersion);
            postData.setSdkVersion(bean.sdkVersion);
            postData.setUiCode(bean.uiCode);
            postData.setClassName(bean.pageClassName);
            postData.setRefer(bean.refererUiCode);
            postData.setRefererClassName(bean.refererClassName);
            postData.setEventId(bean.eventId);
            postData.event = bean.eventName;
            // Numeric values are sent as decimal strings, so a timestamp of 12345 becomes "12345".
            postData.setTime(String.valueOf(bean.mTimestamp));
            postData.setLatitude(String.valueOf(bean.latitude));
            postData.setLongitude(String.valueOf(bean.longitude));
            postData.setNet(bean.mNetworkType);
            postData.setWifi(bean.wifi);
            postData.setPageTitle(bean.pageTitle);

            postData.setIsFirstDay(bean.isFirstDay);
            postData.setIsFirstTime(bean.isFirstTime);
            postData.setResumeFromBackground(bean.resumeFromBackground);
            postData.setEventDuration(bean.eventDuration);

            postData.setDistinctId(bean.distinctId);
            postData.setNetProvider(bean.networkProvider);
            postData.setAction(bean.eventData);
            postDataList.add(postData);
        }

        return postDataList;
    }

    /**
     * Orders beans by ascending mTimestamp through compareLong.
     */
    private static Comparator<AnalyticsEventBean> sDbBeanComparator = new Comparator<AnalyticsEventBean>() {
        @Override
        public int compare(AnalyticsEventBean lhs, AnalyticsEventBean rhs) {
            return compareByTimestamp(lhs, rhs);
        }

        public int compareByTimestamp(AnalyticsEventBean lhs, AnalyticsEventBean rhs) {
            return compareLong(lhs.mTimestamp, rhs.mTimestamp);
        }
    };

    /**
     * <p/>
     * The compareTo() method has to "impose a total ordering" over all the objects in a class.
     * This means that if a, b, and c are instances of type T and Sgn is the signum of a number (+1 for
     * positive numbers,-1 for negative numbers, 0 for zero), then the following statements must be true,
     * where any comparisons made to the return value of compareTo() are treated as a simple comparison
     * to 0:
     * <p/>
     * sgn(a.compareTo(b)) = -sgn(b.compareTo(a))
     * Reverse comparison return opposite sign
     * <p/>
     * a.compareTo(b) > 0 && b.compareTo(c) > 0 implies a.compareTo(c) > 0
     * Transitivity
     * <p/>
     * a.compareTo(b) == 0 implies sgn(a.compareTo(c)) = sgn(b.compareTo(c))
     *
     * @param a long a
     * @param b long b
     * @return int. -1, 1, 0.
     */
    private static int compareLong(long a, long b) {
        // Compares directly instead of subtracting, so widely separated values such as
        // Long.MIN_VALUE and 1 still give the right sign.
        if (a < b) {
            return -1;
        } else if (a == b) {
            return 0;
        } else {
            return 1;
        }
    }
}
