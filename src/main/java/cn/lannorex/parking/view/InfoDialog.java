/*
 * The Builder makes the dialog and inflates its layout in its constructor, so each setter writes
 * straight into the views. create only attaches the layout and blocks cancelling. A Builder holds
 * a single dialog, so calling create twice returns the same instance.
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
 * Dialog with a title, a message and one button. The button runs the given listener; the
 * listener closes the dialog itself if it should close.
 */
public class InfoDialog extends Dialog {

    public InfoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private View mLayout;
        /**
         * Created up front with dialog_info_style. Every create call returns this same object.
         */
        private InfoDialog mDialog;
        private TextView mTitle;
        private TextView mMessage;
        private TextView mButton;

        public Builder(Context context) {
            mDialog = new InfoDialog(context, R.style.dialog_info_style);
            // Inflated with no parent, so the root's layout_ attributes are ignored.
            mLayout = LayoutInflater.from(context).inflate(R.layout.dialog_info, null);
            mTitle = mLayout.findViewById(R.id.dialog_info_title);
            mMessage = mLayout.findViewById(R.id.dialog_info_message);
            mButton = mLayout.findViewById(R.id.dialog_info_button);
        }

        public Builder setTitle(String title) {
            mTitle.setText(title);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage.setText(message);
            return this;
        }

        /**
         * If this is never called, the button has no listener, and because create makes the dialog
         * non-cancelable, the user has no way to close it.
         */
        public Builder setButton(String text, View.OnClickListener listener) {
            mButton.setText(text);
            mButton.setOnClickListener(listener);
            return this;
        }

        /**
         * The dialog can only be left through its button.
         */
        public InfoDialog create() {
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(false);
            return mDialog;
        }
    }
}
