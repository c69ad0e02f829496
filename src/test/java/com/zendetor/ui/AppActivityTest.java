/*
 * Runs AppActivity under Robolectric, where its onCreate throws UnsatisfiedLinkError at the first
 * native call. open catches that error and carries the activity on through start, post-create,
 * resume and visible, so the rest of the host can be tested. The tests then call the methods the
 * engine would call: loading progress, tip dialogs, closing, vibration, sharing and scene lookup
 * by name. Sounds are recorded through the media-player shadow and killed processes through the
 * process shadow. Screenshots are written as JPEG files where the share code looks for them.
 */
package com.zendetor.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetor.TestSupport;
import com.zendetor.tool.JniHelperUtil;
import com.zendetor.ui.loading.LoadingDialog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scene host over the Cocos2d-x stand-in. Its onCreate stops at the first native call
 * (JniHelperUtil.setSceneType: no engine library here); the methods the engine calls are then
 * called directly, as the engine would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Every scene name the lookup test feeds in; that test requires one name per SceneType
     * constant.
     */
    static final String[] SCENES = {"tongwanguan", "simaxiaoshao", "yongshunranfang", "fengzhengpu",
            "piyingxiguan", "baqihuiguan", "huadengpu", "jinyuguan", "nianhuafang", "weilianjiuba", "yangwudici",
            "changchengshushejiudian", "zhenyuanbiaoju", "shuizhenjiudian", "WangJingLoujingpinjiudian",
            "yushewenquanjingpinjiudian", "wuzhenhuijingpinjiudian", "gubeizhiguangjiudian", "shandinghuisuo",
            "shuashizi", "yaochuan", "tengqipu", "zheshan", "shave", "chatang", "maifengche", "yushuipao",
            "StiltSource", "zaji", "shuahaozi", "layangpian", "touhu", "babuyu", "laoxitai", "labingchuang",
            "changcheng", "yuantongta", "kaoyawang", "tangheqingzhencai", "simagang", "shaorouguan",
            "guguanhuoguocheng", "shandingjiaotang", "jianzhi", "maixie", "maibaozi",
            "shisanmeinvziwenquanjiudian", "GBYuelaoci", "GBShuiwuxiu", "MeiShiJieScene",
            "GBChangchengjuchang", "GBMiaohuixiaochijie"};

    private Application app;
    /**
     * Every data source a media player receives, added by the provider set in setUp.
     */
    private final List<Object> sounds = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.waitForStrings();
        app = RuntimeEnvironment.getApplication();
        // Killed pids are held by the shadow across tests, so they are cleared before each test.
        ShadowProcess.clearKilledProcesses();
        // Every media source reports a 100 ms duration with no preparation delay, and is recorded
        // in sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    /** Opens a scene the way the map does; onCreate stops at the engine. */
    private AppActivity open(String sceneType) {
        // A scene name plus layerType 1, as the map sends them.
        Intent intent = new Intent(app, AppActivity.class).putExtra("sceneType", sceneType).putExtra("layerType", 1);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent);
        // The stop must come from setSceneType, not from some other missing native method.
        UnsatisfiedLinkError stop = assertThrows(UnsatisfiedLinkError.class, controller::create);
        assertTrue(stop.getMessage().contains("setSceneType"));
        // The controller carries on from the created state despite the exception, so the later
        // lifecycle steps run normally.
        return controller.start().postCreate(null).resume().visible().get();
    }

    /**
     * Looks only among the decor view's direct children, so it returns null once the label has
     * been removed.
     */
    private static TextView progressView(AppActivity scene) {
        ViewGroup decor = (ViewGroup) scene.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof Cocos2dxActivity.DownloadProgressView) {
                return (TextView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static String toast() {
        // Reads the text of the newest toast's view, taking that view to be a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void theSceneHostShowsItsLoadingDialogUntilTheEngineTakesOver() {
        AppActivity scene = open("jinyuguan");

        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());
        assertTrue(progressView(scene) != null);
        assertSame(scene, AppActivity.getActivityInstance());
        assertFalse(scene.isFinishing());
    }

    @Test
    public void loadingProgressShowsUntilTheEngineRemovesIt() {
        AppActivity scene = open("jinyuguan");
        TextView progress = progressView(scene);

        // 42.4 is shown as the whole percent 42, followed by the cancel label.
        scene.setLoadingProgress(42.4f);
        ShadowLooper.idleMainLooper();
        assertEquals("42%  Cancel", progress.getText().toString());

        // After removeProgress the label leaves the decor and the loading dialog is hidden;
        // progress set later no longer changes the detached label.
        scene.removeProgress();
        ShadowLooper.idleMainLooper();
        assertNull(progressView(scene));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        scene.setLoadingProgress(80f);
        ShadowLooper.idleMainLooper();
        assertEquals("42%  Cancel", progress.getText().toString());
    }

    @Test
    public void theEnginesTipDialogCancelsOrExits() throws Exception {
        AppActivity scene = open("jinyuguan");
        // JniHelperUtil.init(mHandler) comes right after the native setSceneType that stopped onCreate.
        Field handler = AppActivity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        JniHelperUtil.init((Handler) handler.get(scene));
        // showTipDialog is private and static, so it is invoked by reflection with a null
        // receiver.
        Method showTipDialog = JniHelperUtil.class.getDeclaredMethod("showTipDialog", String.class, String.class);
        showTipDialog.setAccessible(true);

        showTipDialog.invoke(null, "提示", "网络不可用");
        ShadowLooper.idleMainLooper();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(tip).getTitle().toString());
        assertEquals("网络不可用", shadowOf(tip).getMessage().toString());
        // The negative button only dismisses the dialog.
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(tip.isShowing());

        showTipDialog.invoke(null, "提示", "退出场景");
        ShadowLooper.idleMainLooper();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button posts work that reaches the native exitApp, which throws when the
        // looper runs it; by then the dialog is already dismissed.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UnsatisfiedLinkError engine = assertThrows(UnsatisfiedLinkError.class, ShadowLooper::idleMainLooper);
        assertTrue(engine.getMessage().contains("exitApp"));
        assertFalse(exit.isShowing());
    }

    @Test
    public void closeSceneAndBackEndTheSceneAndItsProcess() {
        AppActivity scene = open("jinyuguan");
        sounds.clear();
        // closeScene plays one sound, finishes the activity and kills the app's own process.
        scene.closeScene();
        assertEquals(1, sounds.size());
        assertTrue(scene.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowProcess.clearKilledProcesses();
        AppActivity other = open("laoxitai");
        // Back does the same, and onKeyDown returns false for it.
        assertFalse(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(other.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theEngineVibratesThePhone() {
        AppActivity scene = open("jinyuguan");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // A 1000 ms request reaches the vibrator as 150 ms; a pattern with repeat -1 (no repeat)
        // passes through unchanged.
        scene.vibrate(1000);
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        scene.vibrateWithPattern(new long[]{0, 100, 50, 100}, -1);
        assertArrayEquals(new long[]{0, 100, 50, 100}, shadowOf(vibrator).getPattern());
        scene.cancelVibrate();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    /**
     * Writes a blank JPEG of the given size to files/screenShot.jpg, the file shareScene copies.
     */
    private File screenshot(int width, int height) throws IOException {
        File file = new File(app.getFilesDir(), "screenShot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void shareImageCopiesTheScreenshotIntoTheShareFolderForTheTarget() throws IOException {
        screenshot(120, 90);
        // Installs the share target used by codes 2 and 12, via ShareActivityTest.
        ShareActivityTest.installQq(app);
        AppActivity scene = open("jinyuguan");

        // Code 12 copies the screenshot into zendetor_share on external storage and starts the
        // target for a result, with req_type 5 and the copy's path; the matching 120 by 90 size
        // shows the copy holds the screenshot.
        scene.shareScene(12);
        File copy = new File(Environment.getExternalStorageDirectory(), "zendetor_share/screenShot.jpg");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), size);
        assertEquals(120, size.outWidth);
        assertEquals(90, size.outHeight);
        Intent toQq = shadowOf(scene).getNextStartedActivityForResult().intent;
        assertEquals(copy.getPath(), toQq.getStringExtra("imageLocalUrl"));
        assertEquals(5, toQq.getIntExtra("req_type", 0));

        // a later screenshot is shared, not the copy of the earlier one
        screenshot(64, 48);
        scene.shareScene(12);
        // Reuses the bounds-only options; a 64 by 48 result shows the copy was overwritten.
        BitmapFactory.decodeFile(copy.getPath(), size);
        assertEquals(64, size.outWidth);
        assertEquals(48, size.outHeight);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does: a missing one gives no bitmap
    public void aScreenshotThatCannotBeCopiedLeavesNoCopyAndTheNextOneIsShared() throws IOException {
        ShareActivityTest.installQq(app);
        AppActivity scene = open("jinyuguan");
        File copy = new File(Environment.getExternalStorageDirectory(), "zendetor_share/screenShot.jpg");

        // no screenshot written yet: nothing to copy, and no empty copy is left to be shared as one
        scene.shareScene(12);
        // With no source file, no copy is made and the intent carries the original path instead.
        assertFalse(copy.exists());
        assertEquals(new File(app.getFilesDir(), "screenShot.jpg").getPath(),
                shadowOf(scene).getNextStartedActivityForResult().intent.getStringExtra("imageLocalUrl"));

        // Once a screenshot exists, the copy is made and its path is shared.
        screenshot(120, 90);
        scene.shareScene(12);
        assertEquals(copy.getPath(), shadowOf(scene).getNextStartedActivityForResult().intent.getStringExtra("imageLocalUrl"));
        assertEquals(120, BitmapFactory.decodeFile(copy.getPath()).getWidth());
    }

    @Test
    public void shareCodesGoToTheirTargets() throws IOException {
        // A share URL in the same 'setting' preferences, which code 2 sends as targetUrl.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("scene_share_url", "http://share.example/scene/jinyuguan.html").commit();
        screenshot(64, 64);
        ShareActivityTest.installQq(app);
        AppActivity scene = open("jinyuguan");
        ShadowActivity shadow = shadowOf(scene);

        for (int code : new int[]{0, 1, 10, 11}) {
            // Reset per code, so toast() reads the toast from this call.
            ShadowToast.reset();
            scene.shareScene(code);
            // WeChat friend (1, 11) and Moments (0, 10): no WeChat app here.
            assertEquals("请查看是否安装微信！", toast());
            assertNull(shadow.getNextStartedActivity());
        }

        // QQ (2, 12) gets the link or the screenshot; Weibo (3, 13) answers the sharing screen.
        scene.shareScene(2);
        Intent toQq = shadow.getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        assertEquals("http://share.example/scene/jinyuguan.html", toQq.getStringExtra("targetUrl"));
        scene.shareScene(12);
        assertEquals(5, shadow.getNextStartedActivity().getIntExtra("req_type", 0));
        // Codes 3 and 13 start another AppActivity rather than an outside app.
        for (int code : new int[]{3, 13}) {
            scene.shareScene(code);
            assertEquals(AppActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        ShadowToast.reset();
        // An unlisted code starts nothing and shows no toast.
        scene.shareScene(5);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void everySceneNameMapsToItsOwnSceneAndAMissingNameEndsTheScreen() throws Exception {
        // The private lookup is called on an activity that is built but never created, so
        // onCreate's native call isn't reached.
        Method byName = AppActivity.class.getDeclaredMethod("getSceneTypeByStr", String.class);
        byName.setAccessible(true);
        AppActivity host = Robolectric.buildActivity(AppActivity.class).get();

        Set<Integer> scenes = new HashSet<>();
        for (String name : SCENES) {
            scenes.add((Integer) byName.invoke(host, name));
        }
        // 52 names onto 52 scenes: each scene is reached by exactly one name.
        assertEquals(AppActivity.SceneType.values().length, SCENES.length);
        assertEquals(SCENES.length, scenes.size());
        assertTrue(scenes.containsAll(Arrays.asList(0, AppActivity.SceneType.values().length - 1)));
        assertEquals(AppActivity.SceneType.GBDyeHouse.ordinal(), byName.invoke(host, "yongshunranfang"));
        assertEquals(AppActivity.SceneType.GBChildrenPlayHall.ordinal(), byName.invoke(host, "tongwanguan"));
        assertEquals(AppActivity.SceneType.GBStageScene.ordinal(), byName.invoke(host, "laoxitai"));
        // A capitalised name gives 0, and a null name gives -1.
        assertEquals(0, byName.invoke(host, "Tongwanguan"));
        assertEquals(-1, byName.invoke(host, (Object) null));

        // Without a sceneType extra, create returns normally, and the activity is finished and the
        // process killed.
        AppActivity noScene = Robolectric.buildActivity(AppActivity.class, new Intent(app, AppActivity.class)).create().get();
        assertTrue(noScene.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
