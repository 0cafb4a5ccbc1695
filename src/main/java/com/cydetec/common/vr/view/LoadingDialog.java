/*
 * Loading dialog that pairs a circular progress view with an animated loading image. Builder
 * inflates the layout in the CLLoadingDialog theme and stores the two views in the dialog's
 * fields. show() starts the animation, and hide() resets the progress to zero and stops the
 * animation. A back press first reports to the optional cancel listener.
 */
package com.cydetec.common.vr.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydetec.common.vr.base.AppResources;

public class LoadingDialog extends Dialog {

    /**
     * Last value passed on to progressView; it starts at 0.
     */
    private float progress;

    private CircleProgressView progressView;

    private VrLoadingView loadingView;

    private OnClickListener cancelListener;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // The update is skipped when the value has not changed or when the views were never set
        // up. progress is stored only after a real update.
        if (progressView != null && this.progress != progress) {
            progressView.setProgress(progress);
            progressView.requestLayout();
            progressView.invalidate();
            this.progress = progress;
        }
    }

    @Override
    public void show() {
        super.show();
        // loadingView is assigned only in Builder.create, so show() and hide() need a dialog built
        // through the Builder.
        loadingView.startLoading();
    }

    @Override
    public void hide() {
        // Resetting to 0 means the next show starts from an empty circle. The call does nothing if
        // progress is already 0.
        setProgress(0);
        loadingView.stopLoading();
        super.hide();
    }

    @Override
    public void onBackPressed() {
        if (null != cancelListener) {
            // As in ConfirmDialog, the back press is reported with BUTTON_POSITIVE as the button
            // code.
            cancelListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
        super.onBackPressed();
    }

    public static class Builder {

        private Context context;

        private View contentView;

        /**
         * Unlike ConfirmDialog, the default is not cancelable, so back only notifies the listener
         * unless setCancelable(true) is called.
         */
        private boolean cancelable = false;

        private OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelListener(OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public LoadingDialog create() {
            // instantiate the dialog with the custom Theme
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            final LoadingDialog dialog = new LoadingDialog(context, AppResources.StyleRes.CLLoadingDialog);
            dialog.cancelListener = cancelListener;
            View layout = inflater.inflate(AppResources.LayoutRes2.cl_loading_with_anim, null);
            // Both views are taken from the inflated layout before it is attached, so the layout
            // must contain these ids with these exact types.
            dialog.progressView = (CircleProgressView) layout.findViewById(AppResources.IdRes2.progress_circle);
            dialog.loadingView = (VrLoadingView) layout.findViewById(AppResources.IdRes2.loading_anim);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The same layout was just added as content; setting it again leaves it as the only
            // content.
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }

}
