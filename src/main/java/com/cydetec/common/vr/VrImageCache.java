/*
 * Process-wide in-memory bitmap cache keyed by URL, holding at most 12 bitmaps whatever their byte
 * size. On a miss, get sends an only-if-cached request through the OkHttp client from
 * CacheManager, so images come from its disk cache and never from the network. A bitmap decoded
 * from that cache is then kept in memory. Bitmaps pushed out by the size limit or by clear are
 * recycled, so callers must not keep drawing a bitmap that may have been evicted.
 */
package com.cydetec.common.vr;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.cache.CacheManager;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.util.BitmapDecoder;
import com.cydetec.common.vr.util.ScreenUtil;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VrImageCache {
    private static final String TAG = "VrImageCache";
    private LruCache<String, Bitmap> memoryCache;
    private static VrImageCache instance = new VrImageCache();

    private VrImageCache() {
        memoryCache = new LruCache<String, Bitmap>(12) {
            // 缓存未命中时，仅从 okhttp 缓存中读取图片
            @Override
            protected Bitmap create(String s) {
                // This runs on the thread that called getBitmap and blocks while the cache is
                // read. A null return is not stored, so every later miss for the URL tries again.
                Request request = new Request.Builder()
                        .url(s)
                        .cacheControl(new CacheControl.Builder().onlyIfCached().build())
                        .build();
                try {
                    OkHttpClient httpClient = CacheManager.getInstance().getHttpClient();
                    if (httpClient == null) {
                        VrLog.d("%s httpClient is null", "vr_cache");
                        return null;
                    }
                    // With only-if-cached, OkHttp answers a cache miss with an unsuccessful 504
                    // response, which isSuccessful filters out.
                    Response response = httpClient.newCall(request).execute();
                    try {
                        if (response.isSuccessful()) {
                            Bitmap bitmap = BitmapDecoder.decode(response, ScreenUtil.getDisplayWidth(VrSdk.getApplicationContext()),
                                    ScreenUtil.getDisplayHeight(VrSdk.getApplicationContext()));
                            VrLog.d("%s %s 从okhttp 缓存中获取 success %s %s %s", "vr_cache", TAG, bitmap != null,
                                    bitmap == null ?"null": bitmap.getAllocationByteCount(), s);
                            return bitmap;
                        }
                    } finally {
                        // Closing in finally releases the response body even when decoding throws.
                        response.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Every entry counts as 1, so the limit of 12 is a count of bitmaps.
                return 1;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // A bitmap replaced by put is removed with evicted false and is not recycled.
                // evictAll in clear reports evicted true, so clear recycles every entry.
                if (evicted && oldValue != null) {
                    oldValue.recycle();
                    VrLog.d("%s %s entryRemove key %s", "vr_cache", TAG, key);
                }
            }

            @Override
            public void resize(int maxSize) {
                super.resize(maxSize);
                VrLog.d("%s %s resize %s", "vr_cache", TAG,  maxSize);
            }

            @Override
            public void trimToSize(int maxSize) {
                super.trimToSize(maxSize);
                VrLog.d("%s %s trimToSize %s", "vr_cache", TAG, maxSize);
            }
        };
    }

    public static VrImageCache getInstance() {
        return instance;
    }

    // may return null
    @Nullable
    public Bitmap getBitmap(String url) {
        // LruCache throws NullPointerException for a null url.
        return memoryCache.get(url);
    }

    public void putBitmap(@NonNull String url, @NonNull Bitmap bitmap) {
        memoryCache.put(url, bitmap);
    }

    public void clear() {
        memoryCache.evictAll();
    }
}
