/*
 * Base activity for the chat screens that applies a theme picked by each subclass before the
 * platform creates the activity. When saving state, it removes both the framework and the
 * support-library fragment entries from the bundle, so saved fragment state is not carried into a
 * recreated activity.
 */
package com.cydetec.common.vr.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.StyleRes;
import android.view.View;

import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

public abstract class ChatUiBaseActivity extends PluginFragmentActivity {

    /**
     * A return value of 0 from getThemeRes means keep the inherited theme; any other value is set
     * as the theme.
     */
    private static final int NO_THEME_RES = 0;
    private static final String FRAGMENTS_TAG = "android:fragments";
    private static final String SUPPORT_FRAGMENTS_TAG = "android:support:fragments";
    protected final String TAG = getClass().getSimpleName();

    /**
     * 子类必须实现返回主题id，或者返回0。若返回非0，则在activity创建前被设置
     */
    protected abstract @StyleRes int getThemeRes();

    public <T extends View> T findView(@IdRes int id) {
        // The cast is unchecked, so a mismatched T fails with ClassCastException where the caller
        // assigns the result, not here.
        return (T) this.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate so the theme is in place before any view is
        // inflated.
        if (getThemeRes() != NO_THEME_RES) {
            setTheme(getThemeRes());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The entries are removed after super has written them, otherwise the super call would put
        // them back.
        outState.remove(FRAGMENTS_TAG);
        outState.remove(SUPPORT_FRAGMENTS_TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
