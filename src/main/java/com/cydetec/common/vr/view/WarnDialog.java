/*
 * Builds a confirmation dialog from a title, a message, up to two buttons and a back listener, and
 * also defines a Dialog subclass that reports the back key to a listener. The Builder setters only
 * record values. create() inflates the warn layout, shows or hides each part according to those
 * values, and returns a ConfirmDialog rather than a WarnDialog. A WarnDialog reports a back press
 * to backListener as a positive click, and only then runs the normal back handling.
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

public class WarnDialog extends Dialog {

    /**
     * Callers set this field directly; when it is null, a back press gets only the default Dialog
     * handling.
     */
    public DialogInterface.OnClickListener backListener;

    public WarnDialog(@NonNull Context context) {
        super(context);
    }

    public WarnDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WarnDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onBackPressed() {
        if (backListener != null) {
            // Reported as BUTTON_POSITIVE, so a listener shared with a positive button cannot tell
            // the two apart by the which argument.
            backListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
        // Runs after the listener has been called, so the listener acts before the default
        // handling, which cancels the dialog when it is cancelable.
        super.onBackPressed();
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText, negativeText;
        /**
         * Title and message stay hidden, even when their text is set, unless setShowTitle or
         * setShowMessage is called with true. The dialog is cancelable unless setCancelable(false)
         * is called.
         */
        private boolean cancelable = true, showTitle = false, showMessage = false;
        /**
         * Handed to the created dialog's cancelListener field in create().
         */
        private DialogInterface.OnClickListener backListener;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message resource id of message
         * @return this
         */

        public Builder setMessage(int message) {
            // The id is resolved at once through the builder's context. The last setMessage call
            // wins, whether it passed an id or a string.
            this.message = (String) context
                    .getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title resource id of title
         * @return this
         */

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title title
         * @return this
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Store a custom content view.
         *
         * @param v view
         * @return this
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setBackListener(DialogInterface.OnClickListener backListener) {
            this.backListener = backListener;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText resource id of text
         * @param listener           listener
         * @return this
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText text
         * @param listener           listener
         * @return this
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText resource id of the text
         * @param listener           listener
         * @return this
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText text
         * @param listener           listener
         * @return this
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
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
         * Create a CLDialog according to the Builder parameters
         */

        public ConfirmDialog create() {
            // Each call inflates a new layout and makes a new dialog, so one builder can produce
            // several independent dialogs that share the same listeners.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The CLDialog style is fixed here; the builder has no setter for the theme.
            final ConfirmDialog dialog = new ConfirmDialog(context, AppResources.StyleRes.CLDialog);
            View layout = inflater.inflate(AppResources.LayoutRes2.cl_confirm_dialog_warn, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // GONE rather than INVISIBLE, so the hidden title takes no space in the layout.
            if (showTitle) {
                layout.findViewById(AppResources.IdRes2.warn_dialog_title).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(AppResources.IdRes2.warn_dialog_title)).setText(title);
            } else {
                layout.findViewById(AppResources.IdRes2.warn_dialog_title).setVisibility(View.GONE);
            }

            // A null button text hides the button. A text with a null listener shows a button
            // whose click is not handled here.
            if (positiveText != null) {
                ((TextView) layout.findViewById(AppResources.IdRes2.warn_btn_dialog_ok)).setText(positiveText);
                if (positiveListener != null) {
                    ((TextView) layout.findViewById(AppResources.IdRes2.warn_btn_dialog_ok))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The click only forwards to the listener, passing the created
                                    // dialog and BUTTON_POSITIVE; closing the dialog is left to
                                    // the listener.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(AppResources.IdRes2.warn_btn_dialog_ok).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((Button) layout.findViewById(AppResources.IdRes2.warn_btn_dialog_cancel)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(AppResources.IdRes2.warn_btn_dialog_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same as the positive button but with BUTTON_NEGATIVE; the
                                    // dialog is not dismissed here.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(AppResources.IdRes2.warn_btn_dialog_cancel).setVisibility(View.GONE);
            }

            // Both conditions are needed: a message without setShowMessage(true), or
            // setShowMessage(true) without a message, leaves the message view gone.
            if (message != null && showMessage) {
                // set the message
                ((TextView) layout.findViewById(AppResources.IdRes2.warn_dialog_message)).setText(message);
                layout.findViewById(AppResources.IdRes2.warn_dialog_message).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(AppResources.IdRes2.warn_dialog_message).setVisibility(View.GONE);
            }

            // The back listener is stored in ConfirmDialog's cancelListener field, and
            // ConfirmDialog decides how it is used.
            dialog.cancelListener = backListener;
            dialog.setContentView(layout);
            // Applies the builder flag, which defaults to true, so unless setCancelable(false) was
            // called the back key can cancel the dialog.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
