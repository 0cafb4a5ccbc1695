/*
 * Activity hosting `VrWebviewFragment`, opened through static helpers that put the URL, cover,
 * source type and gyroscope offsets into intent extras. These extras become the fragment's
 * arguments. `onCreate` drops repeat opens within three seconds and refuses while a VR float
 * window is active. Otherwise it adds or recovers the tagged fragment, warns on low memory, and
 * listens for a close broadcast. Activity results and key events are forwarded to the fragment,
 * orientation requests are gated by it, and `onDestroy` broadcasts a close notice.
 */
package com.cydetec.common.vr.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.base.CydetecBaseActivity;
import com.cydetec.common.vr.floatview.FloatWindowManager;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.util.MemoryUtil;
import com.cydetec.common.vr.view.WarnDialog;
import com.cydetec.common.vr.view.gyroscope.GyroscopeImageView;
import com.cydetec.router2.annotation.Route;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

/**
 * vr web 容器
 */
@Route({"lianjialink://vr/common/webview",
        "lianjiaalliance://vr/common/webview",
        "lianjiaatom://vr/common/webview",
        "lianjiadplus://vr/common/webview",
        "beikesteward://vr/common/webview"})
public class VrWebviewActivity extends CydetecBaseActivity {
    // Set when this instance creates the fragment, or taken from the fragment manager after recreation.
    private VrWebviewFragment mVrWebviewFragment;

    public static final String KEY_URL = "key_url";
    public static final String COVER_URL = "cover_url";
    protected static final String SOURCE_TYPE = "enter_type";
    public static final String SHOW_DEFAULT_COVER = "show_default_cover";

    protected static final String KEY_URL_PARAM = "htmlurlstring";
    public static final String LOADING_TYPE = "loadingType";
    // Stored as the string "true", not a boolean.
    public static final String FROM_SMALL = "from_small";
    // Non-null only while registered, so unregistering can tell whether there is anything to
    // remove.
    private FinishReceiver mFinishedReceiver;

    private static final String TAG = "VrWebviewActivity";

    // 支持 VR 的最小内存大小
    private static final float MIN_VR_SUPPORT_MEMORY_SIZE = 2F;

    // Orientation requests go through only while the fragment allows them. They are dropped when
    // mVrWebviewFragment is null, e.g. after onDestroy.
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // 仅在 fragment 允许时改变屏幕方向
        if (mVrWebviewFragment != null && mVrWebviewFragment.isChangingOrientation()) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    public static void startVrWebviewActivity(Context context, @NonNull String url) {
        if (context == null) {
            return;
        }
        // Delegates with a null cover URL.
        startVrWebviewActivity(context, url, null);
    }

    public static void startVrWebviewActivityWithDefaultCover(Context context, @NonNull String url){
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra(KEY_URL, url);
        // A boolean extra, unlike `FROM_SMALL`.
        intent.putExtra(SHOW_DEFAULT_COVER, true);
        context.startActivity(intent);
    }
    
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void startVrWebviewActivityFromSmallWindow(Context context, @NonNull String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra(KEY_URL, url);
        // NEW_TASK lets a non-Activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FROM_SMALL, "true");
        context.startActivity(intent);
    }

    public static void startVrWebviewActivity(Context context, @NonNull String url, String covUrl) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(COVER_URL, covUrl);
        context.startActivity(intent);
    }

    // `type` is stored under `enter_type`, with values such as `SOURCE_COMMON`, `SOURCE_SURVEY`
    // and `SOURCE_3D`. `from` is used without a null check.
    public static void startVrWebviewActivityWithAnimator(Activity from, @NonNull String url, String coverUrl, View sharedView, int type) {
        Intent intent = new Intent(from, VrWebviewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(COVER_URL, coverUrl);
        intent.putExtra(SOURCE_TYPE, type);
        prepareIntent(from, sharedView, intent);
    }

    public static void startVrWebviewActivityWithAnimator(Activity from, @NonNull String url, String coverUrl, View sharedView) {
        Intent intent = new Intent(from, VrWebviewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(COVER_URL, coverUrl);
        prepareIntent(from, sharedView, intent);
    }

    // Values for the `SOURCE_TYPE` extra.
    public static final int SOURCE_COMMON = 0;
    public static final int SOURCE_SURVEY = 1;
    public static final int SOURCE_3D = 2;

    private static void prepareIntent(Activity from, View sharedView, Intent intent) {
        // When `sharedView` is null, the method returns before `startActivity`, so no activity is
        // opened.
        if (sharedView == null) {
            return;
        }
        Rect rect = new Rect();
        // The shared view's on-screen rectangle travels as the intent's source bounds, and its
        // gyroscope offsets as `OFFSET_X`/`OFFSET_Y`. `overridePendingTransition(0, 0)` turns off
        // the default window animation.
        sharedView.getGlobalVisibleRect(rect);
        intent.setSourceBounds(rect);
        if (sharedView instanceof GyroscopeImageView) {
            GyroscopeImageView gyroscopeImageView = (GyroscopeImageView) sharedView;
            intent.putExtra("OFFSET_X", gyroscopeImageView.getOffsetX());
            intent.putExtra("OFFSET_Y", gyroscopeImageView.getOffsetY());
            from.startActivity(intent);
            from.overridePendingTransition(0, 0);
        } else {
            // The shared view is not a gyroscope view itself, so its direct children are checked.
            // Without a match, the intent carries no offsets.
            GyroscopeImageView gyroscopeImageView = findChildGyroscopeImageView(sharedView);
            if (gyroscopeImageView != null) {
                intent.putExtra("OFFSET_X", gyroscopeImageView.getOffsetX());
                intent.putExtra("OFFSET_Y", gyroscopeImageView.getOffsetY());
            }
            from.startActivity(intent);
            from.overridePendingTransition(0, 0);
        }
    }


    private static GyroscopeImageView findChildGyroscopeImageView(View sharedView) {
        if (sharedView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) sharedView;
            // Only direct children are searched, and the first match wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof GyroscopeImageView) {
                    return (GyroscopeImageView) child;
                }
            }
        }
        return null;
    }

    /**
     * 不兼容的设备，展示 alert 窗
     */
    private void showNoSupportWarnning() {
        // Stopping dismisses the dialog and finishes the activity. Continuing only dismisses it.
        // The dialog is not cancelable and its back handler does nothing, so the user has to pick
        // a button.
        new WarnDialog.Builder(this)
                .setTitle(getString(AppResources.StringRes.cl_text_vr_not_support_title))
                .setShowTitle(true)
                .setMessage(getString(AppResources.StringRes.cl_text_vr_not_support_des))
                .setShowMessage(true)
                .setNegativeButton(getString(AppResources.StringRes.cl_text_vr_not_support_btn_stop), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton(getString(AppResources.StringRes.cl_text_vr_not_support_btn_go_on), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setBackListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    // Static, so it is shared by every instance in the process.
    private static long sLastOpenTimestamp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreations with saved state skip the check. Example: a fresh open 1.5 s after the last
        // one finishes at once. Refreshing the timestamp makes repeated taps keep extending the
        // window.
        if (savedInstanceState == null && System.currentTimeMillis() - sLastOpenTimestamp < 3 * 1000) {
            VrLog.d("vractivity 重复打开");
            sLastOpenTimestamp = System.currentTimeMillis();
            finish();
            return;
        }
        sLastOpenTimestamp = System.currentTimeMillis();
        // Only one VR page may run while the VR float window is active.
        if (FloatWindowManager.getInstance().isVrViewActive()) {
            Toast.makeText(this, "VR带看进行中，暂无法访问其他VR页面", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(AppResources.LayoutRes2.cl_webview_container);
        // Tag the fragment, so it can be recovered later, if it is null,
        // we create a new VrWebviewFragment instance
        if (getSupportFragmentManager().findFragmentByTag("VrWebviewFragment") == null) {
            // The intent extras become the fragment's arguments.
            mVrWebviewFragment = (VrWebviewFragment) Fragment.instantiate(this, VrWebviewFragment.class.getName(), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.IdRes2.container, mVrWebviewFragment, "VrWebviewFragment")
                    .commitAllowingStateLoss();

        } else {
            mVrWebviewFragment = (VrWebviewFragment) getSupportFragmentManager().findFragmentByTag("VrWebviewFragment");
        }
        // The warning does not block the page; only the dialog's stop button finishes it.
        if (!judgeSupport()) {
            showNoSupportWarnning();
        }
        registerFinishVrWebviewReceiver();
    }

    /**
     * 判断设备是否支持 VR 播放
     */
    private boolean judgeSupport() {
        // Memory is in GB. Only values above 0 and below 2 count as unsupported. Example: 1.5 is
        // unsupported, while 3 and 0 (unknown) are both supported.
        float memory = MemoryUtil.getTotalMemoryGb(getApplicationContext());
        return !((memory > 0 && memory < MIN_VR_SUPPORT_MEMORY_SIZE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed explicitly to the fragment found by tag.
        Fragment vrWebviewFragment = getSupportFragmentManager().findFragmentByTag("VrWebviewFragment");
        if (vrWebviewFragment != null) {
            vrWebviewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first, and a true return consumes it.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("VrWebviewFragment");
        if (fragment != null && fragment instanceof VrWebviewFragment) {
            if (((VrWebviewFragment) fragment).onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // An inner class, so `onReceive` can call the activity's `finish`.
    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            VrLog.log("FinishReceiver: onReceive: " + intent.getAction());
            if ("com.rs.vr.close_activity".equals(intent.getAction())) {
                VrLog.log("FinishReceiver: VR_CLOSE_ACTION");
                finish();
            }
        }
    }

    private void registerFinishVrWebviewReceiver() {
        // Removing any previous receiver first keeps repeated calls from leaving two receivers
        // registered.
        unRegisterFinishVrWebviewReceiver();
        mFinishedReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rs.vr.close_activity");
        PluginLocalBroadcastManager.registerReceiver(PluginLocalBroadcastManager.getInstance(getApplicationContext()), mFinishedReceiver, filter);
    }

    private void unRegisterFinishVrWebviewReceiver() {
        if (mFinishedReceiver != null) {
            PluginLocalBroadcastManager.unregisterReceiver(PluginLocalBroadcastManager.getInstance(getApplicationContext()), mFinishedReceiver);
            mFinishedReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVrWebviewFragment = null;
        // The receiver is removed before the close notice is sent.
        unRegisterFinishVrWebviewReceiver();
        VrLog.d("onDestroy sendBroadcast VR_ON_CLOSE_ACTION");
        // Sent on every destroy, including instances finished early in `onCreate`.
        PluginLocalBroadcastManager.sendBroadcast(PluginLocalBroadcastManager.getInstance(getApplicationContext()), new Intent("com.rs.vr.on_close_activity"));
    }
}
