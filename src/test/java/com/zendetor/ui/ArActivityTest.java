/*
 * Drives ArActivity under Robolectric against an in-process LocalServer, checking the banner and
 * its timed turns, the back button, the camera permission and its refusal dialog, and the AR
 * button's two paths to ArVideoPlaybackActivity. setUp resets shared test state, points the app at
 * a freshly started server and fakes a connected Wi-Fi network. Each test then calls open, which
 * builds the activity and stores the controller that tearDown needs. Background work is awaited
 * with TestSupport.waitFor, and timed work is stepped by moving the paused main looper's clock.
 */
package com.zendetor.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.tool.CommonUtils;
import com.zendetor.ui.ar.ArVideoPlaybackActivity;
import com.zendetor.ui.loading.LoadingDialog;
import com.zendetor.view.widget.ImageCycleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AR entry screen: its banner from the local server, back, the camera permission, and the AR button. */
@RunWith(RobolectricTestRunner.class)
public class ArActivityTest {

    /**
     * Started on port 0 so the system picks a free port; its address goes to TestSupport before
     * any activity is built. aFailedDownloadEndsWithTheErrorToast stops it and starts a new one,
     * so tearDown always has a server to stop.
     */
    private LocalServer server;
    private Application app;
    /**
     * Set only by open; tearDown dereferences it, so a test that never calls open would fail in
     * tearDown.
     */
    private ActivityController<ArActivity> controller;

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        server = LocalServer.start(0);
        TestSupport.useServer(server.address());
        TestSupport.waitForStrings();
        app = RuntimeEnvironment.getApplication();
        // Registers an active, connected Wi-Fi network with the shadow ConnectivityManager, so any
        // network check in the activity sees a connection and its requests reach the local server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Runs the remaining lifecycle steps only when the activity is not already destroyed,
        // because driving a destroyed activity through pause and stop again would fail.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * With camera true, CAMERA is granted before setup() runs create, start and resume, so the
     * activity finds it granted; with false the activity has to request it, which
     * refusedCameraOffersTheSettingsPage relies on.
     */
    private ArActivity open(boolean camera) {
        if (camera) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        controller = Robolectric.buildActivity(ArActivity.class).setup();
        return controller.get();
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then, so the 3 s banner
     * turns and the spin animation are stepped without real waiting.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ViewPager bannerPager(ArActivity activity) {
        // ImageCycleView holds its ViewPager as child 0; pages and the current item are read from
        // there.
        return (ViewPager) ((ImageCycleView) activity.findViewById(R.id.ar_imagecycleview)).getChildAt(0);
    }

    private static Intent started(ArActivity activity) {
        // peek leaves the intent in Robolectric's queue, so waitFor loops and the asserts after
        // them can read the same intent repeatedly.
        return shadowOf(activity).peekNextStartedActivity();
    }

    @Test
    public void bannerShowsTheDefaultThenTheServersImagesCyclingWhileTheScreenShows() {
        ArActivity activity = open(true);
        // The bundled default banner image is in place as soon as setup() returns, before any
        // server answer.
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_default_baner_bg)).getDrawable()).getBitmap());

        ViewPager pager = bannerPager(activity);
        // Glide loads the page images off the main thread, so this waits until the adapter is set
        // and the first page's ImageView actually holds a drawable.
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // The local server's banner list has three entries, one page each.
        assertEquals(3, pager.getAdapter().getCount());
        // the first page's image, fetched by Glide from the local server (160 x 90 placeholder)
        Bitmap first = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(160, first.getWidth());
        assertEquals(90, first.getHeight());

        // one turn every 3 s; held while the screen is paused, restarted with it
        int shown = pager.getCurrentItem();
        idleFor(3000);
        // Worked example: if shown is 2, one 3 s step gives (2 + 1) % 3 = 0, the paused 9 s (three
        // periods) leave it at 0, and 3 s after resume give (2 + 2) % 3 = 1.
        assertEquals((shown + 1) % 3, pager.getCurrentItem());
        controller.pause();
        idleFor(9000);
        assertEquals((shown + 1) % 3, pager.getCurrentItem());
        controller.resume();
        idleFor(3000);
        assertEquals((shown + 2) % 3, pager.getCurrentItem());
    }

    @Test
    public void backClosesTheScreen() {
        ArActivity activity = open(true);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedCameraOffersTheSettingsPage() {
        ArActivity activity = open(false);
        // Robolectric records Activity.requestPermissions as a started intent with this action, so
        // its presence proves the activity asked instead of assuming the permission.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The denial is delivered by calling the callback directly with the same request code 5
        // the activity used.
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(CommonUtils.translate("camera_tips"), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click handler posts work to the main thread; idling runs it so the settings
        // intent is queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = started(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app's own package through a package: URI.
        assertEquals("package:com.zendetor", settings.getDataString());
    }

    @Test
    public void withoutThePackageTheButtonDownloadsItThenOpensPlayback() {
        ArActivity activity = open(true);
        // The folder the downloaded package is unpacked into.
        File folder = new File(app.getFilesDir(), "arAndroid");
        activity.findViewById(R.id.camera_layout).performClick();

        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(CommonUtils.translate("download_video_tips"), shadowOf(tips).getMessage().toString());
        // The count taken before the click is the index the next shown dialog will occupy in
        // getShownDialogs.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download and unzip run in the background; the playback intent only appears once they
        // have finished.
        TestSupport.waitFor(() -> started(activity) != null);

        assertEquals(ArVideoPlaybackActivity.class.getName(), started(activity).getComponent().getClassName());
        // the loading dialog showed while the package came, and closed before playback opened
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Exactly one dialog was added by the download, it is a LoadingDialog, and it has been
        // dismissed.
        assertEquals(dialogs + 1, shown.size());
        assertTrue(shown.get(dialogs) instanceof LoadingDialog);
        assertFalse(shown.get(dialogs).isShowing());
        String[] videos = folder.list();
        // File.list returns names in no set order; sorting them alphabetically makes video0.mp4
        // the first of the ten.
        Arrays.sort(videos);
        assertEquals(10, videos.length);
        assertEquals("video0.mp4", videos[0]);
        // The zip is removed once it has been unpacked.
        assertFalse(new File(app.getFilesDir(), "arAndroid.zip").exists());
    }

    @Test
    public void withThePackageTheButtonSpinsThenOpensPlayback() {
        ArActivity activity = open(true);
        // mkdirs returns true only if it created the folder, so this also proves it was absent;
        // its presence makes the button skip the download.
        assertTrue(new File(app.getFilesDir(), "arAndroid").mkdirs());
        activity.findViewById(R.id.camera_layout).performClick();

        // Playback is not started on the click itself but after the spin.
        assertNull(started(activity));
        idleFor(1000);
        // After 1000 ms the camera_bg rotation has reached 360 degrees and the playback intent is
        // queued.
        assertEquals(360f, activity.findViewById(R.id.camera_bg).getRotation(), 0f);
        assertEquals(ArVideoPlaybackActivity.class.getName(), started(activity).getComponent().getClassName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof LoadingDialog);  // no download prompt; only the banner request's
        }
    }

    @Test
    public void aFailedDownloadEndsWithTheErrorToast() throws Exception {
        ArActivity activity = open(true);
        // Waits for the banner data so its request has been answered before the server goes away;
        // only the download then meets the dead address.
        TestSupport.waitFor(() -> bannerPager(activity).getAdapter() != null);
        // nothing answers at the server's address: the first try and its one retry both fail
        server.stop();
        activity.findViewById(R.id.camera_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("服务器异常，请稍后重试", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The real sleep and idle give any late second toast time to arrive, so a count of 1 shows
        // the first try and its retry together raise a single toast.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(started(activity));
        // A failed download leaves no arAndroid folder behind, so the next click would try the
        // download again.
        assertFalse(new File(app.getFilesDir(), "arAndroid").exists());
        // A new server is started so that tearDown's stop has a live server.
        server = LocalServer.start(0);
    }
}
