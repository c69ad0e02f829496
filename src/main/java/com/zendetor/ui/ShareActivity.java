/*
 * Shows a share page in a WebView with a back button and a share button that fans four
 * share-target icons in and out. Tapping a target passes a fixed page address and that target to
 * ShareManager. Every click first checks storage permission: without it, the click only requests
 * permission again with code 3. With it, the share icon is written to external storage once per
 * activity instance before the click is acted on. Weibo results come back through onNewIntent to
 * shareCallback, and QQ results through onActivityResult. onDestroy releases ShareManager and
 * tears down the WebView.
 */
package com.zendetor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zendetor.R;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.PermissionConstants;
import com.zendetor.tool.PermissionUtils;
import com.zendetor.tool.ShareManager;
import com.zendetor.tool.SoundManager;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 分享页面
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ImageView backIcon, shareButton, weixinIcon, pengyouquanIcon, weiboIcon, qqIcon;
    /**
     * This is refreshed in onCreate and again on every click, so a permission granted or revoked
     * in system settings takes effect on the next tap.
     */
    private boolean hasStoragePermission;
    /**
     * This is one step of vertical travel, and the n-th icon in the fan moves n steps.
     */
    private float iconOffset;
    private final String tag = "ShareActivity";
    /**
     * shareIconSaved is set at the start of saveShareIcon even if writing then fails, so onClick
     * does not try again.
     */
    private boolean menuExpanded = false, shareIconSaved = false;

    /**
     * onNewIntent hands this callback to the Weibo handler; each outcome only shows a toast.
     */
    private WbShareCallback shareCallback = new WbShareCallback() {
        @Override
        public void onWbShareSuccess() {
            ToastUtil.getInstance().show("分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtil.getInstance().show("取消分享");
        }

        @Override
        public void onWbShareFail() {
            ToastUtil.getInstance().show("分享失败");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("");
        setHideStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        initViews();
        // With permission the icon is saved at once; otherwise onRequestPermissionsResult saves it
        // when code 3 comes back fully granted.
        hasStoragePermission = PermissionUtils.hasPermissions(this, PermissionConstants.STORAGE_PERMISSIONS);
        if (hasStoragePermission) {
            saveShareIcon(R.drawable.share_title_icon);
        } else {
            requestStoragePermission();
        }
        //每个小按钮向上移动的距离，用于动画
        iconOffset = DensityUtil.measureView(qqIcon)[0] * 2.0F / 3.0F;
    }

    private void requestStoragePermission() {
        // Below API 23 nothing is requested, since storage permission is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PermissionConstants.STORAGE_PERMISSIONS, 3);
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.share_webview);
        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(false);
        webView.loadUrl("http://share.example/app_share_1.0/index.html");
        // With this client installed, links followed inside the page load in the same WebView
        // instead of leaving the app.
        webView.setWebViewClient(new ShareWebViewClient());

        backIcon = (ImageView) findViewById(R.id.iv_share_back);
        shareButton = (ImageView) findViewById(R.id.iv_share_btn);
        weixinIcon = (ImageView) findViewById(R.id.iv_share_weixin);
        pengyouquanIcon = (ImageView) findViewById(R.id.iv_share_weixin_pengyouquan);
        weiboIcon = (ImageView) findViewById(R.id.iv_share_weibo);
        qqIcon = (ImageView) findViewById(R.id.iv_share_qq);

        backIcon.setBackgroundResource(R.drawable.share_back_btn_bg);
        shareButton.setBackgroundResource(R.drawable.share_btn);
        weixinIcon.setBackgroundResource(R.drawable.share_weixin_icon);
        pengyouquanIcon.setBackgroundResource(R.drawable.share_weixin_pengyouquan_icon);
        weiboIcon.setBackgroundResource(R.drawable.share_weibo_icon);
        qqIcon.setBackgroundResource(R.drawable.share_qq_icon);

        backIcon.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        weixinIcon.setOnClickListener(this);
        pengyouquanIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Permission is checked before the id is looked at, so without it even the back button
        // does nothing but request permission again.
        hasStoragePermission = PermissionUtils.hasPermissions(this, PermissionConstants.STORAGE_PERMISSIONS);
        if (hasStoragePermission) {
            if (!shareIconSaved) {
                saveShareIcon(R.drawable.share_title_icon);
            }
            switch (v.getId()) {
                case R.id.iv_share_back:
                    finish();
                    break;
                case R.id.iv_share_btn:
                    toggleShareMenu();
                    break;
                case R.id.iv_share_weixin:
                    ShareManager.getInstance(this).shareWebpage("http://share.example/app_share_1.0/index.html", ShareManager.ShareTarget.WEICHAT);
                    break;
                case R.id.iv_share_weixin_pengyouquan:
                    ShareManager.getInstance(this).shareWebpage("http://share.example/app_share_1.0/index.html", ShareManager.ShareTarget.WEICHAT_GROUP);
                    break;
                case R.id.iv_share_weibo:
                    ShareManager.getInstance(this).shareWebpage("http://share.example/app_share_1.0/index.html", ShareManager.ShareTarget.WEIBO);
                    break;
                case R.id.iv_share_qq:
                    ShareManager.getInstance(this).shareWebpage("http://share.example/app_share_1.0/index.html", ShareManager.ShareTarget.QQ);
                    break;
            }
            // The click sound plays after every click handled with permission, including the back
            // button, after finish() has been called.
            SoundManager.getInstance().playSound(this, R.raw.btn_sound);
        } else {
            requestStoragePermission();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ShareManager is released before the WebView teardown and after super.onDestroy().
        ShareManager.getInstance(this).release();
        if (webView != null) {
            // The WebView is detached from its parent before it is destroyed. Any Throwable from
            // destroy() is only printed, so teardown problems cannot crash onDestroy.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.clearHistory();// 清除历史记录
            webView.loadUrl("");
            webView.removeAllViews();
            webView.setWebViewClient(null);
            try {
                webView.destroy();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo delivers its share result as a new intent to this activity, and it is forwarded
        // only when ShareManager currently holds a Weibo handler.
        if (ShareManager.getInstance(this).getWeiboHandler() != null) {
            ShareManager.getInstance(this).getWeiboHandler().doResultIntent(intent, shareCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ's share result goes to the Tencent SDK with ShareManager's QQ listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, ShareManager.getInstance(this).getQqListener());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3 is handled here. If any result is denied, an alert appears whose
        // button opens this app's system details page in settings; if all are granted, the icon is
        // saved.
        switch (requestCode) {
            case 3:
                if (!PermissionUtils.allGranted(grantResults)) {
                    PermissionUtils.showAlert(this, CommonUtils.translate("sdcard_tips"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    });
                } else {
                    saveShareIcon(R.drawable.share_title_icon);
                }
                break;
        }
    }

    /**
     * 保存分享图标
     *
     * @param id 图标资源id
     */
    private String saveShareIcon(int id) {
        // Writes the icon under zendetor_share on external storage, only if no file of that name
        // exists; an existing file is never replaced. The same path is returned whether or not
        // writing succeeded.
        shareIconSaved = true;
        boolean havFile = false;
        // The folder sits directly under the external storage root.
        String folderPath = Environment.getExternalStorageDirectory().getPath() + "/zendetor_share";
        try {
            File fd = new File(folderPath);
            // mkdir creates only the last level of the path. If the folder cannot be created or
            // listed, list() returns null, and the resulting exception in the loop is caught
            // below, so no file is written.
            if (!fd.exists()) {
                fd.mkdir();
            }
            String[] filePath = fd.list();
            // The scan stops at the first entry with the target name.
            for (int i = 0; i < filePath.length; i++) {
                if (filePath[i].equals("share_icon_launcher.png")) {
                    havFile = true;
                    break;
                }
            }
            if (!havFile) {
                FileOutputStream fos = new FileOutputStream(folderPath + "/share_icon_launcher.png");
                InputStream in = getResources().openRawResource(id);
                try {
                    // The raw resource is decoded into a Bitmap and re-encoded as PNG, a lossless
                    // format that ignores the quality value of 100. The finally block closes both
                    // streams even if decoding or compressing throws.
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    bm.recycle();
                } finally {
                    fos.close();
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callers in this class ignore this return value.
        return folderPath + "/share_icon_launcher.png";
    }

    /**
     * Every link is loaded into the same view, and returning true stops the system from handing
     * the URL to another app; onPageFinished does nothing.
     */
    private class ShareWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

    /**
     * 菜单动画
     *
     * @param view   要移动的按钮
     * @param startX 动画结束时的translationY
     * @param startY 动画开始时的translationY
     */
    private void animateTranslation(final View view, final float startX, final float startY) {
        // The animation runs from startY to startX along translationY over 150 ms at a constant
        // rate.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", startY, startX);
        translationY.setDuration(150);
        translationY.setInterpolator(new LinearInterpolator());
        translationY.start();
        // The view is made visible before the animation runs, so an icon moving out can be seen
        // while it moves.
        view.setVisibility(View.VISIBLE);
        translationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is hidden only when the animation ends at a smaller value than it
                // started, which is the collapse case in toggleShareMenu.
                if (startY > startX)
                    view.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 分享菜单处理
     */
    private void toggleShareMenu() {
        // With an offset of 60, expanding moves the four icons from 0 to 60, 120, 180 and 240.
        // Collapsing runs each icon back to 0 and then hides it.
        if (menuExpanded) {
            animateTranslation(pengyouquanIcon, 0, iconOffset);
            animateTranslation(weixinIcon, 0, iconOffset * 2);
            animateTranslation(weiboIcon, 0, iconOffset * 3);
            animateTranslation(qqIcon, 0, iconOffset * 4);
        } else {
            animateTranslation(pengyouquanIcon, iconOffset, 0);
            animateTranslation(weixinIcon, iconOffset * 2, 0);
            animateTranslation(weiboIcon, iconOffset * 3, 0);
            animateTranslation(qqIcon, iconOffset * 4, 0);
        }
        // The flag flips as soon as the animations start. A second tap within the 150 ms then
        // starts the opposite animation from its fixed start value, not from the icon's current
        // position.
        menuExpanded = !menuExpanded;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // System UI settings are applied again each time the activity returns to the foreground.
        applySystemUi();
    }
}
