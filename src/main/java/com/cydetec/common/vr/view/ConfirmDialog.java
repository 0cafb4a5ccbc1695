/*
 * Builds a confirmation dialog with an optional title, an optional message and up to two buttons.
 * Builder collects texts, listeners and flags. create() inflates the confirm layout in the
 * CLDialog theme, shows or hides each part depending on what was set, wires button clicks to the
 * listeners and passes the cancel listener to the dialog. The dialog then reports a back press
 * through that listener before the normal back handling.
 */
package com.cydetec.common.vr.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydetec.common.vr.base.AppResources;

public class ConfirmDialog extends Dialog {

    /**
     * Set by Builder.create; when non-null it is told about back presses. It may stay null, which
     * skips the call.
     */
    public OnClickListener cancelListener;

    public ConfirmDialog(@NonNull Context context) {
        super(context);
    }

    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ConfirmDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onBackPressed() {
        // The listener gets BUTTON_POSITIVE as the button code even though this is a back press.
        // super.onBackPressed then cancels only if the dialog is cancelable.
        if (null != cancelListener) {
            cancelListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
        super.onBackPressed();
    }

    /**
     * Each setter returns the builder for chaining, and nothing is read until create(), so the
     * order of setter calls does not matter. A later call to the same setter replaces the earlier
     * value.
     */
    public static class Builder {

        private Context context;

        private String message;

        private View contentView;

        private String positiveText;

        private String negativeText;

        private String title;

        /**
         * Defaults: cancelable, title hidden, message shown. A title set without
         * setShowTitle(true) is never displayed.
         */
        private boolean cancelable = true;

        private boolean showTitle = false;

        private boolean showMessage = true;


        private OnClickListener cancelListener;

        private OnClickListener positiveListener;

        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // Resource overloads read the text from the builder's context at once and store it as
            // a String, just like the String overloads.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;

        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setCancelListener(OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setShowTitle(Boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public Builder setShowMessage(Boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        /**
         * A null text hides its part. For example, with only setPositiveButton set, the OK button
         * shows and the cancel button is GONE.
         */
        public ConfirmDialog create() {
            // instantiate the dialog with the custom Theme
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // The theme is fixed; the Builder offers no way to choose another style.
            final ConfirmDialog dialog = new ConfirmDialog(context, AppResources.StyleRes.CLDialog);
            View layout = inflater.inflate(AppResources.LayoutRes2.cl_confirm_dialog, null);
            // The layout is added here and set again as content before the method returns, so the
            // final content is this same layout.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The title text is applied only when showTitle is true. If title is null, the
            // TextView is cleared.
            if (showTitle) {
                layout.findViewById(AppResources.IdRes2.dialog_title).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(AppResources.IdRes2.dialog_title)).setText(title);

            } else {
                layout.findViewById(AppResources.IdRes2.dialog_title).setVisibility(View.GONE);
            }
            if (positiveText != null) {
                ((TextView) layout.findViewById(AppResources.IdRes2.btn_dialog_ok)).setText(positiveText);
                // The click only calls the listener with the dialog and BUTTON_POSITIVE. Nothing
                // here dismisses the dialog, so the listener has to do that.
                if (positiveListener != null) {
                    ((TextView) layout.findViewById(AppResources.IdRes2.btn_dialog_ok))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(AppResources.IdRes2.btn_dialog_ok).setVisibility(View.GONE);
            }
            // The cancel view is cast to Button while the OK view is cast to TextView, so the
            // layout must use a Button for the cancel id.
            if (negativeText != null) {
                ((Button) layout.findViewById(AppResources.IdRes2.btn_dialog_cancel)).setText
                        (negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(AppResources.IdRes2.btn_dialog_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // This also leaves dismissing to the listener. It reports
                                    // BUTTON_NEGATIVE.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(AppResources.IdRes2.btn_dialog_cancel).setVisibility(View.GONE);
            }
            // Both conditions must hold. A message set while setShowMessage(false) stays hidden,
            // and showMessage alone with no message hides the view too.
            if (message != null && showMessage) {
                ((TextView) layout.findViewById(AppResources.IdRes2.dialog_message)).setText(message);
                layout.findViewById(AppResources.IdRes2.dialog_message).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(AppResources.IdRes2.dialog_message).setVisibility(View.GONE);
            }
            // This hands the cancel listener to the dialog's onBackPressed.
            dialog.cancelListener = cancelListener;
            dialog.setContentView(layout);
            // With the default true, a back press first calls cancelListener and then cancels the
            // dialog.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }

}
