package com.mivalia.upuav.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivalia.upuav.R;

/**
 * A small loading dialog with a spinner and a text.
 */
public class MyDialog {

    public static Dialog createLoadingDialog(Context context, String text) {
        View view = View.inflate(context, R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.tv_loading)).setText(text);
        Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * Closes the dialog; null and already closed dialogs are left alone.
     */
    public static void releaseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
