/*
 * Shows an AR camera button whose tap leads to one of three outcomes. If the AR permissions are
 * missing, it requests them. If they are granted but the arAndroid entry under the app's files
 * directory is missing, it asks before a download and hands the confirmation to the public
 * listener. Otherwise it spins the camera background one full turn and then opens
 * ArVideoPlaybackActivity. The package name is cached when the view is built and is used for that
 * launch.
 */
package com.zendetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendetor.R;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.PermissionConstants;
import com.zendetor.tool.PermissionUtils;
import com.zendetor.ui.ar.ArVideoPlaybackActivity;

import java.io.File;

// AR按钮
public class ArButton extends RelativeLayout implements View.OnClickListener {

    /**
     * Read once in initView and used later to build the explicit intent for the AR playback
     * screen.
     */
    private String packageName;

    /**
     * The image that turns 0 to 360 degrees before the playback screen opens.
     */
    private ImageView cameraBg;
    private RelativeLayout cameraLayout;

    public ArButton(Context context) {
        this(context, null);
    }

    public ArButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_ar_button, this);
        cameraBg = (ImageView) view.findViewById(R.id.camera_bg);
        cameraLayout = (RelativeLayout) view.findViewById(R.id.camera_layout);

        // Only the inner camera layout takes taps, not the whole ArButton.
        cameraLayout.setOnClickListener(this);

        packageName = context.getPackageName();
    }

    @Override
    public void onClick(View view) {
        // The path is the files directory path plus "/arAndroid". Whether that entry exists
        // decides between the download prompt and playback.
        File filesDir  = this.getContext().getFilesDir();
        File arAndroidFile = new File(filesDir.getPath() + "/arAndroid");

        //动态获取相机使用权限
        if(!PermissionUtils.hasPermissions(getContext(), PermissionConstants.AR_PERMISSIONS)){
            // Below API 23 permissions are granted at install, so this branch does nothing there.
            // The cast requires the host context to be an Activity, and the result reaches that
            // Activity with request code 5. The user must tap again after granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
                ((Activity)getContext()).requestPermissions(PermissionConstants.AR_PERMISSIONS, 5);

            }
        } else if (!arAndroidFile.exists()) {
            // Uses the Material light alert theme on API 21 and above, and Holo light on older
            // releases.
            AlertDialog dialog=new AlertDialog.Builder(getContext(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    android.R.style.Theme_Material_Light_Dialog_Alert : AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(CommonUtils.translate("tips_title"))
                    .setMessage(CommonUtils.translate("download_video_tips"))
                    .setPositiveButton(CommonUtils.translate("download_continue"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // With no listener set, the positive button only dismisses the
                                    // dialog.
                                    if (listener != null) {
                                        listener.onDownloadConfirmed();
                                    }
                                }
                            })
                    .setNegativeButton(CommonUtils.translate("download_cancel"), null)
                    .create();
            // Touches outside no longer close the prompt, so it ends through a button or the back
            // key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(cameraBg, "rotation", 0, 360);
            animator.setDuration(1000);
            animator.start();

            // Adding the listener after start still works, because the end callback arrives on a
            // later frame, after this click handler has returned.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Intent intent = new Intent();
                    // Names the target by package and class name, so the intent is explicit and
                    // resolves inside this app.
                    intent.setClassName(packageName, ArVideoPlaybackActivity.class.getName());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * 下载提示的监听器
     */
    public DownloadListener listener;

    /**
     * Callback for the download prompt. It fires only when the positive button is pressed, never
     * on cancel or dismissal.
     */
    public interface DownloadListener {
        public void onDownloadConfirmed();
    }
}
