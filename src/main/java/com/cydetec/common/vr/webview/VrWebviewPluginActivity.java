/*
 * `PluginFragmentActivity` variant that hosts the same `VrWebviewFragment` under the same tag and
 * layout. It has simpler start helpers and no repeat-open guard, memory check or close receiver.
 * `onCreate` applies a theme, then adds the fragment only when none with the tag exists yet.
 * Activity results and key events are forwarded to the fragment as in `VrWebviewActivity`.
 */
package com.cydetec.common.vr.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.view.gyroscope.GyroscopeImageView;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

public class VrWebviewPluginActivity extends PluginFragmentActivity {
    /**
     * Same key strings as `VrWebviewActivity`, so the fragment reads either intent the same way.
     */
    public static final String KEY_URL = "key_url";
    public static final String COVER_URL = "cover_url";

    public static void startVrWebviewActivity(Context context, @NonNull String url) {
        // Delegates with a null cover URL. `context` is not checked for null.
        startVrWebviewActivity(context, url, null);
    }

    public static void startVrWebviewActivity(Context context, @NonNull String url, String covUrl) {
        Intent intent = new Intent(context, VrWebviewPluginActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(COVER_URL, covUrl);
        context.startActivity(intent);
    }

    /**
     * `sharedView` must be non-null, since its bounds are read directly. Only the view itself is
     * checked for being a gyroscope view, not its children.
     */
    public static void startVrWebviewActivityWithAnimator(Activity from, @NonNull String url, String coverUrl, View sharedView) {
        Intent intent = new Intent(from, VrWebviewPluginActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(COVER_URL, coverUrl);
        Rect rect = new Rect();
        sharedView.getGlobalVisibleRect(rect);
        intent.setSourceBounds(rect);
        if (sharedView instanceof GyroscopeImageView) {
            GyroscopeImageView gyroscopeImageView = (GyroscopeImageView) sharedView;
            intent.putExtra("OFFSET_X", gyroscopeImageView.getOffsetX());
            intent.putExtra("OFFSET_Y", gyroscopeImageView.getOffsetY());
            from.startActivity(intent);
            from.overridePendingTransition(0, 0);
        }else {
            from.startActivity(intent);
            from.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before `super.onCreate` so that it applies when the window is created.
        setTheme(AppResources.StyleRes.CLTheme_WhiteAnimation);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes2.cl_webview_container);
        // After recreation, the restored fragment is kept instead of a second one being added.
        if (getSupportFragmentManager().findFragmentByTag("VrWebviewFragment") == null) {
            getSupportFragmentManager().beginTransaction().
                    add(AppResources.IdRes2.container, Fragment.instantiate(this, VrWebviewFragment.class.getName(), getIntent().getExtras()), "VrWebviewFragment").
                    commitAllowingStateLoss();

        }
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

}
