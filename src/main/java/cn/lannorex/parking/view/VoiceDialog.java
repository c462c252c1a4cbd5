/*
 * Builds a cancelable voice dialog from the dialog_voice layout, using the AppCompat dialog theme.
 * The Builder constructor creates the dialog and adds the inflated layout to it. create() then
 * sets that same layout as the content view, lets a back press or an outside touch dismiss the
 * dialog, and returns it.
 */
package cn.lannorex.parking.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannorex.parking.R;

public class VoiceDialog extends Dialog {

    public VoiceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {
        private View mLayout;
        private VoiceDialog mDialog;

        public Builder(Context context) {
            this.mDialog = new VoiceDialog(context, R.style.Theme_AppCompat_Dialog);
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with no parent, so its size comes from the layout params
            // passed on the next line.
            mLayout = mInflater.inflate(R.layout.dialog_voice, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        public VoiceDialog create() {
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            return mDialog;
        }
    }
}
