/*
 * Decides whether a VR page URL can be shown from locally cached panorama data and, if so, builds
 * a native cube-map view from the cached settings and manages it inside a container.
 * shouldShowNativeVr takes a work code and a pano index from the URL, loads the cached config and
 * aligns CacheManager's settings with it. showNativeVr then reads the current item and position
 * from CacheManager's cache client. The created view carries a fixed tag; the view helpers below
 * locate it through findNativeVr and do nothing when it is absent. updateTitleLayout also reads
 * CacheManager state, on the UI thread.
 */
package com.cydetec.common.vr.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cydetec.common.utils.display.DensityUtils;
import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.cache.CacheClient;
import com.cydetec.common.vr.cache.CacheManager;
import com.cydetec.common.vr.cache2.CacheConfig;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.view.NativeVRView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * desc : 原生VR和线上看的业务逻辑聚拢到这里
 */
public class NativeVrHelper {

    /**
     * Tag set on the created view so that findNativeVr can locate it later.
     */
    private static final String TAG = "native_vr";


    public static final float SCALE_RATIO = 2.75f;



    /**
     * 是否展示本地的原始图
     */
    public static boolean shouldShowNativeVr(Context context, String url) {
        VrLog.d("%s checkShowNativeVr url %s", "vr_cache", url);
        if (TextUtils.isEmpty(url)) return false;
        try {
            // Realtime or live sessions, including the URL-encoded form "live%3D1", return false
            // here.
            if (url.contains("realtime") || url.contains("live=1") || url.contains(URLEncoder.encode("live=1", "UTF-8"))) {
                //带看不走native渲染
                VrLog.d("%s checkShowNativeVr 带看不走native渲染", "vr_cache");
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        String workCodeFromUrl = getWorkCodeFromUrl(url);
        // Either value may be null here, and both are still passed to the cache lookup.
        Integer panoIndexFromUrl = getPanoIndexFromUrl(url);
        VrLog.d("%s checkShowNativeVr workCodeFromUrl = %s panoIndexFromUrl = %s", "vr_cache", workCodeFromUrl, panoIndexFromUrl);

        // Without a cache database there is nothing to render locally.
        VrCacheDb cacheProvider = VrSdk.getCacheDb();
        if (cacheProvider == null) {
            return false;
        }
        //如果没有缓存，走实时
        CacheConfig cacheConfig = cacheProvider.loadCache(workCodeFromUrl, panoIndexFromUrl);
        if (cacheConfig == null) {
            return false;
        }
        //如果有缓存，判断内存中的缓存配置是否与url一致
        CacheSettingBean cacheSettingBean = null;
        try {
            cacheSettingBean = CacheManager.getInstance().getSettings();
            // The in-memory settings are reused only when their data id appears in the URL.
            // Otherwise the cached JSON is parsed with Gson and handed to
            // CacheManager.applySettings before the checks below.
            if (cacheSettingBean != null && cacheSettingBean.getData() != null
                    && url.contains(cacheSettingBean.getData().getId())) {
                //如果内存缓存与结果一致，直接使用缓存
                VrLog.d("%s checkShowNativeVr 使用内存实例", "vr_cache");
            } else {
                String data = cacheConfig.getConfigString();
                Gson gson = new Gson();
                cacheSettingBean = gson.fromJson(data, CacheSettingBean.class);
                CacheManager.getInstance().applySettings(context, cacheSettingBean);
            }

            if (cacheSettingBean == null) {
                VrLog.d("%s checkShowNativeVr cacheSettingBean is null", "vr_cache");
                return false;
            }

            // Disabled native rendering also calls VrSdk.disableNativeRender. A null config throws
            // here and, like any error in this block, is logged and yields false.
            if (!cacheSettingBean.getConfig().isNativeRenderEnable()) {
                VrLog.d("%s checkShowNativeVr isNavive_render_enable = %s", "vr_cache", false);
                VrSdk.disableNativeRender();
                return false;
            }

            //缓存数据为空，走实时
            CacheSettingBean.CacheData dataBean = cacheSettingBean.getData();
            if (dataBean == null) {
                VrLog.d("%s checkShowNativeVr DataBean is null", "vr_cache");
                return false;
            }

            //url与缓存数据一致，走缓存
            if (url.contains(dataBean.getId())) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            VrLog.d("%s checkShowNativeVr error %s", "vr_cache", e.getMessage());
            return false;
        }

        return false;
    }


    public static String getWorkCodeFromUrl(String url) {
        //从url中获取workCode
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return null;

        // Returns the first path segment of exactly 16 characters, so "/vr/0123456789abcdef/index"
        // gives "0123456789abcdef". No such segment, or no path, gives null.
        String[] pathField = path.split("/");
        for (String field : pathField) {
            if (field.length() == 16) {
                return field;
            }
        }

        return null;
    }

    public static Integer getPanoIndexFromUrl(String url) {
        //从url中获取panoIndex
        Uri uri = Uri.parse(url);
        String pano_index = uri.getQueryParameter("pano_index");

        try {
            // A missing pano_index makes parseInt(null) throw NumberFormatException, which is
            // caught below, so absent or non-numeric values return null; "pano_index=3" returns 3.
            return Integer.parseInt(pano_index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A null container or activity, or disabled native rendering, calls listener.onTextureLoadFailed()
     * before returning. A missing cache client or setting returns without notifying the listener.
     */
    public static void showNativeVr(Context context, Activity activity, final ViewGroup viewGroup, NativeVRView.Listener listener) {
        if (viewGroup == null) {
            if (listener != null) listener.onTextureLoadFailed();
            return;
        }

        if (activity == null) {
            if (listener != null) listener.onTextureLoadFailed();
            return;
        }

        CacheClient cacheClient = CacheManager.getInstance().getCacheClient();
        CacheSettingBean cacheSettingBean = CacheManager.getInstance().getSettings();
        if (cacheClient == null || cacheSettingBean == null) {
            return;
        }

        //如果不展示物理渲染，则直接返回
        if (!cacheSettingBean.getConfig().isNativeRenderEnable()) {
            if (listener != null) listener.onTextureLoadFailed();
            return;
        }

        // The item supplies the six cube-face image paths, and the position supplies the field of
        // view, route nodes, bounds and two scale values.
        CacheSettingBean.CacheData.CacheSection.CacheItemList.CacheItem cacheItem = cacheClient.getCacheItem();
        CacheSettingBean.CacheData.CachePosition cachePosition = cacheClient.getCachePosition();

        CacheSettingBean.CacheData.CachePosition.CacheBounds cacheBounds = cachePosition == null ? null : cachePosition.getBounds();

        if (cacheItem == null || cachePosition == null || cacheBounds == null) {
            if (listener != null) listener.onTextureLoadFailed();
            return;
        }

        String cubeFacePath1 = cacheItem.getCubeFacePath1();
        String cubeFacePath2 = cacheItem.getCubeFacePath2();
        String cubeFacePath3 = cacheItem.getCubeFacePath3();
        String cubeFacePath4 = cacheItem.getCubeFacePath4();
        String cubeFacePath5 = cacheItem.getCubeFacePath5();
        String cubeFacePath6 = cacheItem.getCubeFacePath6();

        float scaleX = (float) cachePosition.getLatitude();
        float scaleY = (float) cachePosition.getLongitude();

        // Faces 1 and 2 pass straight through, while item faces 3, 4, 5 and 6 go to builder faces
        // 5, 6, 3 and 4. Bounds x, y, z and w become points X1, Y1, X2 and Y2, the fov is
        // truncated to int, and latitude and longitude feed scaleX and scaleY.
        NativeVRView nativeVRView = new NativeVRView.Builder()
                .setCubeFacePath5(cubeFacePath3)
                .setCubeFacePath1(cubeFacePath1)
                .setCubeFacePath2(cubeFacePath2)
                .setCubeFacePath6(cubeFacePath4)
                .setCubeFacePath3(cubeFacePath5)
                .setCubeFacePath4(cubeFacePath6)
                .setScene((int) cachePosition.getFov())
                .setRouteNodes(cachePosition.getPath())
                .setPointX1(cacheBounds.getX())
                .setPointY1(cacheBounds.getY())
                .setPointX2(cacheBounds.getZ())
                .setPointY2(cacheBounds.getW())
                .setScaleX(scaleX)
                .setScaleY(scaleY)
                .setListener(listener)
                .build(context);

        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nativeVRView.setTag(TAG);
        // Index 0 places the view beneath the container's existing children, and MATCH_PARENT
        // makes it fill the container.
        viewGroup.addView(nativeVRView, 0, lp);
    }

    /**
     * 获取native渲染的view
     */
    public static NativeVRView findNativeVr(ViewGroup viewGroup) {
        if (viewGroup == null) return null;
        // findViewWithTag checks the group itself and its descendants, and returns the first view
        // carrying TAG.
        return viewGroup.findViewWithTag(TAG);
    }

    /**
     * This helper and those below it are no-ops when the container is null or holds no tagged
     * view.
     */
    public static void resetNativeVr(ViewGroup viewGroup) {
        NativeVRView nativeVRView = findNativeVr(viewGroup);
        if (nativeVRView != null) {
            nativeVRView.startAutoRotate(0);
        }
    }

    public static void hideNativeVrDelayed(final ViewGroup viewGroup) {
        // The container must be non-null. After 400 ms the whole container is hidden, then the GL
        // view switches to render-when-dirty so it stops redrawing every frame.
        viewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewGroup.setVisibility(View.GONE);
                NativeVRView nativeVRView = findNativeVr(viewGroup);
                if (nativeVRView != null) {
                    nativeVRView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                }
            }
        }, 100 * 4);
    }

    public static void pauseNativeVr(ViewGroup viewGroup) {
        NativeVRView nativeVRView = findNativeVr(viewGroup);
        if (nativeVRView != null) {
            nativeVRView.onPause();
        }
    }

    public static void resumeNativeVr(ViewGroup viewGroup) {
        NativeVRView nativeVRView = findNativeVr(viewGroup);
        if (nativeVRView != null) {
            nativeVRView.onResume();
        }
    }

    public static void setNativeVrEnabled(ViewGroup viewGroup, boolean enabled) {
        NativeVRView nativeVRView = findNativeVr(viewGroup);
        if (nativeVRView != null) {
            nativeVRView.setTouchEnabled(enabled);
        }
    }

    public static void releaseNativeVr(ViewGroup viewGroup) {
        NativeVRView nativeVRView = findNativeVr(viewGroup);
        if (nativeVRView != null) {
            // This only stops auto-rotation; the view stays attached to the container.
            nativeVRView.stopAutoRotate();
        }
    }

    /**
     * 重新计算标题栏的位置
     */
    public static void updateTitleLayout(final ViewGroup viewGroup, final Activity activity) {
        if (activity == null) return;

        // The work is posted to the UI thread because it changes view layout, and the null guard
        // is checked again inside the posted run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewGroup == null || activity == null) return;

                // The container must hold these ids. The title layout's parent must be a
                // FrameLayout and the pull view's parent a LinearLayout, as the layout-param casts
                // below require.
                RelativeLayout rlTitle = (RelativeLayout) viewGroup.findViewById(AppResources.IdRes2.cl_title_layout);
                CacheClient cacheClient = CacheManager.getInstance().getCacheClient();
                CacheSettingBean cacheSettingBean = CacheManager.getInstance().getSettings();
                if (cacheClient == null || cacheSettingBean == null) return;

                CacheSettingBean.CacheData cacheData = cacheClient.getCacheData();
                if (cacheData == null) return;

                String title = cacheData.getTitle();

                // The bar is hidden when the cached title is empty or when the config disables
                // titles.
                if (TextUtils.isEmpty(title) || !cacheSettingBean.getConfig().isTitleEnable()) {
                    //隐藏标题栏
                    rlTitle.removeAllViews();
                    rlTitle.setVisibility(View.GONE);
                } else {
                    //有标题且配置允许时展示标题栏
                    FrameLayout.LayoutParams titleLayoutParams = (FrameLayout.LayoutParams) rlTitle.getLayoutParams();
                    int marginTop = StatusBarUtils.getStatusBarHeight(activity);

                    // Because scaleDp returns its input, the bar is 355 by 44 dp, the text is 16
                    // dp, and the pull view is 11 by 7 dp with an 8 dp left margin.
                    titleLayoutParams.width = DensityUtils.dpToPx(activity, scaleDp(activity, 355));
                    titleLayoutParams.height = DensityUtils.dpToPx(activity, scaleDp(activity, 44));

                    // The top margin is in pixels: the status bar height plus 7 px.
                    titleLayoutParams.topMargin = marginTop + 7;
                    rlTitle.setLayoutParams(titleLayoutParams);
                    rlTitle.setVisibility(View.VISIBLE);

                    TextView tvTitle = (TextView) rlTitle.findViewById(AppResources.IdRes2.cl_title_des);
                    tvTitle.setText(title);
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleDp(activity, 16));

                    View pull = rlTitle.findViewById(AppResources.IdRes2.cl_title_layout_pull);
                    LinearLayout.LayoutParams pullLayoutParams = (LinearLayout.LayoutParams) pull.getLayoutParams();
                    pullLayoutParams.width =  DensityUtils.dpToPx(activity, scaleDp(activity, 11));
                    pullLayoutParams.height =  DensityUtils.dpToPx(activity, scaleDp(activity, 7));
                    pullLayoutParams.leftMargin =  DensityUtils.dpToPx(activity, scaleDp(activity, 8));
                    pull.setLayoutParams(pullLayoutParams);
                }

            }
        });
    }

    /**
     * 尺寸缩放入口，当前直接返回原值
     */
    private static float scaleDp(Activity activity, float dp) {

        return dp;
    }
}
