/*
 * The carousel is fed by two callbacks: ArImagesPresenter delivers URLs through showImages, and
 * imageCycleListener fetches each one with Glide. The ArButton's listener is this activity, so a
 * confirmed download reaches onDownloadConfirmed, which hands a new ArLoadCallback to
 * MapDataPresenter. The carousel cycles only between onResume and onPause. onDestroy frees the
 * default banner bitmap, the carousel and Glide's memory cache, and camera permission is checked
 * once in onCreate with request code 5.
 */
package com.zendetor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendetor.R;
import com.zendetor.presenter.ArImagesPresenter;
import com.zendetor.presenter.MapDataPresenter;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.PermissionConstants;
import com.zendetor.tool.PermissionUtils;
import com.zendetor.tool.SoundManager;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.tool.ui.UiHandler;
import com.zendetor.ui.ar.ArVideoPlaybackActivity;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.EmptyMarkListener;
import com.zendetor.ui.callback.ImagesView;
import com.zendetor.ui.loading.LoadingDialog;
import com.zendetor.view.ArButton;
import com.zendetor.view.widget.ImageCycleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * AR entry screen. It shows a banner carousel loaded by ArImagesPresenter and asks for camera
 * permission. When the user confirms the AR button's download prompt, it prepares the "arAndroid"
 * map data and then opens ArVideoPlaybackActivity.
 */
public class ArActivity extends BaseActivity implements OnClickListener, ImagesView, ArButton.DownloadListener {
    private ImageView backButton;
    private ArButton arButton;
    private ImageCycleView imageCycleView;
    private ArLoadCallback arCallback;
    private ImageView bannerImage;
    private Bitmap defaultBitmap;
    private LoadingDialog downloadDialog;
    private ArImagesPresenter arPresenter;

    /**
     * Set only in onCreate from the current grant state; the permission result callback does not
     * update it.
     */
    private boolean permissionGranted = false;

    @Override
    public void showImages(ArrayList<String> images) {
        imageCycleView.setImageResources(images, imageCycleListener);
        imageCycleView.startImageCycle();
        imageCycleView.setAutoCycle(true);
    }

    @Override
    public void onDownloadConfirmed() {
        // Each confirmation builds a new callback and a new presenter, and the field keeps the
        // newest callback referenced from the activity.
        arCallback = new ArLoadCallback(this);
        new MapDataPresenter(arCallback).prepareMap(this,"arAndroid");
    }

    /**
     * Static with a WeakReference so a pending map download cannot keep a destroyed activity
     * alive. Roles here: onDownloadProgress shows the loading dialog, onPackageReady closes it and
     * opens playback, onDownloadFailed closes it and shows an error toast.
     */
    static class ArLoadCallback extends EmptyMarkListener{
        private WeakReference<ArActivity> activityRef;

        public ArLoadCallback(ArActivity activity){
            activityRef = new WeakReference<ArActivity>(activity);
        }

        @Override
        public void onPackageReady() {
            // Playback opens only while the dialog is showing, so it depends on onDownloadProgress
            // having run first. If the activity is gone or no dialog exists, nothing happens.
            if(activityRef.get() != null) {
                if (activityRef.get().downloadDialog != null && activityRef.get().downloadDialog.isShowing()) {
                    activityRef.get().downloadDialog.dismiss();
                    activityRef.get().downloadDialog = null;
                    Intent intent = new Intent();
                    // Targets the playback activity by class name inside this app's own package.
                    intent.setClassName(activityRef.get().getPackageName(), ArVideoPlaybackActivity.class.getName());
                    activityRef.get().startActivity(intent);
                }
            }
        }

        @Override
        public void onDownloadProgress(float percent) {
            // Posted so the dialog is created on the UI handler's thread. Only the first report
            // creates it, and later reports find it already set.
            UiHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (activityRef.get() != null) {
                        if (activityRef.get().downloadDialog == null)
                            activityRef.get().downloadDialog = LoadingDialog.showLoading(activityRef.get(), true);
                    }
                }
            });
        }

        @Override
        public void onDownloadFailed() {
            if(activityRef.get() != null) {
                if (activityRef.get().downloadDialog != null && activityRef.get().downloadDialog.isShowing()) {
                    activityRef.get().downloadDialog.dismiss();
                    activityRef.get().downloadDialog = null;
                }
            }
            // The toast is posted even when the activity is gone, since it does not go through
            // activityRef.
            UiHandler.getInstance().post(new Runnable() {
                @Override
                public void run(){
                    ToastUtil.getInstance().show("服务器异常，请稍后重试");
                }
            });

        }
    }

    /**
     * onItemClick ignores taps. loadImage prefixes the fixed image host to the relative path the
     * presenter supplied and loads it as a center-cropped bitmap.
     */
    ImageCycleView.ImageCycleViewListener imageCycleListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onItemClick(int state, View view) {}

        @Override
        public void loadImage(String loadUrl, final ImageView imageView) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop();
            Glide.with(ArActivity.this).asBitmap()
                    .apply(requestOptions)
                    .load("http://api.imagehost.example/" + loadUrl).into(new SimpleTarget<Bitmap>() {
                                                                   @Override
                                                                   public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                                       // The bitmap goes straight into the carousel's
                                                                       // ImageView once it is ready.
                                                                       imageView.setImageBitmap(bitmap);
                                                                   }
                                                               }
                    );
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the back button is registered with this listener; the sound plays before the
            // activity finishes.
            case R.id.back:
                SoundManager.getInstance().playSound(this, R.raw.btn_sound);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("");
        setHideStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);
        imageCycleView = (ImageCycleView) findViewById(R.id.ar_imagecycleview);
        backButton = (ImageView) findViewById(R.id.back);
        arButton = (ArButton) findViewById(R.id.ar_btn);
        bannerImage = (ImageView) findViewById(R.id.iv_default_baner_bg);

        // The default banner is decoded as RGB_565, two bytes per pixel, and recycled in
        // onDestroy.
        defaultBitmap = ImageLoader.decodeBitmap(this, R.drawable.default_ar, Bitmap.Config.RGB_565, 1);
        bannerImage.setImageBitmap(defaultBitmap);

        // Routes the button's download confirmation to onDownloadConfirmed.
        arButton.listener = this;
        backButton.setOnClickListener(this);
        arPresenter = new ArImagesPresenter(this);
        // The loaded images come back through showImages.
        arPresenter.loadImages(this);

        permissionGranted = PermissionUtils.hasPermissions(this, PermissionConstants.CAMERA_PERMISSIONS);
        // Runtime permission requests exist only from Android 6.0 (API 23); below that,
        // permissions are granted at install. Request code 5 must match the case in
        // onRequestPermissionsResult.
        if(!permissionGranted
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(PermissionConstants.CAMERA_PERMISSIONS, 5);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy: the default bitmap is recycled, the carousel is released and
        // Glide's memory cache is cleared.
        defaultBitmap.recycle();
        defaultBitmap = null;
        bannerImage.setImageBitmap(null);
        imageCycleView.release();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cycling stops while paused; onResume restarts it, and showImages also starts it.
        imageCycleView.stopImageCycle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 5:
                // On any denial, shows the translated "camera_tips" alert, whose button opens this
                // app's system details settings page so the user can grant the camera there.
                if(!PermissionUtils.allGranted(grantResults)){
                    PermissionUtils.showAlert(this,
                            CommonUtils.translate("camera_tips"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + ArActivity.this.getPackageName()));
                                    ArActivity.this.startActivity(intent);
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the cycling that onPause stopped.
        imageCycleView.startImageCycle();
    }
}
