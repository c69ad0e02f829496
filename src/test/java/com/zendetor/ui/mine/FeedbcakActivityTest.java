/*
 * Tests FeedbcakActivity against a local server from TestSupport, using LoginActivityTest's click,
 * type, text and toast helpers. Building the activity in setUp requests storage permission with
 * request code 3. The main test picks a category, fills in the description and contact, adds four
 * pictures through a faked picker result, previews one, deletes one, and then checks the map the
 * server stored. Other tests cover the failure toast, a send that completes after the activity is
 * destroyed, and the check order: description first, then category.
 */
package com.zendetor.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.net.HttpClient;
import com.zendetor.tool.CommonUtils;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import localserver.FeedbackCalls;
import localserver.LocalServer;

import static com.zendetor.ui.mine.LoginActivityTest.click;
import static com.zendetor.ui.mine.LoginActivityTest.text;
import static com.zendetor.ui.mine.LoginActivityTest.toast;
import static com.zendetor.ui.mine.LoginActivityTest.type;
import static com.zendetor.ui.mine.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback: category, description, up to 4 pictures, contact, sent to /add_feedback/. */
@RunWith(RobolectricTestRunner.class)
public class FeedbcakActivityTest {

    private LocalServer server;
    private FeedbcakActivity feedback;

    @Before
    public void setUp() throws IOException {
        server = TestSupport.startServer();
        // setup() runs the full start, and the permission request checked in the first test is
        // made during it.
        feedback = Robolectric.buildActivity(FeedbcakActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps a category's select button in the drop-down list. */
    private void choose(int row) {
        ListView list = feedback.findViewById(R.id.list_view);
        list.getChildAt(row).findViewById(R.id.select_btn).performClick();
    }

    @Test
    public void storageDenialLeadsToTheSettings() {
        // The request code asked for is 3, and the denial below is answered with the same code.
        assertEquals(3, shadowOf(feedback).getLastRequestedPermission().requestCode);
        feedback.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(CommonUtils.translate("sdcard_tips"), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the settings screen start after the alert's button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The settings intent's data names the app's own package.
        assertEquals("package:com.zendetor", shadowOf(feedback).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackWithCategoryPicturesAndContactIsSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(feedback, R.id.arrow);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.list_view).getVisibility());
        // Row 1's label shows as the selected category, while the server later receives the
        // shorter group name for it.
        choose(1);
        assertEquals("古北水镇景区", text(feedback, R.id.tips_four));
        type(feedback, R.id.input_text_description, "地图加载慢");
        type(feedback, R.id.et_connect_info, "13700000001");

        RecyclerView grid = feedback.findViewById(R.id.recycler);
        // With no pictures, the cell at position 0 is the add cell, and it opens a picker that
        // allows multiple choice.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fiv).performClick();
        Intent picker = shadowOf(feedback).getNextStartedActivity();
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = null;
        // Four real 20×20 PNG files go into the cache directory; the first builds the ClipData and
        // the rest are added to it.
        for (int i = 0; i < 4; i++) {
            File picture = new File(feedback.getCacheDir(), "shot" + i + ".png");
            ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(picture));
            if (clip == null) clip = new ClipData("pictures", new String[]{"image/png"}, item); else clip.addItem(item);
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Delivers the picker's answer as if the user had chosen the four files.
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, picked);
        // At 4/4 the grid shows four picture cells; after one is deleted, it still shows four
        // cells, three pictures and the add cell, and the counter reads 3/4.
        TestSupport.waitFor(() -> grid.getChildCount() == 4);
        assertEquals("4/4", text(feedback, R.id.tips_two));

        ComponentName viewer = new ComponentName("com.example.viewer", "Viewer");
        shadowOf(feedback.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter images = new IntentFilter(Intent.ACTION_VIEW);
        images.addDataType("image/*");
        images.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(feedback.getPackageManager()).addIntentFilterForActivity(viewer, images);
        shadowOf(feedback).clearNextStartedActivities();
        // Adapter position 2 holds the third picture, shot2.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent preview = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertTrue(preview.getData().getPath().endsWith("shot2.png"));

        // Deletes the picture at position 0, shot0, leaving three to send.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_del).performClick();
        TestSupport.waitFor(() -> grid.getChildCount() == 4);
        assertEquals("3/4", text(feedback, R.id.tips_two));

        click(feedback, R.id.local_submit_btn);
        // A progress dialog shows while sending and closes after the success toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast("反馈成功");
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Map<String, Object> sent = server.community().feedback.get(0);
        assertEquals("地图加载慢", sent.get("description"));
        assertEquals("13700000001", sent.get("contact"));
        assertEquals("古北水镇", sent.get("group_name"));
        assertEquals(3, ((List<?>) sent.get("pictures")).size());
    }

    @Test
    public void aRefusalIsToldAndAnAnswerAfterLeavingIsDropped() {
        // A separate controller, so this activity can be paused, stopped and destroyed while its
        // request runs.
        ActivityController<FeedbcakActivity> controller = Robolectric.buildActivity(FeedbcakActivity.class).setup();
        feedback = controller.get();
        click(feedback, R.id.arrow);
        choose(0);
        type(feedback, R.id.input_text_description, "路牌不清楚");
        // The route is replaced to answer with a failure, which shows the failure toast.
        server.route("/add_feedback/", r -> LocalServer.fail(1, "busy"));
        click(feedback, R.id.local_submit_btn);
        waitForToast("反馈失败");

        // Restores the normal handler, so this second send is stored.
        FeedbackCalls.register(server);
        click(feedback, R.id.local_submit_btn);
        // The activity is destroyed right after the tap, while the request is still running.
        controller.pause().stop().destroy();
        // Waiting for OkHttp's dispatcher to have no running calls, then idling the looper, lets
        // the late answer reach the destroyed activity; the test passes only if that answer is
        // dropped without a crash and the server still stored the feedback.
        TestSupport.waitFor(() -> HttpClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("路牌不清楚", server.community().feedback.get(0).get("description"));
    }

    @Test
    public void feedbackNeedsADescriptionAndACategory() {
        // With nothing filled in, the description check fails first; only after text is typed does
        // the category check show.
        click(feedback, R.id.local_submit_btn);
        assertEquals("反馈意见不能为空", toast());
        type(feedback, R.id.input_text_description, "路牌不清楚");
        click(feedback, R.id.local_submit_btn);
        assertEquals("反馈类别不能为空", toast());
        click(feedback, R.id.arrow);
        // Tapping the same row twice clears the choice and brings back the prompt, so the send is
        // refused again.
        choose(2);
        choose(2);
        assertEquals("请选择类别", text(feedback, R.id.tips_four));
        click(feedback, R.id.local_submit_btn);
        assertEquals("反馈类别不能为空", toast());
        // No refused send reached the server.
        assertTrue(server.community().feedback.isEmpty());
    }
}
