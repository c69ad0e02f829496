/*
 * Shows a modal loading dialog with a spinning image and only dismisses it while its owner
 * activity is still alive. Both constructors are private, so showLoading is the only way to create
 * one.
 */
package com.zendetor.ui.loading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zendetor.R;

public class LoadingDialog extends ProgressDialog {
    /**
     * Stays null when the context is not an Activity, and then dismiss() never closes the dialog.
     */
    private Activity ownerActivity = null;

    private LoadingDialog(Context context) {
        this(context, R.style.CustomDialog);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof Activity) {
            ownerActivity = (Activity) context;
        }
    }

    public static LoadingDialog showLoading(Context context, boolean useDefaultLayout){
        LoadingDialog loadingDialog = new LoadingDialog(context);
        // The dialog is shown before its custom layout is set, so the inflated view replaces the
        // default progress content.
        loadingDialog.show();
        View view = LayoutInflater.from(context).inflate(useDefaultLayout ? R.layout.dialog_loading: R.layout.cocos_dialog_loading, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.loading_image_view);
        loadingDialog.setContentView(view);
        // Spins from 0 to 360 degrees around the image's centre, at 0.5 of its own width and
        // height.
        final RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(2000L);//time per rotate 2 seconds
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(Animation.INFINITE);//2 seconds * infinite times.
        loadingDialog.getWindow().setWindowAnimations(R.style.dialogAnim);
        imageView.startAnimation(rotateAnim);
        // Touches outside do not close it; the caller must call dismiss().
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }

    @Override
    public void dismiss() {
        // Skips dismissal when there is no owner activity or it has been destroyed.
        if (ownerActivity!=null && !ownerActivity.isDestroyed()) {
            super.dismiss();
        }
    }
}
