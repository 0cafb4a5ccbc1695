/*
 * Download progress dialog that inflates its own layout and shows progress text in a percent
 * label.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.cydetec.common.vr.base.AppResources;

public class DownLoadingDialog extends BaseDialog {
    private TextView percentText;
    private TextView descText;

    public DownLoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void initViews() {
        // The views exist only after BaseDialog.onCreate has set the content, so both fields stay
        // null until then.
        percentText = (TextView) findViewById(AppResources.IdRes2.cl_down_loading_percent);
        descText = (TextView) findViewById(AppResources.IdRes2.cl_down_loading_des);
    }

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes2.cl_dialog_down_loading;
    }

    @Override
    public void setProgressText(String text) {
        // Calls made before onCreate are ignored rather than failing, and their text is not kept
        // for later.
        if (percentText != null) {
            percentText.setText(text);
        }
    }
}
