/*
 * Runs a VR page's small floating window. attachVrView first detaches the VrView from its layout
 * and stores it with its page URL. requestFloatWindow then checks or asks for the overlay
 * permission and reports the outcome through a FloatWindowCallback, and showSmallWindow puts a
 * FloatWindowView holding a FloatWebContainer on screen. State changes go to the page's JavaScript
 * through reportState, under the function name set by setStatusEventName. While the window is up,
 * startPermissionWatch polls the permission every 2 seconds on the main thread; if it is gone,
 * restoreVrPage closes the window and reports CLOSED.
 */
package com.cydetec.common.vr.floatview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.homelink.ljpermission.LjPermissionUtil;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.view.ConfirmDialog;

import java.util.List;

public class FloatWindowManager {

    /**
     * Window states are sent to JavaScript as their decimal text, e.g. STATE_FLOATING becomes "1".
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_FLOATING = 1;
    public static final int STATE_CLOSED = 2;

    private static final FloatWindowManager INSTANCE = new FloatWindowManager();
    private FloatWindowView floatWindow;
    private String pageUrl;
    /**
     * Marks the return from the app's settings page, so handleActivityResult rechecks the
     * permission itself instead of passing the result to OverlayPermission.
     */
    private static final int SETTINGS_REQUEST_CODE = 10010;
    /**
     * Only one caller is notified at a time: each requestFloatWindow overwrites it, and
     * clearCallback or release drop it, after which results reach no one.
     */
    private FloatWindowCallback callback;
    /**
     * The view detached by attachVrView; it stays referenced until release, and the permission
     * watch and restoreVrPage do nothing while it is null.
     */
    private VrView vrView;
    /**
     * JavaScript function name used by reportState; while it is null or empty no state is
     * reported.
     */
    private String statusEventName;

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing when no view is held. Otherwise it takes the view out of its parent and clears
     * small mode, then closes the window, tells JS the state is CLOSED and notifies the statistics
     * tracker.
     */
    void restoreVrPage() {
        if (vrView == null) {
            return;
        }
        getInstance().attachVrView(vrView, getInstance().getPageUrl(), false);
        getInstance().dismiss();
        reportState(STATE_CLOSED, vrView);
        VrSdk.getStatisticsTracker().reopenFromSmallWindow(vrView.getContext(), getInstance().getPageUrl());
    }

    /**
     * On 8.0 and later, an overlay permission that is already granted reports granted at once;
     * otherwise LjPermissionUtil asks for it, and a denial shows the dialog that leads to app
     * settings. Below 8.0, OverlayPermission decides, and a missing permission shows the dialog
     * that starts its own request. Several paths finish later in handleActivityResult, so the
     * callback is stored first.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestFloatWindow(@NonNull final Activity activity, @Nullable FloatWindowCallback callback) {
        this.callback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0+
            if (hasOverlayPermission(activity)) {
                onPermissionGranted(activity);
            } else {
                LjPermissionUtil.with(activity)
                        .requestPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .onCallBack(new LjPermissionUtil.PermissionCallBack() {
                            @Override
                            public void onPermissionResult(List<String> permissionlist, List<String> permissionDeniedlist) {
                                // The dialog appears only when at least one permission was denied;
                                // otherwise the window is granted.
                                if (permissionDeniedlist != null && permissionDeniedlist.size() > 0) {
                                    showSmallWindowPermissionDialog(activity);
                                } else {
                                    onPermissionGranted(activity);
                                }
                            }
                        }).begin();
            }
        } else {
            if (OverlayPermission.checkOverlayPermission(activity)) {
                onPermissionGranted(activity);
            } else {
                showOverlayPermissionDialog(activity);
            }
        }
    }

    /**
     * Non-cancelable, so the user must pick a button: the cancel-labelled positive button reports
     * denied, and the settings-labelled negative button starts OverlayPermission's request, whose
     * result comes back through handleActivityResult.
     */
    private void showOverlayPermissionDialog(final Activity activity) {
        String message = activity.getString(AppResources.StringRes.cl_permission_overlay);
        new ConfirmDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(AppResources.StringRes.cl_permission_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onPermissionDenied();
                    }
                })
                .setNegativeButton(activity.getString(AppResources.StringRes.cl_permission_set), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OverlayPermission.requestOverlayPermission(activity);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Same choice as the overlay dialog, but the settings button opens the app's settings page
     * with SETTINGS_REQUEST_CODE, and handleActivityResult answers that by checking the permission
     * again.
     */
    private void showSmallWindowPermissionDialog(final Activity activity) {
        String message = activity.getString(AppResources.StringRes.cl_permission_small);
        new ConfirmDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(AppResources.StringRes.cl_permission_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onPermissionDenied();
                    }
                })
                .setNegativeButton(activity.getString(AppResources.StringRes.cl_permission_set), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到系统权限设置页面
                        LjPermissionUtil.openSettingPage(activity, SETTINGS_REQUEST_CODE);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void onPermissionGranted(Activity activity) {
        if (callback != null) {
            callback.onGranted();
        }
    }

    private void onPermissionDenied() {
        if (callback != null) {
            callback.onDenied();
        }
    }

    /**
     * Expects attachVrView to have stored a view, since getVrView() is used without a null check.
     * Width and height come from dimension resources in pixels and size the web container inside
     * the card.
     */
    public void showSmallWindow(Activity activity) {
        int width = (int) (activity.getResources().getDimension(AppResources.DimenRes2.vr_small_window_width));
        int height = (int) (activity.getResources().getDimension(AppResources.DimenRes2.vr_small_window_height));
        floatWindow = FloatWindowView.create(activity)
                .attachContent(new FloatWebContainer(activity), width, height)
                .show();
        reportState(STATE_FLOATING, getVrView());//先展示页面，再通知
        // Resumes the VrView's pending room only after the window exists and JavaScript has been
        // told FLOATING.
        getVrView().resumePendingRoom();
    }

    /**
     * Meant to be called from the host activity's onActivityResult. A return from the settings
     * page is judged by hasOverlayPermission: a missing permission shows a toast and reports
     * denied, otherwise granted. Any other request code goes to OverlayPermission, which calls
     * back success or failure.
     */
    public void handleActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == SETTINGS_REQUEST_CODE) {
            if (!hasOverlayPermission(activity)) {
                showNoPermissionToast(activity);
                onPermissionDenied();
            } else {
                onPermissionGranted(activity);
            }
            return;
        }

        OverlayPermission.onActivityResult(activity, requestCode, resultCode, data, new OverlayPermission.PermissionCallback() {
            @Override
            public void onSuccess() {
                onPermissionGranted(activity);
            }

            @Override
            public void onFail() {
                showNoPermissionToast(activity);
                onPermissionDenied();
            }
        });
    }


    /**
     * Granted if LjPermissionUtil reports SYSTEM_ALERT_WINDOW; failing that,
     * Settings.canDrawOverlays decides on 6.0 and later, and below 6.0 the answer is false.
     */
    private boolean hasOverlayPermission(Context context) {
        if (!LjPermissionUtil.hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
        }
        return true;
    }

    private void showNoPermissionToast(Context context) {
        String message = "没有授予权限，小窗功能无法使用";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public VrView getVrView() {
        return vrView;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Skipped when no event name is set or the view is null; otherwise the state goes to
     * JavaScript as one string argument, e.g. STATE_CLOSED as "2".
     */
    public void reportState(int state, VrView vrView) {
        if (!TextUtils.isEmpty(statusEventName) && vrView != null) {
            vrView.callJsFunction(statusEventName, String.valueOf(state));
        }
    }

    /**
     * The small-mode flag is set before the view leaves its parent. Removal happens only when the
     * parent is a ViewGroup, so a view with no parent is stored as is, and any view held earlier
     * is replaced without being touched.
     */
    public void attachVrView(com.cydetec.common.vr.VrView vrView, String pageUrl, boolean isInSmallMode) {
        vrView.setInSmallMode(isInSmallMode);
        ViewParent parent = vrView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(vrView);
        }
        this.vrView = vrView;
        this.pageUrl = pageUrl;
    }

    /**
     * Drops the references without removing the window from the WindowManager; dismiss() does
     * that, so it must run first while the window is showing.
     */
    public void release() {
        floatWindow = null;
        vrView = null;
        callback = null;
    }

    /**
     * When no window is held, nothing reaches the WindowManager, so repeated calls only clear the
     * field again.
     */
    public void dismiss() {
        if (floatWindow != null) {
            floatWindow.dismiss();
        }
        floatWindow = null;
    }

    public void setStatusEventName(String statusEventName) {
        this.statusEventName = statusEventName;
    }

    /**
     * True only while a view is held and that view reports small mode, which attachVrView sets.
     */
    public boolean isVrViewActive() {
        return vrView != null && vrView.isInSmallMode();
    }

    //开始权限轮询
    public void startPermissionWatch() {
        // Posts the first check 2 seconds out, and the handler re-posts after each passing check.
        // Each extra call starts another chain, and stopPermissionWatch removes all pending checks
        // at once.
        mHandler.sendEmptyMessageDelayed(1001, 2000);
    }

    //关闭权限轮询
    public void stopPermissionWatch() {
        mHandler.removeMessages(1001);
    }

    public interface FloatWindowCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Runs on the main looper so the checks can touch views. A check with no held view ends the
     * chain without re-posting; a lost permission restores the page, shows a toast and also stops
     * re-posting.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                if (vrView != null) {
                    if (!hasOverlayPermission(vrView.getContext())) {
                        restoreVrPage();
                        Toast.makeText(vrView.getContext(), "由于关闭权限，小窗功能异常，直接恢复原页面", Toast.LENGTH_SHORT).show();
                    } else {
                        mHandler.sendEmptyMessageDelayed(1001, 2000);
                    }
                }
            }
        }
    };
}
