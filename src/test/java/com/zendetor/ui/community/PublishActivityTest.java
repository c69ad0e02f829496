/*
 * Tests the post-writing screen under Robolectric against a local server. Each test builds
 * PublishActivity directly through a controller, which is kept so tearDown can destroy it. It
 * creates picture and video files in the app cache and answers the gallery picker, camera,
 * location fix, place list and permission requests the way the system would. Tests that send sign
 * a user in first. They then read back what the server's Community stored, and in one case what
 * the feed returns and the uploaded bytes.
 */
package com.zendetor.ui.community;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.JsonParser;
import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.presenter.CommunityPresenter;
import com.zendetor.presenter.LoginPresenter;
import com.zendetor.tool.CommonUtils;
import com.zendetor.ui.callback.MessageView;
import com.zendetor.ui.callback.TabView;
import com.zendetor.ui.loading.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import localserver.Community;
import localserver.LocalServer;
import localserver.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a post (PublishActivity, LocationActivity), opened as the feed's publish button opens it. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    private LocalServer server;
    private Application app;
    /**
     * The controller of the screen opened last. open() replaces it, and tearDown destroys only
     * that one.
     */
    private ActivityController<PublishActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it found (the previous test's folders) in a static map.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static, so reflection is needed to reach it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Some tests never open a screen, so the controller may be null.
            controller.destroy();
        }
        server.stop();
    }

    private PublishActivity open() {
        // setup() takes the screen to resumed. That also makes it ask for permissions at once,
        // which the last test checks.
        controller = Robolectric.buildActivity(PublishActivity.class, new Intent(app, PublishActivity.class)).setup();
        return controller.get();
    }

    private void signIn() {
        User user = server.users().add();
        user.phone = "13800000008";
        user.password = "abc123";
        // No view is passed. Success is observed through the stored user info instead.
        new LoginPresenter((TabView) null).login("13800000008", "abc123");
        TestSupport.waitFor(() -> CommonUtils.getUserInfo() != null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads the latest toast as a TextView. Callers use it only after an action that shows
        // one.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static boolean sendEnabled(Activity activity) {
        return activity.findViewById(R.id.btn_main_right).isEnabled();
    }

    /** A small picture (.png) or a file standing for a video (.mp4) in the app's cache. */
    private File file(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        if (name.endsWith(".png")) {
            // The picture is a real 4x3 PNG. The video is only a few text bytes under a .mp4 name.
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            Files.write(file.toPath(), ("video " + name).getBytes());
        }
        return file;
    }

    /** Taps 图库 and answers the system picker with these files. */
    private static void pick(PublishActivity screen, File... files) {
        screen.findViewById(R.id.rl_tuku).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The gallery must be started for a result with request code 188, the code receiveResult
        // is matched against below.
        assertEquals(188, picker.requestCode);
        // Several picked files come back as ClipData items, the first from newRawUri and the rest
        // appended, with no single data Uri.
        ClipData clip = ClipData.newRawUri("picked", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder cell(PublishActivity screen, int position) {
        // Returns null for a position that is not laid out.
        return ((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
    }

    /** Taps 发送 and waits for "发布成功"; the post the server stored. */
    private Community.Post send(PublishActivity screen) {
        screen.findViewById(R.id.btn_main_right).performClick();
        // A LoadingDialog must be showing while the upload runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && "发布成功".equals(toast()));
        assertTrue(screen.isFinishing());
        // The last of posts.values() is taken as the post just sent.
        List<Community.Post> posts = new ArrayList<>(server.community().posts.values());
        return posts.get(posts.size() - 1);
    }

    @Test
    public void typingCountsTheTextCutsItAt300AndEnablesSend() {
        PublishActivity screen = open();
        EditText input = screen.findViewById(R.id.input_text);
        assertEquals("0/300", text(screen, R.id.publish_text_num));
        assertFalse(sendEnabled(screen));
        input.setText("古镇的早晨");
        assertEquals("5/300", text(screen, R.id.publish_text_num));
        assertTrue(sendEnabled(screen));
        // 305 characters are typed. The field keeps 300, the counter shows 300/300 and a toast
        // gives the limit.
        char[] longText = new char[305];
        Arrays.fill(longText, '桥');
        input.setText(new String(longText));
        assertEquals(300, input.getText().length());
        assertEquals("300/300", text(screen, R.id.publish_text_num));
        assertEquals("最大长度为300字！", toast());
        // Clearing the text turns send off again, so text alone enables it here.
        input.setText("");
        assertFalse(sendEnabled(screen));
    }

    @Test
    public void galleryGivesUpToNineIntoTheGridAndPreviewsEachByKind() throws Exception {
        ComponentName viewer = new ComponentName("viewer", "viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        filter.addDataType("video/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        PublishActivity screen = open();
        List<File> files = new ArrayList<>(Arrays.asList(file("a.png"), file("b.mp4")));
        for (int i = 0; i < 8; i++) {
            files.add(file("p" + i + ".png"));
        }
        // Ten files are offered: one picture, one video and eight more pictures. The grid keeps 9.
        pick(screen, files.toArray(new File[0]));

        RecyclerView grid = screen.findViewById(R.id.recycler);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(9, grid.getAdapter().getItemCount());
        assertTrue(sendEnabled(screen));
        cell(screen, 0).itemView.performClick();
        assertEquals("image/*", shadowOf(screen).getNextStartedActivity().getType());
        cell(screen, 1).itemView.performClick();
        assertEquals("video/*", shadowOf(screen).getNextStartedActivity().getType());
    }

    @Test
    public void cameraItemsOpenTheCameraForTheirKind() throws IOException {
        PublishActivity screen = open();
        String[] actions = {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE};
        int[] cells = {2, 1};
        for (int item = 0; item < 2; item++) {
            screen.findViewById(R.id.rl_paizhao).performClick();
            // The camera button shows a popup whose first child takes a photo and second records a
            // video.
            LinearLayout items = (LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView();
            items.getChildAt(item).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(actions[item], camera.intent.getAction());
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The cache file named after the output Uri's last segment is written, so the file the
            // camera would have filled exists.
            Files.write(new File(app.getCacheDir(), output.getLastPathSegment()).toPath(), new byte[]{1, 2, 3});
            // The result carries no data intent, as with a capture that was given EXTRA_OUTPUT.
            shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            // Afterwards the grid has 2 items following the photo and 1 following the video.
            assertEquals(cells[item], ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
        }
    }

    @Test
    public void sendPostsTextAndTheKeptPicturesAndTheFeedShowsThem() throws IOException {
        signIn();
        PublishActivity screen = open();
        File kept = file("kept.png");
        pick(screen, file("dropped.png"), kept);
        ((EditText) screen.findViewById(R.id.input_text)).setText("石板路");
        // The first cell, dropped.png, is deleted through its delete button. The count then drops
        // to 2, and the sent post carries one url.
        cell(screen, 0).itemView.findViewById(R.id.ll_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());

        Community.Post post = send(screen);
        assertEquals("石板路", post.content);
        assertEquals(0, post.type);
        assertEquals(1, post.urls.size());
        CommunityPresenter feed = new CommunityPresenter((MessageView) null);
        // The feed is read through the app's own presenter, without a view, for its first page of
        // 10.
        feed.getCommunityList(0, 10, 0);
        TestSupport.waitFor(() -> feed.getCommunities().size() > 0);
        CommubityInfo first = feed.getCommunities().get(0);
        assertEquals("石板路", first.content);
        // Each url is a JSON object. Its origin address is downloaded and must match the bytes of
        // the picture that was kept.
        String origin = new JsonParser().parse(first.urls[0]).getAsJsonObject().get("origin").getAsString();
        try (InputStream in = new URL(origin).openStream()) {
            assertArrayEquals(Files.readAllBytes(kept.toPath()), readAll(in));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop; a buffer of 4096 never
        // yields 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void aPictureIsSentAsType0AndAVideoAsType1WithoutAPlace() throws IOException {
        signIn();
        String[] names = {"one.png", "one.mp4"};
        for (int type = 0; type < 2; type++) {
            PublishActivity screen = open();
            pick(screen, file(names[type]));
            Community.Post post = send(screen);
            // The type follows the file's kind: 0 for one.png, 1 for one.mp4. With no text and no
            // place, content is "", site is null and latitude is 0.
            assertEquals(type, post.type);
            assertEquals("", post.content);
            assertEquals(1, post.urls.size());
            assertNull(post.site);
            assertEquals(0f, post.latitude, 0f);
        }
    }

    @Test
    public void aFixFromTheLocationManagerThenAChosenPlaceAreSent() throws Exception {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PublishActivity screen = open();
        // The start requests made while opening are cleared, so the check below sees only what the
        // location flow starts.
        shadowOf(screen).clearNextStartedActivities();
        ((EditText) screen.findViewById(R.id.input_text)).setText("到此一游");
        GeocodeSearch.OnGeocodeSearchListener places = screen.searchListener;
        int[] searched = {-1};
        // The wrapper records the result code of the reverse geocoding and passes the call on to
        // the screen's own listener.
        screen.searchListener = new GeocodeSearch.OnGeocodeSearchListener() {
            public void onRegeocodeSearched(RegeocodeResult result, int code) {
                searched[0] = code;
                places.onRegeocodeSearched(result, code);
            }

            public void onGeocodeSearched(GeocodeResult result, int code) {
            }
        };
        screen.findViewById(R.id.ll_getlocation).performClick();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(30.1);
        gps.setLongitude(120.2);
        gps.setAccuracy(5);
        // Up to 300 rounds, each posting a fix stamped with the current time, advancing the main
        // looper by 100 ms and sleeping 20 ms. The loop stops as soon as the search answers.
        for (int i = 0; i < 300 && searched[0] == -1; i++) {
            gps.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(gps);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The fix came and the places were asked for; they need AMap's servers, which are not
        // here, so none came and they are handed over below as they would come.
        assertTrue(searched[0] != 1000 && searched[0] != -1);
        // With that code, the screen opens no place list.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // Choosing the first place shows its name. The sent post carries that name and the fix's
        // 30.1, 120.2 to within 0.01.
        assertEquals("古戏台", choosePlace(screen, places, false));
        Community.Post post = send(screen);
        assertEquals("古戏台", post.site);
        assertEquals(30.1, post.latitude, 0.01);
        assertEquals(120.2, post.longitude, 0.01);
        controller.destroy();
        // On a fresh screen, leaving the place list with back keeps the default prompt text.
        assertEquals("定位你的位置", choosePlace(open(), places, true));
    }

    /**
     * Hands the places to the screen as the reverse geocoding would, opens the place list with the
     * Intent as it comes through a Parcel, and taps the first row or goes back: what the screen shows.
     */
    private static String choosePlace(PublishActivity screen, GeocodeSearch.OnGeocodeSearchListener places, boolean back) {
        RegeocodeAddress address = new RegeocodeAddress();
        LatLonPoint point = new LatLonPoint(30.1, 120.2);
        // Two places at the fixed point. The second one must show as row 1 of the list.
        address.setPois(Arrays.asList(new PoiItem("1", point, "古戏台", ""), new PoiItem("2", point, "石拱桥", "")));
        shadowOf(screen).clearNextStartedActivities();
        // 1000 is the code this hands over with the places, unlike the one the real search gave
        // above.
        places.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        Parcel parcel = Parcel.obtain();
        started.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // PoiItem extras come back from the Parcel only when their class loader is set.
        delivered.setExtrasClassLoader(PoiItem.class.getClassLoader());
        LocationActivity list = Robolectric.buildActivity(LocationActivity.class, delivered).setup().get();
        ListView rows = list.findViewById(R.id.lv_location_info);
        assertEquals("石拱桥", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_location_item)).getText().toString());
        if (back) {
            list.onBackPressed();
        } else {
            shadowOf(rows).performItemClick(0);
        }
        // Whatever the list set as its result, after a tap or after back, is delivered to the
        // screen's onActivityResult.
        shadowOf(screen).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return text(screen, R.id.tv_my_location);
    }

    @Test
    public void notSignedInAsksToSignInAndSendsNothing() {
        PublishActivity screen = open();
        ((EditText) screen.findViewById(R.id.input_text)).setText("你好");
        screen.findViewById(R.id.btn_main_right).performClick();
        assertEquals("请先登录", toast());
        assertFalse(screen.isFinishing());
        // The server's posts also hold the games, so "nothing sent" means every stored entry is a
        // Game.
        assertTrue(server.community().posts.values().stream().allMatch(p -> p instanceof Community.Game));
    }

    @Test
    public void refusedPermissionsLeadToTheSettingsDialog() {
        PublishActivity screen = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Opening the screen asks for storage and camera under request code 3. Denying just the
        // camera is enough for the settings dialog.
        assertEquals(3, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(asked.requestedPermissions));
        screen.onRequestPermissionsResult(3, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(CommonUtils.translate("sdcard_tips"), shadowOf(dialog).getMessage().toString());
        // Earlier starts are cleared, so the next started intent is the one from the dialog's
        // positive button: the app's details page for the package.
        shadowOf(screen).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.zendetor", settings.getDataString());

        screen.findViewById(R.id.ll_getlocation).performClick();
        asked = shadowOf(screen).getLastRequestedPermission();
        // Tapping for the location asks under request code 2. Denying it shows the GPS tips
        // dialog.
        assertEquals(2, asked.requestCode);
        screen.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(CommonUtils.translate("gps_tips"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
