/*
 * Drives the community tab of the home page end to end against a fresh in-process server for each
 * test. Posts and sign-ins go through the app's own presenters, and each waits for the server's
 * reply. openFeed then builds the home activity, switches to the community tab and picks a pager
 * page, and showPage stores that page's RecyclerView in the list field. Row helpers, tap helpers
 * and popup helpers all read from that field, so every helper after openFeed works on the page
 * shown last. Assertions check both the visible rows and the server's own collections.
 */
package com.zendetor.ui.community;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.transition.Transition;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.adapter.CommunityAdapter;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.presenter.CommunityPresenter;
import com.zendetor.presenter.LoginPresenter;
import com.zendetor.presenter.PublishBlogPresenter;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.video.SampleVideo;
import com.zendetor.ui.HomePageActivity;
import com.zendetor.ui.callback.CommentActionView;
import com.zendetor.ui.callback.TabView;
import com.zendetor.ui.mine.MessageListActivity;
import com.zendetor.ui.mine.PersonalCenterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.Community;
import localserver.LocalServer;
import localserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community tab of HomePageActivity against the in-process server: posts are made by the app's
 * own publish call, signed in through the app's own sign-in call.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedTest {

    /**
     * Relative paths, so they resolve against the working directory of the test run; publish
     * uploads these files as the post's pictures or video.
     */
    static final String PICTURE = "src/main/res/drawable/defaut_avator.png";
    static final String VIDEO = "src/main/res/raw/demo.mp4";

    /**
     * Started anew in setUp and stopped in tearDown, so no posts, users, follows or reports carry
     * over between tests.
     */
    private LocalServer server;
    /**
     * Two accounts seeded in setUp: me is the viewer the feed is opened as, and other authors most
     * of the posts.
     */
    private User me, other;
    /**
     * Set by openFeed; nextStarted reads the activities this instance launches.
     */
    private HomePageActivity home;
    /**
     * Set by showPage to the RecyclerView of the page shown last, so it changes when a test
     * switches pages.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws IOException {
        // Each test starts with an empty server, so feeds begin with only the posts the test
        // publishes.
        server = TestSupport.startServer();
        me = seed("13700000001", "老街");
        other = seed("13700000002", "邻居");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Both seeded users get the same password, which signIn relies on when it logs any of them in.
     */
    private User seed(String phone, String name) {
        User user = server.users().add();
        user.phone = phone;
        user.name = name;
        user.password = "abc123";
        return user;
    }

    /**
     * Runs every task queued on the main looper, so posted UI work such as adapter updates and
     * view clicks has finished before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn(User user) {
        // Cleared first so the wait below sees the new login's result, not a leftover user with
        // the same id from an earlier sign-in.
        MyApplication.currentUser = null;
        new LoginPresenter(new TabView() {
            public void onLoginFailed(int code) { }
            public void onCodeFailed(int code, String message) { }
            public void onLoginSuccess() { }
            public void onCodeSent() { }
        }).login(user.phone, "abc123");
        // Login runs off the test thread; the callbacks are ignored, and success is judged only by
        // the app's current user changing to this user's id.
        TestSupport.waitFor(() -> MyApplication.currentUser != null && MyApplication.currentUser.id == user.id);
    }

    /** Publishes as user through PublishBlogPresenter: type 0 pictures/text, 1 video. */
    private void publish(User user, int type, String content, String... files) {
        // Signs in only when needed, so a run of posts by the same user logs in once.
        if (MyApplication.currentUser == null || MyApplication.currentUser.id != user.id) signIn(user);
        Map<String, Object> map = new HashMap<>();
        map.put("owner_id", user.id);
        map.put("type", type);
        map.put("content", content);
        // A one-slot array lets the callback lambda hand its reply back to this thread.
        String[] reply = new String[1];
        new PublishBlogPresenter(s -> reply[0] = s).publishBlog(map, new ArrayList<>(Arrays.asList(files)), null);
        TestSupport.waitFor(() -> reply[0] != null);
        // The raw reply serves as the failure message, so a rejected publish shows the server's
        // answer.
        assertTrue(reply[0], reply[0].contains("\"errcode\":0"));
    }

    /** Signed in as me: the home page's community tab, on page (0 square, 1 followed), rows loaded. */
    private void openFeed(int page, int rows) {
        // The feed is always opened as me; a test that signed in as someone else is switched back
        // here.
        if (MyApplication.currentUser == null || MyApplication.currentUser.id != me.id) signIn(me);
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Clicking the community entry switches the home page to the community tab before any page
        // is picked.
        home.findViewById(R.id.ll_community_parent).performClick();
        idle();
        showPage(page, rows);
    }

    private void showPage(int page, int rows) {
        ((ViewPager) home.findViewById(R.id.tab_viewpager)).setCurrentItem(page);
        // The pager may create the page's fragment only now, so the looper is drained before the
        // fragment list is searched.
        idle();
        CommunityFragment feed = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by the SceneType argument: page 0 carries 100 and page 1
            // carries 101. If no fragment matches, feed stays null and the next line throws.
            if (f instanceof CommunityFragment && f.getArguments().getInt("SceneType") == 100 + page) feed = (CommunityFragment) f;
        }
        list = feed.getView().findViewById(R.id.recyclerview_community);
        // The row count is reached only once the page's load has come back from the server.
        waitForRows(rows);
    }

    private CommunityAdapter adapter() {
        return (CommunityAdapter) list.getAdapter();
    }

    private void waitForRows(int rows) {
        // Counts only data rows, so the header and load-more footer are never included.
        TestSupport.waitFor(() -> adapter().getDataCount() == rows);
        idle();
    }

    /** The view of row i (0 is the newest post), scrolled into sight. */
    private View row(int i) {
        // Adapter position 0 holds the header, so data row i sits at position i + 1, and row(-1)
        // returns the header itself.
        list.scrollToPosition(i + 1);
        idle();
        return list.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    private CommubityInfo post(int i) {
        // The row's tag holds the bound post, which lets tests read a post's content and urls
        // without parsing the views.
        return (CommubityInfo) row(i).getTag();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void tap(View row, int id) {
        // Goes through click, so each tap keeps the 300 ms gap and drains the looper afterwards.
        click(row.findViewById(id));
    }

    /** ClickGuard drops a tap within 300 ms (wall clock) of the last one. */
    static void click(View view) {
        try {
            // Real time, not Robolectric's clock, because the guard compares wall-clock times;
            // without this sleep, two quick taps in a test would drop the second.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        idle();
    }

    private void pull() {
        // The refresh view is the list's parent and must get the touches itself, since the gesture
        // is judged at that level.
        View refreshView = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y coordinate at x 100. The finger goes down at y 50,
        // crosses 70, then drags to 400 and lifts there, a 350 px pull downwards that starts a
        // refresh.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 70}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        // Every event shares one timestamp; only the positions and the action order matter to the
        // gesture here.
        for (int[] m : moves) refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        idle();
    }

    private Intent nextStarted() {
        // Pops the earliest activity launch that has not been read yet, so each call returns a
        // different launch, in order.
        return shadowOf(home).getNextStartedActivity();
    }

    private static PopupWindow popup() {
        // Popups are tracked per application, so this returns whichever popup was shown last
        // anywhere, such as the sort chooser or the post menu.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View header() {
        return row(-1);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private Community.Post only() {
        // Used in tests that publish exactly one post, so the first value is that post.
        return server.community().posts.values().iterator().next();
    }

    @Test
    public void tabShowsThreePagesPersonalCentreAndWriteAPost() {
        // Zero rows: no posts exist, so the square page loads empty.
        openFeed(0, 0);
        TabLayout tabs = home.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("广场", tabs.getTabAt(0).getText());
        assertEquals("好友", tabs.getTabAt(1).getText());
        assertEquals("互动", tabs.getTabAt(2).getText());

        home.findViewById(R.id.iv_to_personal).performClick();
        assertEquals(PersonalCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        ((View) list.getParent().getParent()).findViewById(R.id.btn_publish).performClick();
        assertEquals(PublishActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void squareFeedShowsTextPictureAndVideoRowsAndPreviewsPictures() throws Exception {
        publish(other, 0, "只有文字");
        publish(other, 0, "一张图", PICTURE);
        publish(other, 0, "四张图", PICTURE, PICTURE, PICTURE, PICTURE);
        // Published oldest first, so the feed shows them newest first: the video at row 0, the
        // four pictures at row 1, one picture at row 2 and text only at row 3.
        publish(other, 1, "一段视频", VIDEO);
        openFeed(0, 4);
        // A fake viewer is registered for http image URIs so that tapping a picture finds an
        // activity, and its launch can be recorded.
        ComponentName viewer = new ComponentName("viewer", "viewer.Image");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter images = new IntentFilter(Intent.ACTION_VIEW);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataScheme("http");
        images.addDataType("image/*");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(viewer, images);

        View video = row(0);
        assertEquals("邻居", text(video, R.id.tv_pinglun_name_top));
        assertEquals("刚刚", text(video, R.id.tv_pinglun_time_top));
        assertEquals("一段视频", text(video, R.id.tv_community_content_text));
        assertEquals("0", text(video, R.id.tv_zan_text));
        assertEquals("0", text(video, R.id.tv_ping_text));
        assertEquals("0", text(video, R.id.tv_shou_text));
        assertNotNull(video.findViewById(R.id.video_player));

        // The grid is the first child of the picture container.
        ViewGroup grid = (ViewGroup) ((ViewGroup) row(1).findViewById(R.id.picture_grid_layout_parent)).getChildAt(0);
        assertEquals(4, grid.getChildCount());
        int cell = grid.getChildAt(0).getLayoutParams().height;
        // Four cells fill two rows, so the grid is two cell heights plus one 7 dp gap. For
        // example, with 100 px cells and 7 dp equal to 14 px, the grid is 214 px high.
        assertEquals(2 * cell + DensityUtil.dpToPx(7f), grid.getLayoutParams().height);
        grid.getChildAt(3).performClick();
        // Each entry in urls is a JSON object, and tapping a picture opens its origin URL.
        String origin = new JSONObject(post(1).urls[3]).getString("origin");
        assertEquals(origin, nextStarted().getDataString());

        ViewGroup single = row(2).findViewById(R.id.picture_grid_layout_parent);
        // The single-picture container fills in later than the grid, so the test waits for its one
        // child.
        TestSupport.waitFor(() -> single.getChildCount() == 1);
        single.getChildAt(0).performClick();
        assertEquals(new JSONObject(post(2).urls[0]).getString("origin"), nextStarted().getDataString());

        assertEquals("只有文字", text(row(3), R.id.tv_community_content_text));
        // A text-only row has no picture container at all, not an empty one.
        assertNull(row(3).findViewById(R.id.picture_grid_layout_parent));
    }

    @Test
    public void pagesLoadAtTheEndUntilNoMoreAndPullRefreshesFromTheFirst() {
        for (int i = 1; i <= 12; i++) publish(other, 0, "第" + i + "条");
        // Twelve posts, but the first load brings only 10 rows.
        openFeed(0, 10);
        assertEquals("第12条", post(0).content);
        // Scrolling far past the end loads the next page, which brings the last 2 posts, for 12
        // rows in total.
        list.scrollBy(0, 100000);
        idle();
        waitForRows(12);
        assertEquals("第1条", post(11).content);
        list.scrollBy(0, 100000);
        idle();
        TextView hint = adapter().getLoadMoreFooter().findViewById(R.id.xrefreshview_footer_hint_textview);
        // A further scroll past the end finds nothing more, and the footer text changes to say so.
        TestSupport.waitFor(() -> "已无更多数据".equals(hint.getText().toString()));

        publish(other, 0, "第13条");
        // The publish above signed in as other, so the feed's later requests need me again.
        signIn(me);
        list.scrollToPosition(0);
        idle();
        pull();
        TestSupport.waitFor(() -> "第13条".equals(post(0).content));
        // A pull reloads from the first page, so the newest post comes first and only 10 rows
        // remain, not 13.
        assertEquals(10, adapter().getDataCount());
    }

    @Test
    public void theFeedReloadsWhenThePublishScreenSaysAPostWasPublished() {
        publish(other, 0, "旧的");
        openFeed(0, 1);
        publish(me, 0, "刚发布");
        // Posting this event on the bus the app uses makes the open feed reload without a pull.
        com.luck.picture.lib.eventbus.EventBus.getDefault().post(new com.zendetor.event.BlogPublishedEvent());
        TestSupport.waitFor(() -> adapter().getDataCount() == 2 && "刚发布".equals(post(0).content));
    }

    @Test
    public void sortByHotnessAndBackByTime() {
        publish(other, 0, "旧的");
        publish(other, 0, "新的");
        openFeed(0, 2);
        // Liking the older post gives it the most likes, so sorting by hotness should put it
        // first.
        tap(row(1), R.id.iv_zan_img);
        // Server key 1 is expected to be the post that was just liked.
        TestSupport.waitFor(() -> server.community().posts.get(1).favors.contains(me.id));

        tap(header(), R.id.ll_choose_type);
        assertTrue(popup().isShowing());
        // The chooser popup's options change the sort label in the header and reload the feed in
        // that order.
        popup().getContentView().findViewById(R.id.tv_hot_type).performClick();
        assertEquals("按热度", text(header(), R.id.tv_choose_type));
        TestSupport.waitFor(() -> "旧的".equals(post(0).content));

        tap(header(), R.id.ll_choose_type);
        popup().getContentView().findViewById(R.id.tv_time_type).performClick();
        assertEquals("按时间", text(header(), R.id.tv_choose_type));
        TestSupport.waitFor(() -> "新的".equals(post(0).content));
    }

    @Test
    public void aGuestIsAskedToSignInToLikeCollectOrFollowARow() {
        publish(other, 0, "一条动态");
        openFeed(0, 1);
        // Signing out after the feed is open leaves the rows shown, so each button then meets a
        // guest.
        DetailFixture.signOut();
        View r = row(0);
        for (int id : new int[]{R.id.iv_zan_img, R.id.iv_shou_img, R.id.guanzhu_btn}) {
            // Cleared each round, so every assertion reads the toast from this tap alone.
            ShadowToast.reset();
            tap(r, id);
            assertEquals("请先登录", toast());
        }
        // Counts and the follow label stay as they were, so the rows change nothing for a guest.
        assertEquals("0", text(r, R.id.tv_zan_text));
        assertEquals("0", text(r, R.id.tv_shou_text));
        assertEquals("关注", text(r, R.id.guanzhu_btn));
    }

    @Test
    public void likeCollectAndFollowFromARowAndTheirUndo() {
        publish(other, 0, "一条动态");
        openFeed(0, 1);
        Community.Post p = only();
        View r = row(0);
        tap(r, R.id.iv_zan_img);
        // The count changes on screen at once, while the server is checked only by waiting,
        // because the request finishes later.
        assertEquals("1", text(r, R.id.tv_zan_text));
        TestSupport.waitFor(() -> p.favors.contains(me.id));
        tap(r, R.id.iv_zan_img);
        assertEquals("0", text(r, R.id.tv_zan_text));
        TestSupport.waitFor(() -> p.favors.isEmpty());

        tap(r, R.id.iv_shou_img);
        assertEquals("1", text(r, R.id.tv_shou_text));
        TestSupport.waitFor(() -> p.collects.contains(me.id));
        tap(r, R.id.iv_shou_img);
        assertEquals("0", text(r, R.id.tv_shou_text));
        TestSupport.waitFor(() -> p.collects.isEmpty());

        assertEquals("关注", text(r, R.id.guanzhu_btn));
        tap(r, R.id.guanzhu_btn);
        assertEquals("已关注", text(r, R.id.guanzhu_btn));
        TestSupport.waitFor(() -> server.users().following(me.id).contains(other.id));
        tap(r, R.id.guanzhu_btn);
        assertEquals("关注", text(r, R.id.guanzhu_btn));
        TestSupport.waitFor(() -> server.users().following(me.id).isEmpty());

        // followed elsewhere: a refresh shows what the server holds
        server.users().following(me.id).add(other.id);
        list.scrollToPosition(0);
        idle();
        pull();
        TestSupport.waitFor(() -> "已关注".equals(text(row(0), R.id.guanzhu_btn)));
    }

    @Test
    public void followedFeedShowsThePostsOfFollowedAuthors() {
        User third = seed("13700000003", "游客");
        publish(other, 0, "邻居的动态");
        publish(third, 0, "游客的动态");
        openFeed(0, 2);
        tap(row(1), R.id.guanzhu_btn);
        TestSupport.waitFor(() -> server.users().following(me.id).contains(other.id));

        // The followed page was loaded before the follow, so it shows no rows until the pull
        // reloads it.
        showPage(1, 0);
        pull();
        waitForRows(1);
        // Only the followed author's post appears, not the post of the third user.
        assertEquals("邻居的动态", post(0).content);
    }

    @Test
    public void commentAndRowTapOpenTheirScreensWithThePost() {
        publish(other, 0, "去看看");
        openFeed(0, 1);
        int id = only().id;
        tap(row(0), R.id.iv_ping_img);
        Intent comment = nextStarted();
        assertEquals(PublishCommentActivity.class.getName(), comment.getComponent().getClassName());
        // The comment screen gets the post id under Blogid, and the detail screen gets the whole
        // post under BlogInfo.
        assertEquals(id, comment.getIntExtra("Blogid", 0));

        // Tapping the row itself, not a button in it, opens the detail.
        click(row(0));
        Intent detail = nextStarted();
        assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, ((CommubityInfo) detail.getSerializableExtra("BlogInfo")).id);
    }

    /** The post menu of row i: its action's text, then the action tapped. */
    private String menuAction(int i) {
        // Opens the row's menu popup; the menu's one action is read and then tapped, so the caller
        // sees which action the row offered.
        tap(row(i), R.id.rl_btn_report_list_parent);
        View menu = popup().getContentView();
        String action = text(menu, R.id.tv_menu_action);
        menu.findViewById(R.id.tv_menu_action).performClick();
        idle();
        return action;
    }

    @Test
    public void postMenuDeletesOnlyOwnPostsAndReportsOthers() {
        publish(other, 0, "别人的");
        publish(me, 0, "自己的");
        openFeed(0, 2);
        // Row 0 is me's post, being the newer one, so its menu offers delete, and deleting removes
        // it from both the list and the server.
        assertEquals("删除", menuAction(0));
        waitForRows(1);
        TestSupport.waitFor(() -> server.community().posts.size() == 1);
        assertEquals("别人的", post(0).content);

        // The remaining row belongs to other, so its menu offers report instead; reporting opens a
        // screen and removes nothing.
        assertEquals("举报", menuAction(0));
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("别人的", ((CommubityInfo) report.getSerializableExtra("userInfo")).content);
        assertEquals(1, adapter().getDataCount());
        assertEquals(1, server.community().posts.size());
    }

    @Test
    public void reportNeedsAReasonThanksAndFailsForAPostThatIsGone() {
        // The markup is kept in the asserts below and shown as literal text, not rendered.
        publish(other, 0, "要举报的<b>桥</b>");
        openFeed(0, 1);
        menuAction(0);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, nextStarted()).setup().get();
        assertEquals("举报@邻居的内容：", text(report.getWindow().getDecorView(), R.id.tv_report_name));
        assertEquals("@邻居：要举报的<b>桥</b>", text(report.getWindow().getDecorView(), R.id.tv_report_content));
        report.findViewById(R.id.btn_report).performClick();
        // Sending with no reason selected is refused with a toast, and nothing reaches the server.
        assertEquals("请选择举报类型", toast());

        report.findViewById(R.id.ll_chaoxi).performClick();
        report.findViewById(R.id.btn_report).performClick();
        TestSupport.waitFor(() -> "谢谢您的举报，我们审核后回复您".equals(toast()));
        // Selecting that reason stores type 6 in the server's first report.
        assertEquals(6, server.community().reports.get(0).get("type"));

        signIn(other);
        // Deleting as the author removes the post from the server, so the next report on the
        // still-open screen fails.
        new CommunityPresenter((CommentActionView) null).deleteBlog(only().id);
        TestSupport.waitFor(() -> server.community().posts.isEmpty());
        report.findViewById(R.id.btn_report).performClick();
        TestSupport.waitFor(() -> "举报失败".equals(toast()));
    }

    @Test
    public void newMessagesBannerShowsTheCountAndOpensTheMessageList() {
        publish(me, 0, "我的动态");
        signIn(other);
        // other likes me's post, which gives me one new message.
        new CommunityPresenter((CommentActionView) null).favorBlog(other.id, only().id, true);
        TestSupport.waitFor(() -> only().favors.contains(other.id));
        openFeed(0, 1);
        TestSupport.waitFor(() -> header().findViewById(R.id.rl_massage_parent).getVisibility() == View.VISIBLE);
        assertEquals("1条新消息", text(header(), R.id.tv_message));

        tap(header(), R.id.rl_massage_parent);
        Intent messages = nextStarted();
        assertEquals(MessageListActivity.class.getName(), messages.getComponent().getClassName());
        // The message list is opened with messageType 100, and the banner hides once it is tapped.
        assertEquals(100, messages.getIntExtra("messageType", 0));
        assertEquals(View.GONE, header().findViewById(R.id.rl_massage_parent).getVisibility());
    }

    @Test
    public void videoRowPlaysInPlaceAndFullScreenPlaysUntilBack() throws Exception {
        publish(other, 1, "视频", VIDEO);
        openFeed(0, 1);
        String origin = new JSONObject(post(0).urls[0]).getString("origin");
        SampleVideo player = row(0).findViewById(R.id.video_player);
        // Clicking the fourth child of the player starts playback in the row, using the post's
        // origin URL.
        player.getChildAt(3).performClick();
        ShadowVideoView inRow = shadowOf((VideoView) player.getChildAt(0));
        assertEquals(ShadowVideoView.START, inRow.getCurrentVideoState());
        assertEquals(origin, inRow.getVideoURIString());

        player.getFullscreenButton().performClick();
        Intent full = nextStarted();
        assertEquals(PlayVideoActivity.class.getName(), full.getComponent().getClassName());
        PlayVideoActivity play = Robolectric.buildActivity(PlayVideoActivity.class, full).setup().get();
        SampleVideo fullPlayer = play.findViewById(R.id.video_player);
        ShadowVideoView fullVideo = shadowOf((VideoView) fullPlayer.getChildAt(0));
        // The full-screen player holds no URI until the shared-element enter transition ends.
        assertNull(fullVideo.getVideoURIString());
        // Robolectric runs no activity transition: its end is told to the listeners the screen set.
        Transition enter = play.getWindow().getSharedElementEnterTransition();
        Field listeners = Transition.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        // The listeners are copied first, so one that removes itself while being called does not
        // break the loop.
        for (Object l : new ArrayList<>((List<?>) listeners.get(enter))) ((Transition.TransitionListener) l).onTransitionEnd(enter);
        assertEquals(ShadowVideoView.START, fullVideo.getCurrentVideoState());
        assertEquals(origin, fullVideo.getVideoURIString());
        // Marked as not the task root before back is pressed; the test then expects the screen to
        // finish.
        shadowOf(play).setIsTaskRoot(false);
        play.onBackPressed();
        idle();
        assertTrue(play.isFinishing());
    }

    @Test
    public void thePlayerWithoutAVideoPausesResumesAndGoesBack() {
        PlayVideoActivity play = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)).setup().pause().resume().get();
        play.onBackPressed();
        // Moves Robolectric's clock 300 ms ahead before checking that the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(play.isFinishing());
    }
}
