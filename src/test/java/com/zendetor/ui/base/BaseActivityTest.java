/*
 * Tests BaseActivity against a LocalServer that is started on a free port for each test,
 * registered through TestSupport.useServer, and stopped in tearDown. One test sends a form request
 * through HttpClient with an HttpCallback bound to the activity. It checks that a loading dialog
 * shows at once and is gone when the callback answers with errcode 0. The other test checks that
 * the title bar's back view finishes the screen with the right-out exit animation. The white
 * status bar color is checked along the way.
 */
package com.zendetor.ui.base;

import android.app.Dialog;
import android.graphics.Color;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;
import com.zendetor.tool.TitleBarBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import localserver.LocalServer;
import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        // Port 0 lets the system pick any free port; the address actually bound is handed to
        // TestSupport.useServer.
        server = LocalServer.start(0);
        TestSupport.useServer(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRequestShowsTheLoadingDialogUntilItsAnswer() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals(Color.parseColor("#ffffff"), activity.getWindow().getStatusBarColor());
        // A one-element array lets the anonymous callback store its answer where the waitFor
        // lambda can read it, since captured locals must be effectively final.
        final String[] answer = new String[1];
        Map<String, String> params = new HashMap<>();
        params.put("phone", "13800000000");
        params.put("regist", "true");

        // The answer is compared with the local server's JSON, so this request has to reach that
        // server even though the URL names another host.
        HttpClient.getInstance().sendMap("http://203.0.113.10:8089/sendcode/", params, new HttpCallback(activity) {
            @Override
            public void onSuccess(Response response, String result) {
                answer[0] = result;
            }

            @Override
            public void onError(Call call, IOException e) {
                answer[0] = e.toString();
            }
        }, activity);

        // Checked right after sending, before any answer, so the dialog must be shown as the
        // request starts.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Waits for both the answer and the dialog's dismissal, since the callback may run before
        // or after the dialog closes.
        TestSupport.waitFor(() -> answer[0] != null && !loading.isShowing());
        // The answer text is the failure message, so a failed check shows what came back.
        assertTrue(answer[0], answer[0].contains("\"errcode\":0"));
    }

    @Test
    public void titleBarBackFinishesTheScreenWithItsAnimation() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The title bar layout must be in place before TitleBarBuilder.build, which looks up its
        // views on the activity.
        activity.setContentView(R.layout.layout_title_bar);
        new TitleBarBuilder(activity).setTitle("t").build(activity);

        activity.findViewById(R.id.rl_back_parent).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(R.anim.activity_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
