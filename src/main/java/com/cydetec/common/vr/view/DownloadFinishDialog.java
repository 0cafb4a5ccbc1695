/*
 * Shows a download-finished message and can close itself after a delay. setProgressText only
 * stores the text, and initViews copies the stored text into descView. dismissDelayed posts one
 * task that hides that text, dismisses the dialog and then runs the callback if one was given.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydetec.common.vr.base.AppResources;

public class DownloadFinishDialog extends BaseDialog {

    /**
     * Created with the looper of the thread that constructs the dialog, so the delayed dismissal
     * runs on that thread.
     */
    private Handler mHandler = new Handler();

    private String description = "";

    private TextView descView;

    @Override
    protected void initViews() {
        descView = findViewById(AppResources.IdRes2.cl_down_loading_des);
        descView.setText(description);
    }

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes2.cl_dialog_down_finish;
    }

    public DownloadFinishDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setProgressText(String info) {
        // Returns early when the text is unchanged, and also when both values are null.
        if (TextUtils.equals(description, info)) {
            return;
        }
        description = info;
    }

    /**
     * The delay is seconds × 1000 ms, so 3 gives 3000 ms. Each call posts its own task.
     */
    public void dismissDelayed(int seconds, final Callback callback) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                descView.setVisibility(View.GONE);
                dismiss();
                if (callback != null) {
                    callback.call();
                }
            }
        }, seconds * 1000);
    }

    public interface Callback {
        void call();
    }

}
