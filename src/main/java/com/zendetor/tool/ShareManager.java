/*
 * Shares images and web pages to WeChat (chat or timeline), Weibo and QQ through their SDKs,
 * behind one process-wide instance. Callers get the instance with getInstance, passing the current
 * Activity, then call shareImage or shareWebpage. Each of these creates the matching SDK client
 * lazily, then hands off to a private per-platform method that builds and sends the message.
 * Images are first copied into a share folder on external storage by cacheImage; if no copy can be
 * written, the caller's path is used. The Activity is held weakly in a static field that every
 * getInstance call replaces, and release drops it along with the SDK clients, so getInstance must
 * run before the next share.
 */
package com.zendetor.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.zendetor.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class ShareManager {
    /**
     * WEICHAT selects a WeChat chat session; WEICHAT_GROUP, and any other value that reaches the
     * WeChat methods, selects the timeline scene.
     */
    public enum ShareTarget {
        WEICHAT,
        WEICHAT_GROUP,
        WEIBO,
        QQ

    }

    /**
     * Written once under the class lock in getInstance; volatile so that the double-checked read
     * sees a fully built object.
     */
    private volatile static ShareManager instance = null;
    private Context appContext;
    /**
     * Each SDK client stays null until its ensure method runs, and release sets it back to null.
     */
    private WbShareHandler weiboHandler;
    private IWXAPI wxApi;
    private Tencent tencent;
    private IUiListener qqListener;
    private String shareDir;
    /**
     * Static and replaced on every getInstance call, so shares run against the Activity passed
     * most recently; weak so that a finished Activity can still be collected.
     */
    private static WeakReference<Activity> activityRef;

    private ShareManager(Context context) {
        // Only the application context is kept, because the instance outlives any one Activity; a
        // later getInstance call with another context does not change it.
        this.appContext = context.getApplicationContext();
        // One listener, shared by both QQ share paths, reports completion and errors by toast and
        // ignores cancel.
        qqListener = new IUiListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object arg0) {
                ToastUtil.getInstance().show("分享成功");
            }

            @Override
            public void onError(UiError error) {
                ToastUtil.getInstance().show("分享出错 " + error.errorMessage);
            }
        };
        // Cached share copies live in a zendetor_share folder at the root of external storage.
        shareDir = Environment.getExternalStorageDirectory().getPath() + "/zendetor_share";
    }

    public static ShareManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager(context);
                }
            }
        }
        // The cast requires an Activity; any other Context throws ClassCastException here, even
        // when the instance already exists.
        activityRef = new WeakReference<>((Activity) context);
        return instance;
    }

    /**
     * 分享本地图片到QQ
     *
     * @param picUrl      图片的本地路径， 必须参数
     * @param qqListener  分享监听
     */
    private void shareImageToQQ(String picUrl, IUiListener qqListener) {
        // QQ is detected by package name; when it is absent, only a toast is shown and no share is
        // attempted.
        if (isQQInstalled(appContext)) {
            final Bundle qqParams = new Bundle();
            buildImageParams(qqParams, picUrl);
            // The share is skipped without notice once the Activity has been collected.
            if (activityRef.get() != null) {
                tencent.shareToQQ(activityRef.get(), qqParams, qqListener);
            }
        } else {
            ToastUtil.getInstance().show("请检查是否安装最新版QQ！");
        }
    }

    /**
     * 收集图片类型参数
     *
     * @param params
     * @param picUrl
     */
    private void buildImageParams(final Bundle params, String picUrl) {
        // Only these two keys are set, and the image is given as imageLocalUrl, so it is read from
        // a local path.
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", picUrl);
    }

    /**
     * 分享网页到微博
     * @param url 要分享的网页URL
     */
    private void shareWebpageToWeibo(String url) {
        // Pairs a web-page card from buildWebpageObject with fixed text. The handler was bound to
        // an Activity when ensureWeiboHandler first created it, so the null check only tests the
        // current reference.
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.mediaObject = buildWebpageObject(url);
        TextObject textObject = new TextObject();
        textObject.text = "长城脚下的星空小镇";
        message.textObject = textObject;
        if (activityRef.get() != null) {
            weiboHandler.shareMessage(message, false);
        }
    }

    /**
     * 分享网页到QQ
     *
     * @param url      网页地址
     * @param listener 分享事件回调
     */
    private void shareWebpageToQQ(String url, IUiListener listener) {
        if (isQQInstalled(appContext)) {
            final Bundle qqParams = new Bundle();
            qqParams.putInt("req_type", 1);
            qqParams.putString("targetUrl", url);
            qqParams.putString("title", "长城脚下的星空小镇");
            qqParams.putString("summary", "来青溪小镇，解锁小镇更多新玩法");
            // Recomputes the same folder as the constructor. The thumbnail is expected as
            // share_icon_launcher.png in that folder, and only its path goes into the bundle.
            shareDir = Environment.getExternalStorageDirectory().getPath() + "/zendetor_share";
            String sharePicPath = shareDir + "/share_icon_launcher.png";
            qqParams.putString("imageLocalUrl", sharePicPath);
            qqParams.putString("appName", "青溪小镇");
            if (activityRef.get() != null) {
                tencent.shareToQQ(activityRef.get(), qqParams, listener);
            }
        } else {
            ToastUtil.getInstance().show("请检查是否安装最新版QQ！");
        }
    }

    /**
     * 检测qq是否安装
     */
    private boolean isQQInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        // Scans every package visible to this app and stops at the first whose name equals the QQ
        // package; a null list counts as not installed.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void ensureWxApi() {
        if (wxApi == null) {
            // Created once and registered with the same app ID; later calls reuse it until release
            // clears it.
            wxApi = WXAPIFactory.createWXAPI(appContext,
                    "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * 分享本地图片到微博。
     *
     * @param filePath 文件的本地路径。
     */
    private void shareImageToWeibo(String filePath) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        // buildImageObject decodes the file into both a thumbnail and a 500-pixel-wide image; the
        // path itself is not put into the Weibo message.
        message.mediaObject = buildImageObject(filePath);
        TextObject textObject = new TextObject();
        textObject.text = "青溪小镇";
        message.textObject = textObject;
        if (activityRef.get() != null) {
            weiboHandler.shareMessage(message, false);
        }
    }

    /**
     * 分享本地图片到微信、朋友圈， 同时生成缩略图
     *
     * @param filePath 文件的本地路径
     * @param target   目标场景， 微信朋友、朋友圈
     */
    private void shareImageToWeChat(String filePath, ShareTarget target) {
        if (wxApi.isWXAppInstalled()) {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(filePath);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            // The full file is decoded only to make an 80x80 thumbnail, which ignores the aspect
            // ratio. The original bitmap is recycled right after scaling, while the shared image
            // itself goes by path.
            Bitmap bmp = BitmapFactory.decodeFile(filePath);
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, 80, 80, true);
            bmp.recycle();
            msg.thumbData = CommonUtils.bitmapToBytes(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is img followed by the current millisecond count.
            req.transaction = makeTransaction("img");
            req.message = msg;
            // Only WEICHAT goes to a chat session; WEICHAT_GROUP goes to the timeline.
            if (target == ShareTarget.WEICHAT) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            wxApi.sendReq(req);
        } else {
            ToastUtil.getInstance().show("请查看是否安装微信！");
        }
    }

    /**
     * 构建网页类型的Object
     */
    private WebpageObject buildWebpageObject(String url) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each object.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "长城脚下的星空小镇";
        mediaObject.description = "来青溪小镇，解锁小镇更多新玩法";
        // 设置缩略图
        mediaObject.setThumbImage(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.share_title_icon));
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "青溪小镇";
        return mediaObject;
    }

    /**
     * Binds to the Activity referenced at first use and is reused for later shares from other
     * Activities until release.
     */
    private void ensureWeiboHandler() {
        if (weiboHandler == null) {
            // 创建微博分享接口实例
            weiboHandler = new WbShareHandler(activityRef.get());
            // 注册第三方应用到微博客户端
            weiboHandler.registerApp();
            // 设置微博分享过程中进度条的颜色
            weiboHandler.setProgressColor(0xFF33B5E5);
        }
    }

    /**
     * 分享网页到微信
     *
     * @param url    网页的地址
     * @param target 分享目标， 微信朋友、微信朋友圈
     */
    private void shareWebpageToWeChat(String url, ShareTarget target) {
        if (wxApi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "长城脚下的星空小镇";
            msg.description = "来青溪小镇，解锁小镇更多新玩法";

            // A separate small drawable serves as the thumbnail, so no file on disk is read.
            Bitmap thumb = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.share_title_icon_small);
            msg.thumbData = CommonUtils.bitmapToBytes(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp is added both here and inside makeTransaction: if the clock reads 123
            // and then 124, the transaction is 123webUrl124.
            req.transaction = makeTransaction(System.currentTimeMillis() + "webUrl");
            req.message = msg;
            if (target == ShareTarget.WEICHAT) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            wxApi.sendReq(req);
        } else {
            ToastUtil.getInstance().show("请查看是否安装微信！");
        }
    }

    /**
     * Returns the type followed by the current milliseconds, or the milliseconds alone for null;
     * two calls in the same millisecond with the same type give the same value.
     */
    private String makeTransaction(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    private void ensureTencent() {
        if (tencent == null) {
            // Created lazily with the application context; the share itself still takes the
            // Activity from activityRef.
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);
        }
    }

    /**
     * 构建图片类型的Object
     */
    private ImageObject buildImageObject(String filePath) {
        ImageObject imageObject = new ImageObject();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so the ratio is known before the full decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        // Height over width: an image 1000 wide and 2000 tall gives 2.0, so the Weibo image
        // becomes 500x1000, while the thumbnail is forced to 80x80.
        float ratio = (float) (options.outHeight * 1.0) / (options.outWidth);
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 80, 80, true);
        Bitmap weiboBmp = Bitmap.createScaledBitmap(bmp, 500, (int) (500 * ratio), true);
        // The source bitmap is recycled once both scaled copies exist.
        bmp.recycle();

        imageObject.identify = Utility.generateGUID();
        imageObject.setThumbImage(thumb);
        imageObject.setImageObject(weiboBmp);

        return imageObject;
    }

    /**
     * 图片预先缓存到本地
     */
    public String cacheImage(String picUrl) {
        // The cache name is the text after the last '/', or the whole string if there is none. A
        // file of that name in shareDir is reused while it is newer than the source; an older one
        // (the source rewritten since) is written again.
        String filename = picUrl.substring(picUrl.lastIndexOf("/") + 1,
                picUrl.length());
        // Becomes true once a current copy is found or a new one is written successfully.
        boolean flag = false;
        FileOutputStream os = null;
        try {
            File file = new File(shareDir);
            if (!file.exists()) {
                // mkdir creates only the last folder, so the external storage root must already
                // exist.
                file.mkdir();
            }
            String[] names = file.list();
            // lastModified is 0 for a missing file, so when picUrl does not exist, any same-named
            // copy counts as newer and is reused.
            for (int i = 0; i < names.length; i++) {
                String tempName = names[i];
                if (tempName.equals(filename)
                        && new File(shareDir + "/" + filename).lastModified() > new File(picUrl).lastModified()) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                os = new FileOutputStream(shareDir + "/" + filename);
                Bitmap bitmap = BitmapFactory.decodeFile(picUrl, new BitmapFactory.Options());
                // The copy is always re-encoded as JPEG at quality 100, whatever the source format
                // or the name's extension; flag takes the result of compress.
                flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When no copy was written (an unreadable source, storage not writable), its stream is
        // closed, the unfinished file removed and the source path returned.
        if (!flag) {
            try {
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new File(shareDir + "/" + filename).delete();
            return picUrl;
        }
        // For example, /sdcard/pics/a.png ends up as shareDir/a.png.
        picUrl = shareDir + "/" + filename;
        return picUrl;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Clears the static Activity reference and all three SDK clients. getInstance must run
        // again before the next share, and each client is recreated on its next use.
        if (activityRef != null) {
            Activity activity = activityRef.get();
            activityRef = null;
        }
        weiboHandler = null;
        wxApi = null;
        tencent = null;
    }

    /**
     * 分享图片
     *
     * @param picUrl      图片的本地路径， 注意！！！ qq 分享图片时只能分享本地图片
     * @param shareTarget 要分享到的平台 @see ShareTarget.WEIBO
     */
    public void shareImage(String picUrl, ShareTarget shareTarget) {
        // An empty path only shows a toast; nothing is cached or sent.
        if (picUrl.length() > 0) {
            // Shares use the copy in shareDir, or the caller's path when no copy could be written.
            picUrl = cacheImage(picUrl);
            switch (shareTarget) {
                case WEICHAT:
                case WEICHAT_GROUP:
                    // Each case creates its SDK client first, because the private share methods
                    // use that client directly.
                    ensureWxApi();
                    shareImageToWeChat(picUrl, shareTarget);
                    break;
                case WEIBO:
                    ensureWeiboHandler();
                    shareImageToWeibo(picUrl);
                    break;
                case QQ:
                    ensureTencent();
                    shareImageToQQ(picUrl, qqListener);
                    break;
                default:
                    break;
            }
        } else {
            ToastUtil.getInstance().show("没有要分享的图片");
        }
    }

    /**
     * 获取QQ分享监听, 分享页面在onActivityResult里交给Tencent
     */
    public IUiListener getQqListener() {
        return qqListener;
    }

    /**
     * 获取微博handler实例
     */
    public WbShareHandler getWeiboHandler() {
        // Null until the first Weibo share, and null again after release.
        return weiboHandler;
    }

    /**
     * 分享网页内容
     *
     * @param showUrl     要分享的网页Url
     * @param shareTarget 要分享到的平台
     */
    public void shareWebpage(String showUrl, ShareTarget shareTarget) {
        // Unlike shareImage, the URL goes straight to the platform method without any caching.
        if (showUrl.length() > 0) {
            switch (shareTarget) {
                case WEICHAT:
                case WEICHAT_GROUP:
                    ensureWxApi();
                    shareWebpageToWeChat(showUrl, shareTarget);
                    break;
                case WEIBO:
                    ensureWeiboHandler();
                    shareWebpageToWeibo(showUrl);
                    break;
                case QQ:
                    ensureTencent();
                    shareWebpageToQQ(showUrl, qqListener);
                    break;
                default:
                    break;
            }
        } else {
            ToastUtil.getInstance().show("没有要分享的图片");
        }
    }
}
