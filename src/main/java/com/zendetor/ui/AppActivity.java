/*
 * Hosts one Cocos2d-x scene chosen by the launching intent's "sceneType" string and "layerType"
 * int. onCreate turns the string into a SceneType ordinal and reads the "music_setting"
 * preference. It hands those values, with the language and notification flags, to JniHelperUtil,
 * then installs mHandler for dialog requests. A loading dialog and the inherited download progress
 * view stay up until removeProgress is called, while setLoadingProgress and shareScene post their
 * work to the UI thread. The static weakReference lets getActivityInstance and shareScene reach
 * the live activity; closeScene, the back key and a missing scene name all end in finish, which
 * kills the process.
 */
package com.zendetor.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.tool.ActivityStack;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.JniHelperUtil;
import com.zendetor.tool.Logger;
import com.zendetor.tool.ShareManager;
import com.zendetor.tool.SoundManager;
import com.zendetor.ui.loading.LoadingDialog;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Message code that mHandler turns into a two-button alert; the message's obj must be a
     * Cocos2dxHandler.DialogMessage or the cast fails.
     */
    public static final int SHOW_DIALOG = 0x1;

    /**
     * Scene identifiers are sent to native code by ordinal, counted from 0 in declaration order:
     * GBChildrenPlayHall is 0, GBDyeHouse is 2 and GBShuiwuxiu is 51. Inserting, removing or
     * reordering constants shifts the index passed to JniHelperUtil.setSceneType for every later
     * constant.
     */
    enum SceneType {
        GBChildrenPlayHall,
        GBSiMaXiaoWine,
        GBDyeHouse,
        GBKite,
        GBShadowPlay,
        GBStiltLayer,
        GBAcrobLayer,
        GBLayangpianLayer,
        GBWindmillLayer,
        BaQiHall,
        GBXiangqipuLayer,
        GBLionDanceScene,
        GBLanternScene,
        GBGoldfishScene,
        ShaveScene,
        YuanTongTowerScene,
        TouHuScene,
        YangWuDiCiScene,
        GreatWallScene,
        GBStageScene,
        GBChatang,
        GBShuahaoziScene,
        GBLabingchuangScene,
        GBWineshopWuZhen,
        GBWineshopYuShe,
        GBWineshopZendeTorZhiGuang,
        GBWineshopChangCheng,
        GBWineshopWeiLian,
        GBWineshopShuiZhen,
        GBWineshopShanDingHuiSuo,
        GBTengqipuScene,
        GBZheShanScene,
        GBYuShuiPao,
        GBWineshopWangJingLou,
        GBBiaoju,
        GBNianHua,
        YaoChuanScene,
        YouJuScene,
        Buxie,
        CTKaoyawang,
        CTHuoguocheng,
        CTKaorouguan,
        CTSimagangjiulou,
        CTTanghe,
        GBShanding,
        GBJianzhi,
        GBShisanmei,
        MeiShiJieScene,
        GBYuelaoci,
        GBMiaohuixiaochijie,
        GBChangchengjuchang,
        GBShuiwuxiu
    }

    /**
     * Receives the messages sent to the handler given to JniHelperUtil.init. It is created without
     * an explicit Looper, so it runs on the looper of the thread that constructs the activity.
     * Only SHOW_DIALOG is acted on, and any other code is dropped.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    Cocos2dxHandler.DialogMessage dm = (Cocos2dxHandler.DialogMessage)msg.obj;

                    // Cancel only closes the dialog; OK closes it and then asks JniHelperUtil to
                    // exit the app.
                    new AlertDialog.Builder(AppActivity.this).
                            setTitle(dm.title).
                            setMessage(dm.message).
                            setNegativeButton("cancle", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).
                            setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    JniHelperUtil.exitApp();
                                }
                            }).create().show();
                    break;
            }
        };
    };

    /**
     * Created in onCreate, then dismissed and cleared by removeProgress.
     */
    private LoadingDialog loadingDialog;

    /**
     * Overwritten on each onCreate with the newest instance. It is static so code holding no
     * reference to the activity can still reach it, and weak so it does not keep a finished
     * activity alive.
     */
    private static WeakReference<AppActivity> weakReference;

    /**
     * Returns the most recently created AppActivity, or null once it has been collected; the
     * return type is Object, so callers must cast.
     */
    public static Object getActivityInstance() {
        return weakReference.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // downloadProgressView is inherited from Cocos2dxActivity and is checked only after
        // super.onCreate; its cancel text follows whether the device language is Chinese.
        if(downloadProgressView != null)
            downloadProgressView.setDownloadCancelText(CommonUtils.isChineseLanguage(this));

        // The loading dialog stays on screen from here until removeProgress dismisses it.
        if(loadingDialog == null) this.loadingDialog = LoadingDialog.showLoading(this, false);

        // Paired with removeActivity in finish.
        ActivityStack.getInstance().pushActivity(this);
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        // Set before JniHelperUtil.init, so calls that arrive through getActivityInstance or
        // shareScene after setup find this instance.
        weakReference = new WeakReference<>(AppActivity.this);

        Intent intent = this.getIntent();
        String sceneType = intent.getStringExtra("sceneType");
        // layerType defaults to 0 when the extra is absent and is forwarded unchanged.
        int layerType = intent.getIntExtra("layerType", 0);
        // Gives -1 only when the "sceneType" extra is missing.
        int sceneIndex = getSceneTypeByStr(sceneType);

        SharedPreferences sp = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Only the exact stored string "open" turns music on; any other stored string leaves it
        // off.
        String musicSetting = sp.getString("music_setting", null);

        boolean music = false;
        if(musicSetting.equals("open"))
            music = true;

        // A missing scene name closes the activity, and because finish kills the process, the
        // native setup in the else branch never runs for it.
        if(sceneIndex < 0)
            finish();
        else {
            // Native setup runs in this order: scene settings first, then the dialog handler
            // defined above, then the package name. SoundManager's own music is paused once the
            // scene has been configured.
            JniHelperUtil.setSceneType(sceneIndex,
                    layerType,
                    music,
                    CommonUtils.isChineseLanguage(this),
                    MyApplication.notifyEnabled);
            JniHelperUtil.init(mHandler);
            JniHelperUtil.setPackageName(getPackageName());
            SoundManager.getInstance().pauseMusic();
        }
    }


    private float progress;
    /**
     * Updates are posted to the progress view so they run on the UI thread whatever thread calls
     * in. The inner null check covers removeProgress clearing the view between the post and the
     * run.
     */
    public void setLoadingProgress(final float progress) {
        Logger.debug("vibrate   progress = " + progress);
        if(downloadProgressView != null) {
            downloadProgressView.post(new Runnable() {
                @Override
                public void run() {
                    if (downloadProgressView != null)
                        downloadProgressView.setProgress(progress);
                }
            });
        }
    }

    public void removeProgress() {
        // View removal is posted to the UI thread, and clearing downloadProgressView there makes
        // any later setLoadingProgress call do nothing.
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (downloadProgressView != null) {
                    decorView.removeView(downloadProgressView);
                    downloadProgressView.setVisibility(View.INVISIBLE);
                    downloadProgressView = null;
                }
            }
        });

        // The loading dialog is dismissed directly rather than inside the posted task; clearing
        // the field makes a repeated call skip it.
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // The arguments are red, green, blue, alpha, depth and stencil bit sizes. That gives a
        // 16-bit RGB565 color buffer with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    // Unknown names map to 0; only a missing name gives -1.
    private int getSceneTypeByStr(String sceneName) {
        // Maps in two steps: the first switch turns the name into an intermediate code, then the
        // second switch turns that code into a SceneType ordinal. Matching is case-sensitive,
        // since String switches use equals. Example: "yongshunranfang" gives code 0, then
        // GBDyeHouse, ordinal 2; "zaji" gives 28, then GBAcrobLayer, ordinal 6.
        int res = 0;
        if(sceneName == null)
            return -1;
        // -1 matches no case in the second switch, so res stays 0. That is GBChildrenPlayHall's
        // ordinal, the same result "tongwanguan" produces through code 1.
        int fir = -1;
        switch (sceneName){
            case "tongwanguan":
                fir = 1;
                break;
            case "simaxiaoshao":
                fir = 2;
                break;
            case "yongshunranfang":
                fir = 0;
                break;
            case "fengzhengpu":
                fir = 3;
                break;
            case "piyingxiguan":
                fir = 4;
                break;
            case "baqihuiguan":
                fir = 5;
                break;
            case "huadengpu":
                fir = 6;
                break;
            case "jinyuguan":
                fir = 7;
                break;
            case "nianhuafang":
                fir = 8;
                break;
            case "weilianjiuba":
                fir = 9;
                break;
            case "yangwudici":
                fir = 10;
                break;
            case "changchengshushejiudian":
                fir = 11;
                break;
            case "zhenyuanbiaoju":
                fir = 12;
                break;
            case "shuizhenjiudian":
                fir = 13;
                break;
            case "WangJingLoujingpinjiudian":
                fir = 14;
                break;
            case "yushewenquanjingpinjiudian":
                fir = 15;
                break;
            case "wuzhenhuijingpinjiudian":
                fir = 16;
                break;
            case "gubeizhiguangjiudian":
                fir = 17;
                break;
            case "shandinghuisuo":
                fir = 18;
                break;
            case "shuashizi":
                fir = 19;
                break;
            case "yaochuan":
                fir = 20;
                break;
            case "tengqipu":
                fir = 21;
                break;
            case "zheshan":
                fir = 22;
                break;
            case "shave":
                fir = 23;
                break;
            case "chatang":
                fir = 24;
                break;
            case "maifengche":
                fir = 25;
                break;
            case "yushuipao":
                fir = 26;
                break;
            case "StiltSource":
                fir = 27;
                break;
            case "zaji":
                fir = 28;
                break;
            case "shuahaozi":
                fir = 29;
                break;
            case "layangpian":
                fir = 30;
                break;
            case "touhu":
                fir = 31;
                break;
            case "babuyu":
                fir = 32;
                break;
            case "laoxitai":
                fir = 33;
                break;
            case "labingchuang":
                fir = 34;
                break;
            case "changcheng":
                fir = 35;
                break;
            case "yuantongta":
                fir = 36;
                break;
            case "kaoyawang":
                fir = 37;
                break;
            case "tangheqingzhencai":
                fir = 38;
                break;
            case "simagang":
                fir = 39;
                break;
            case "shaorouguan":
                fir = 40;
                break;
            case "guguanhuoguocheng":
                fir = 41;
                break;
            case "shandingjiaotang":
                fir = 42;
                break;
            case "jianzhi":
                fir = 43;
                break;
            case "maixie":
                fir = 44;
                break;
            case "maibaozi":
                fir = 45;
                break;
            case "shisanmeinvziwenquanjiudian":
                fir = 46;
                break;
            case "GBYuelaoci":
                fir = 47;
                break;
            case "GBShuiwuxiu":
                fir = 48;
                break;
            case "MeiShiJieScene":
                fir = 49;
                break;
            case "GBChangchengjuchang":
                fir = 50;
                break;
            case "GBMiaohuixiaochijie":
                fir = 51;
                break;

        }
        // Codes 0 to 51 each have a case, and each SceneType constant appears exactly once, so
        // every constant can be reached from some name. A new scene needs a name case in the first
        // switch, a code case here and an enum constant.
        switch (fir) {
            case 0:
                res = SceneType.GBDyeHouse.ordinal();
                break;
            case 1:
                res = SceneType.GBChildrenPlayHall.ordinal();
                break;
            case 2:
                res = SceneType.GBSiMaXiaoWine.ordinal();
                break;
            case 3:
                res = SceneType.GBKite.ordinal();
                break;
            case 4:
                res = SceneType.GBShadowPlay.ordinal();
                break;
            case 5:
                res = SceneType.BaQiHall.ordinal();
                break;
            case 6:
                res = SceneType.GBLanternScene.ordinal();
                break;
            case 7:
                res = SceneType.GBGoldfishScene.ordinal();
                break;
            case 8:
                res = SceneType.GBNianHua.ordinal();
                break;
            case 9:
                res = SceneType.GBWineshopWeiLian.ordinal();
                break;
            case 10:
                res = SceneType.YangWuDiCiScene.ordinal();
                break;
            case 11:
                res = SceneType.GBWineshopChangCheng.ordinal();
                break;
            case 12:
                res = SceneType.GBBiaoju.ordinal();
                break;
            case 13:
                res = SceneType.GBWineshopShuiZhen.ordinal();
                break;
            case 14:
                res = SceneType.GBWineshopWangJingLou.ordinal();
                break;
            case 15:
                res = SceneType.GBWineshopYuShe.ordinal();
                break;
            case 16:
                res = SceneType.GBWineshopWuZhen.ordinal();
                break;
            case 17:
                res = SceneType.GBWineshopZendeTorZhiGuang.ordinal();
                break;
            case 18:
                res = SceneType.GBWineshopShanDingHuiSuo.ordinal();
                break;
            case 19:
                res = SceneType.GBLionDanceScene.ordinal();
                break;
            case 20:
                res = SceneType.YaoChuanScene.ordinal();
                break;
            case 21:
                res = SceneType.GBTengqipuScene.ordinal();
                break;
            case 22:
                res = SceneType.GBZheShanScene.ordinal();
                break;
            case 23:
                res = SceneType.ShaveScene.ordinal();
                break;
            case 24:
                res = SceneType.GBChatang.ordinal();
                break;
            case 25:
                res = SceneType.GBWindmillLayer.ordinal();
                break;
            case 26:
                res = SceneType.GBYuShuiPao.ordinal();
                break;
            case 27:
                res = SceneType.GBStiltLayer.ordinal();
                break;
            case 28:
                res = SceneType.GBAcrobLayer.ordinal();
                break;
            case 29:
                res = SceneType.GBShuahaoziScene.ordinal();
                break;
            case 30:
                res = SceneType.GBLayangpianLayer.ordinal();
                break;
            case 31:
                res = SceneType.TouHuScene.ordinal();
                break;
            case 32:
                res = SceneType.GBXiangqipuLayer.ordinal();
                break;
            case 33:
                res = SceneType.GBStageScene.ordinal();
                break;
            case 34:
                res = SceneType.GBLabingchuangScene.ordinal();
                break;
            case 35:
                res = SceneType.GreatWallScene.ordinal();
                break;
            case 36:
                res = SceneType.YuanTongTowerScene.ordinal();
                break;
            case 37:
                res = SceneType.CTKaoyawang.ordinal();
                break;
            case 38:
                res = SceneType.CTTanghe.ordinal();
                break;
            case 39:
                res = SceneType.CTSimagangjiulou.ordinal();
                break;
            case 40:
                res = SceneType.CTKaorouguan.ordinal();
                break;
            case 41:
                res = SceneType.CTHuoguocheng.ordinal();
                break;
            case 42:
                res = SceneType.GBShanding.ordinal();
                break;
            case 43:
                res = SceneType.GBJianzhi.ordinal();
                break;
            case 44:
                res = SceneType.Buxie.ordinal();
                break;
            case 45:
                res = SceneType.YouJuScene.ordinal();
                break;
            case 46:
                res = SceneType.GBShisanmei.ordinal();
                break;
            case 47:
                res = SceneType.GBYuelaoci.ordinal();
                break;
            case 48:
                res = SceneType.GBShuiwuxiu.ordinal();
                break;
            case 49:
                res = SceneType.MeiShiJieScene.ordinal();
                break;
            case 50:
                res = SceneType.GBChangchengjuchang.ordinal();
                break;
            case 51:
                res = SceneType.GBMiaohuixiaochijie.ordinal();
                break;

        }

        return res;

    }

    /**
     * Plays the button sound, then finishes, which also ends the process.
     */
    public void closeScene() {
        SoundManager.getInstance().playSound(this, R.raw.btn_sound);
        this.finish();
    }

    // 0-3 share the scene link, 10-13 share the saved screenshot.
    public void shareScene(final int shareType) {
        // The task runs on the UI thread of the instance held by weakReference. In both ranges the
        // last digit picks the target: 0 WEICHAT_GROUP, 1 WEICHAT, 2 QQ, 3 WEIBO. Any other value
        // does nothing.
        weakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
                // This link is the one shared by cases 0 to 3; it is empty if the preference was
                // never written.
                String url = sp.getString("scene_share_url", "");
                switch (shareType){
                    case 0:
                        ShareManager.getInstance(AppActivity.this).shareWebpage(url, ShareManager.ShareTarget.WEICHAT_GROUP);
                        break;
                    case 1:
                        ShareManager.getInstance(AppActivity.this).shareWebpage(url, ShareManager.ShareTarget.WEICHAT);
                        break;
                    case 2:
                        ShareManager.getInstance(AppActivity.this).shareWebpage(url, ShareManager.ShareTarget.QQ);
                        break;
                    case 3:
                        ShareManager.getInstance(AppActivity.this).shareWebpage(url, ShareManager.ShareTarget.WEIBO);
                        break;
                    case 10:
                        // Cases 10 to 13 replace the link with the screenshot path in app-private
                        // files. Example: shareType 12 sends <filesDir>/screenShot.jpg to QQ. This
                        // method does not create the file itself.
                        url = getFilesDir().getAbsolutePath() + "/screenShot.jpg";
                        ShareManager.getInstance(AppActivity.this).shareImage(url, ShareManager.ShareTarget.WEICHAT_GROUP);
                        break;
                    case 11:
                        url = getFilesDir().getAbsolutePath() + "/screenShot.jpg";
                        ShareManager.getInstance(AppActivity.this).shareImage(url, ShareManager.ShareTarget.WEICHAT);
                        break;
                    case 12:
                        url = getFilesDir().getAbsolutePath() + "/screenShot.jpg";
                        ShareManager.getInstance(AppActivity.this).shareImage(url, ShareManager.ShareTarget.QQ);
                        break;
                    case 13:
                        url = getFilesDir().getAbsolutePath() + "/screenShot.jpg";
                        ShareManager.getInstance(AppActivity.this).shareImage(url, ShareManager.ShareTarget.WEIBO);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, which ends the process, and returns false without passing
        // the key on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Vibrates for a fixed 150 ms through the application context's vibrator service.
     */
    public void vibrate(long secs) {
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(150);
    }
    /**
     * pattern alternates wait and vibrate durations in milliseconds, starting with a wait, and
     * repeat is the index to loop from, or -1 to play once. Example: {0, 100, 50, 100} with -1
     * buzzes twice for 100 ms each.
     */
    public void vibrateWithPattern(long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }
    /**
     * Stops any vibration started by either method above.
     */
    public void cancelVibrate() {
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the right-slide exit animation replaces the default
        // one.
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
        ActivityStack.getInstance().removeActivity(this);
        // Killing the process ends this activity, every other activity in the process and all
        // native state, so the next launch starts in a new process.
        Process.killProcess(Process.myPid());
    }
}
