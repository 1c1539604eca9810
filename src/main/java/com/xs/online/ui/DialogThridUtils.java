package com.xs.online.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.xs.online.R;

/**
 * The wait dialog shown during network requests: a spinner over a message.
 */
public class DialogThridUtils {

    /**
     * Shows the wait dialog and returns it; the caller dismisses it. isTransBg drops the dark
     * panel behind the spinner; isCancelable lets the back key close it (a touch outside never
     * does).
     */
    public static Dialog showWaitDialog(Context context, String msg, boolean isTransBg, boolean isCancelable) {
        // Inflated with a null parent, so the root layout params in dialog_wait are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null);
        TextView tvMsg = view.findViewById(R.id.dialog_wait_text);
        tvMsg.setText(msg);
        if (isTransBg) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        Dialog dialog = new Dialog(context, R.style.TransparentDialog);
        // Must come before setContentView: requesting a window feature after content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(isCancelable);
        // Fixed to false whatever isCancelable is, so only the back key can close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
