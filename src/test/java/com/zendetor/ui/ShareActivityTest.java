/*
 * Robolectric tests drive ShareActivity directly. They check that its WebView loads PAGE and that
 * the back view finishes the activity. They check that creating the activity requests the storage
 * permission and that the share icon is written to external storage only after a grant. They check
 * that the share button fans four target views out and folds them back. They also check that each
 * share target either toasts or starts an intent whose answer comes back as a success toast.
 * open() grants storage before building, so most tests start from the granted state; the
 * permission test instead builds without the grant to see the request.
 */
package com.zendetor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.tool.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share page, opened directly (the map menu's share item opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * The URL the WebView is expected to load, which is also the targetUrl extra the QQ intent
     * must carry. It is static and package-visible.
     */
    static final String PAGE = "http://share.example/app_share_1.0/index.html";

    private Application app;
    /**
     * Kept so the weibo test can feed a new intent back into the same activity instance it opened.
     */
    private ActivityController<ShareActivity> controller;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.waitForStrings();
        app = RuntimeEnvironment.getApplication();
    }

    /** The QQ app, as the PackageManager lists it once installed. */
    static void installQq(Application app) {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
    }

    /**
     * setup() runs create, start and resume, so views are laid out and clickable. The storage
     * grant comes first so the activity sees it already during onCreate.
     */
    private ShareActivity open() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(ShareActivity.class).setup();
        return controller.get();
    }

    private static String toast() {
        // Casting the toast view to TextView holds for toasts built with Toast.makeText. If no
        // toast was shown, getLatestToast returns null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void thePageShowsInItsWebViewAndBackClosesIt() {
        ShareActivity share = open();
        // The WebView shadow records the last URL passed to loadUrl, so this proves the page was
        // requested without fetching it.
        assertEquals(PAGE, shadowOf((WebView) share.findViewById(R.id.share_webview)).getLastLoadedUrl());

        share.findViewById(R.id.iv_share_back).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void theStoragePermissionIsAskedForThenTheShareIconIsSaved() {
        // Resolved against Robolectric's external storage directory. The same path is expected
        // later as the imageLocalUrl extra of the QQ intent.
        File icon = new File(Environment.getExternalStorageDirectory(), "zendetor_share/share_icon_launcher.png");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(share).getLastRequestedPermission();
        // The request code 3 seen here is the one passed back in both onRequestPermissionsResult
        // calls below.
        assertEquals(3, asked.requestCode);
        assertEquals(storage[0], asked.requestedPermissions[0]);
        assertFalse(icon.exists());
        // Drops anything started during creation, so the next-started check after the refusal sees
        // only the settings intent.
        shadowOf(share).clearNextStartedActivities();

        // Refused: a tip whose button opens the app's settings page.
        share.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(CommonUtils.translate("sdcard_tips"), shadowOf(tip).getMessage().toString());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted to the main looper before the started activity is
        // inspected.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(share).getNextStartedActivity().getAction());
        // A refusal must leave no icon file behind.
        assertFalse(icon.exists());

        // The shadow grant goes with the GRANTED result, so a permission check made inside the
        // activity agrees with the callback.
        shadowOf(app).grantPermissions(storage);
        share.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // A non-null decode shows a readable image was written, not just an empty or broken file.
        assertTrue(BitmapFactory.decodeFile(icon.getPath()) != null);
    }

    @Test
    public void theShareButtonFansTheFourTargetsOutAndBack() {
        ShareActivity share = open();
        // Order matters: target i must rest at step times (i + 1). The first id moves one step and
        // the last moves four.
        int[] targets = {R.id.iv_share_weixin_pengyouquan, R.id.iv_share_weixin, R.id.iv_share_weibo, R.id.iv_share_qq};
        for (int id : targets) {
            assertEquals(View.INVISIBLE, share.findViewById(id).getVisibility());
        }

        share.findViewById(R.id.iv_share_btn).performClick();
        // Advancing the main looper clock by 200 ms lets the fan-out animators reach their end
        // values.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // For example, if the first target ends at 40 px, the others must sit at 80, 120 and 160
        // px, within 0.01.
        float step = share.findViewById(targets[0]).getTranslationY();
        assertTrue(step > 0);
        for (int i = 0; i < targets.length; i++) {
            assertEquals(View.VISIBLE, share.findViewById(targets[i]).getVisibility());
            assertEquals(step * (i + 1), share.findViewById(targets[i]).getTranslationY(), 0.01f);
        }

        // The second click reverses the fan: every target returns to translation 0 and is hidden
        // again.
        share.findViewById(R.id.iv_share_btn).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        for (int id : targets) {
            assertEquals(0f, share.findViewById(id).getTranslationY(), 0.01f);
            assertEquals(View.INVISIBLE, share.findViewById(id).getVisibility());
        }
    }

    @Test
    public void weChatFriendAndMomentsSayWeChatIsMissing() {
        ShareActivity share = open();
        for (int id : new int[]{R.id.iv_share_weixin, R.id.iv_share_weixin_pengyouquan}) {
            // Cleared per target, so a toast left from the previous click cannot satisfy this
            // one's check.
            ShadowToast.reset();
            share.findViewById(id).performClick();
            assertEquals("请查看是否安装微信！", toast());
        }
    }

    @Test
    public void weiboSharesThePageAndItsAnswerComesBackAsANewIntent() {
        ShareActivity share = open();
        share.findViewById(R.id.iv_share_weibo).performClick();

        // The weibo click is expected to start an intent addressed back to ShareActivity. Feeding
        // that same intent through newIntent must then produce the success toast.
        Intent answer = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), answer.getComponent().getClassName());
        controller.newIntent(answer);
        assertEquals("分享成功", toast());
    }

    @Test
    public void qqSharesThePageAndItsAnswerComesBackAsAnActivityResult() {
        ShareActivity share = open();
        share.findViewById(R.id.iv_share_qq).performClick();
        // Before the QQ package is installed, the click only toasts and starts nothing for a
        // result.
        assertEquals("请检查是否安装最新版QQ！", toast());
        assertNull(shadowOf(share).getNextStartedActivityForResult());

        installQq(app);
        share.findViewById(R.id.iv_share_qq).performClick();
        ShadowActivity.IntentForResult toQq = shadowOf(share).getNextStartedActivityForResult();
        // Once installQq has run, the intent targets that package and carries PAGE and the icon
        // path from external storage.
        assertEquals("com.tencent.mobileqq", toQq.intent.getPackage());
        assertEquals(PAGE, toQq.intent.getStringExtra("targetUrl"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "zendetor_share/share_icon_launcher.png").getPath(),
                toQq.intent.getStringExtra("imageLocalUrl"));

        // receiveResult hands RESULT_OK and an empty data intent to onActivityResult for the
        // matching request, which must toast success.
        shadowOf(share).receiveResult(toQq.intent, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", toast());
    }
}
