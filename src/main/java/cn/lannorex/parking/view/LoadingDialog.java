/*
 * The Builder only records a message and two cancel flags. create inflates a fresh layout and
 * builds a new dialog on every call, so one Builder can produce several separate dialogs. By
 * default, neither the back key nor an outside touch closes the dialog, so the caller must dismiss
 * it.
 */
package cn.lannorex.parking.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lannorex.parking.R;

/**
 * Small dialog with a spinner and a message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context mContext;
        /**
         * If setMessage is never called, this stays null, and the message view shows empty text.
         */
        private String mMessage;
        private boolean mCancelable = false;
        private boolean mCancelOutside = false;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        /**
         * Whether the back key closes the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        /**
         * Whether a touch outside the dialog closes it.
         */
        public Builder setCancelOutside(boolean cancelOutside) {
            this.mCancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
            ((TextView) view.findViewById(R.id.dialog_loading_message)).setText(mMessage);
            LoadingDialog dialog = new LoadingDialog(mContext, R.style.dialog_loading_style);
            dialog.setContentView(view);
            // Order matters: setCanceledOnTouchOutside(true) also makes the dialog cancelable. So
            // setCancelOutside(true) combined with setCancelable(false) still lets the back key
            // close it.
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelOutside);
            return dialog;
        }
    }
}
