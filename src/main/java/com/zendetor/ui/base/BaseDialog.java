/*
 * Dialog that keeps its Activity when built from one, and dismisses only when that Activity is
 * known and the dialog is showing.
 */
package com.zendetor.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    public Activity activity;
    public BaseDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void dismiss() {
        if (activity != null && this.isShowing()) {
            super.dismiss();
        }
    }
}
