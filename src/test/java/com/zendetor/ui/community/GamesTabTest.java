/*
 * Exercises the games tab through the real HomePageActivity and the screens it opens, under
 * Robolectric, against a fresh local server per test. Before each test one user is signed in and a
 * second exists to own comments. Helpers open the list or a game's detail page and move between
 * activities: they build each one from the intent the current screen started, and the field screen
 * tracks which screen is current. Taps, scrolls and pull-downs are simulated, then the main looper
 * is idled or TestSupport.waitFor polls until the network calls have finished. Each test checks
 * both the views and the server's Community state (favors, comments, replies); tearDown stops the
 * server.
 */
package com.zendetor.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.net.HttpClient;
import com.zendetor.presenter.LoginPresenter;
import com.zendetor.ui.HomePageActivity;
import com.zendetor.ui.callback.TabView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import localserver.Community;
import localserver.LocalServer;
import localserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The games tab ("互动"), signed in, against the local server: list, detail, likes, comments, play. */
@RunWith(RobolectricTestRunner.class)
public class GamesTabTest {

    private LocalServer server;
    private Community community;
    /**
     * The game the tests expect as the list's first row ("古镇寻宝"). Its favors and comments are
     * checked on the server side.
     */
    private Community.Game game;
    private User me, other;
    /**
     * The activity taps and start() act on. start() replaces it, so tests that return to an
     * earlier screen assign it back by hand.
     */
    private Activity screen;

    @Before
    public void setUp() throws IOException {
        server = TestSupport.startServer();
        community = server.community();
        game = community.games.get(1);
        // Fixed phone numbers; the password must match the one given to login below.
        me = user("13800000010", "游客");
        other = user("13800000011", "船娘");
        new LoginPresenter(new TabView() {
            public void onLoginFailed(int code) { }
            public void onCodeFailed(int code, String message) { }
            public void onLoginSuccess() { }
            public void onCodeSent() { }
        }).login(me.phone, "abc123");
        // No test runs until the login has completed.
        TestSupport.waitFor(() -> MyApplication.currentUser != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private User user(String phone, String name) {
        User user = server.users().add();
        user.phone = phone;
        user.name = name;
        user.password = "abc123";
        return user;
    }

    /** The home page's community tab, then its third tab, 互动. */
    private RecyclerView openList() {
        screen = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The tab's parent layout is tapped itself, since its id equals the id passed to tap.
        tap(screen.findViewById(R.id.ll_community_parent), R.id.ll_community_parent);
        ((ViewPager) screen.findViewById(R.id.tab_viewpager)).setCurrentItem(2);
        // This is the games list inside the third page, which setCurrentItem(2) just selected.
        RecyclerView list = screen.findViewById(R.id.recyclerview_game);
        settle();
        return list;
    }

    /** Waits until every request sent has been answered (the screens ask for the first page twice). */
    private static void settle() {
        // Polling waits until OkHttp has no call in flight. Idling the main looper afterwards then
        // delivers the answers that were posted back to the UI thread.
        TestSupport.waitFor(() -> HttpClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The detail page of the list's first game, opened by a tap on its row. */
    private RecyclerView openDetail() {
        // Opening the detail page goes through the list first, so the intent carries exactly what
        // a real row tap puts in it.
        tap(row(openList(), 0), R.id.ll_game_item_parent);
        RecyclerView list = start(InteractDetailActivity.class).findViewById(R.id.recyclerview_interact_detail);
        settle();
        return list;
    }

    /** Starts the screen the current one asked for and makes it the current one. */
    private <T extends Activity> T start(Class<T> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The screen the current one asked for must be of the expected type before it is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so it loads its data as on a
        // device.
        T next = Robolectric.buildActivity(type, intent).setup().get();
        screen = next;
        return next;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first, then waiting for the holder to bind, makes rows beyond the first
        // screenful reachable.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap some time after the last one (the screens drop taps within 300 ms of each other). */
    private static void tap(View parent, int id) {
        try {
            // 310 ms clears the 300 ms window with a 10 ms margin, at the cost of slowing every
            // tap.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Accepts either the given view itself or a descendant with that id.
        View view = parent.getId() == id ? parent : parent.findViewById(id);
        // performClick returns true only when a click listener is set, so a tap on a view without
        // a handler fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int background(View parent, int id) {
        // Compares backgrounds by the drawable resource they were created from, so tests can
        // assert R.drawable.icon_zan or icon_un_zan.
        return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void waitForText(View parent, int id, String expected) {
        TestSupport.waitFor(() -> expected.equals(text(parent, id)));
    }

    private static void waitForToast(String expected) {
        // Checks for null first, since no toast may have been shown yet.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null
                && expected.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pullDown(View refreshView) {
        long t = SystemClock.uptimeMillis();
        // Down at y=50, then moves to 70 and 400: a 350 px drag that starts near the top, followed
        // by the lift.
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 70, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the comment screen and sends it with the send button. */
    private void send(String content) {
        // The comment screen must be the one the current screen started. start() makes it current,
        // and the send button is found from its content root.
        Activity publish = start(PublishCommentActivity.class);
        ((EditText) publish.findViewById(R.id.et_input_text)).setText(content);
        tap(publish.findViewById(android.R.id.content), R.id.tv_send_btn);
    }

    @Test
    public void gameListLoadsRefreshesPagesAndEnds() {
        RecyclerView list = openList();
        // The first row shows the game's name, text and zero likes and comments. The picture is
        // loaded asynchronously, hence the wait.
        View first = row(list, 0);
        assertEquals("古镇寻宝", text(first, R.id.tv_game_name));
        assertEquals("在古镇的街巷里找出藏起来的宝物", text(first, R.id.tv_game_content));
        assertEquals("0", text(first, R.id.tv_zan_text));
        assertEquals("0", text(first, R.id.tv_ping_text));
        TestSupport.waitFor(() -> ((ImageView) first.findViewById(R.id.iv_game_pic)).getDrawable() != null);

        scrollToEnd(list);
        // 13 items are 12 games plus the footer at position 12. This fits a first page of 10
        // followed by a second page of 2.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("节令问答", text(row(list, 11), R.id.tv_game_name));
        scrollToEnd(list);
        TextView hint = row(list, 12).findViewById(R.id.xrefreshview_footer_hint_textview);
        // A further scroll asks for a third page. With nothing left, the footer shows the
        // end-of-data text.
        TestSupport.waitFor(() -> "已无更多数据".equals(hint.getText().toString()));

        // The comment is added on the server only. The row's counts can change only through the
        // refresh below.
        community.addComment(game, other, "好玩");
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(screen.findViewById(R.id.refresh_view_game));
        // The refresh drops the later pages: 11 items, the first 10 games and the footer. Row 0
        // now shows one comment and the comment's text.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
        waitForText(row(list, 0), R.id.tv_ping_text, "1");
        assertEquals("好玩", text(row(list, 0), R.id.tv_pinglun_content));
    }

    /** The tab's view goes (another tab chosen) before the list's answer: the late answer is dropped. */
    @Test
    public void leavingTheListBeforeItsAnswerArrives() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GameListFragment games = GameListFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, games).commitNow();
        // The fragment is removed right after being added, while its list request may still be
        // open. settle() lets the answer arrive; the test passes only if nothing throws when it
        // lands on a fragment without a view.
        host.getSupportFragmentManager().beginTransaction().remove(games).commitNow();
        settle();
    }

    @Test
    public void likeAndUnlikeAGameFromItsRowAndOpenItsCommentBox() {
        View first = row(openList(), 0);
        tap(first, R.id.iv_zan_img);
        // The count and icon change right after the tap, before the server answers. The server's
        // favors set is polled separately.
        assertEquals("1", text(first, R.id.tv_zan_text));
        assertEquals(R.drawable.icon_zan, background(first, R.id.iv_zan_img));
        TestSupport.waitFor(() -> game.favors.contains(me.id));

        tap(first, R.id.iv_zan_img);
        assertEquals("0", text(first, R.id.tv_zan_text));
        assertEquals(R.drawable.icon_un_zan, background(first, R.id.iv_zan_img));
        TestSupport.waitFor(() -> game.favors.isEmpty());

        tap(first, R.id.iv_ping_img);
        // Tapping the comment icon starts the comment screen with the game's id, 1, in the GameId
        // extra.
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("GameId", 0));
    }

    @Test
    public void openAGameShowsItsCommentsAndLikersWithRefreshAndPaging() {
        for (int i = 0; i < 12; i++) {
            community.addComment(game, other, "评论" + i);
            // Each liker is a new user with a distinct phone ending in a letter from 'a' onward.
            game.favors.add(user("1390000000" + (char) ('a' + i), "赞" + i).id);
        }
        RecyclerView list = openDetail();
        View header = row(list, 0);
        assertEquals("古镇寻宝", text(header, R.id.tv_game_name));
        assertEquals("在古镇的街巷里找出藏起来的宝物", text(header, R.id.tv_game_content));
        assertEquals("评论(12)", text(header, R.id.tv_pinglun_num_top));
        assertEquals("赞(12)", text(header, R.id.tv_dianzan_num_top));
        // 12 items are the header, the first 10 comments and the footer. Row 1 holds "评论11", the
        // comment added last, so comments are shown newest first.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("评论11", text(row(list, 1), R.id.tv_pinglun_content));
        scrollToEnd(list);
        // After the second page: the header, all 12 comments and the footer make 14. The oldest
        // comment, "评论0", sits at row 12.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 14);
        assertEquals("评论0", text(row(list, 12), R.id.tv_pinglun_content));

        list.scrollToPosition(0);
        // Tapping the header's like count switches the list to likers. The list is paged again by
        // 10, newest liker first.
        tap(row(list, 0), R.id.tv_dianzan_num_top);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("赞11", text(row(list, 1), R.id.tv_name_user));
        scrollToEnd(list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 14);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The signed-in user is added as the newest liker on the server. After the pull-down, row
        // 1 shows that user's name.
        game.favors.add(me.id);
        pullDown(screen.findViewById(R.id.refreshview_interact_detail));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        waitForText(row(list, 1), R.id.tv_name_user, "游客");
    }

    @Test
    public void playTheGameFromTheRowAndFromTheDetailHeader() {
        RecyclerView list = openList();
        tap(row(list, 0), R.id.tv_game_btn);
        GameContainorActivity game = start(GameContainorActivity.class);
        WebView page = game.findViewById(R.id.webview);
        // The row's play button opens the game container. Its WebView loads the game's page from
        // the local server's address.
        assertEquals("http://" + server.address() + "/games/treasure.html", shadowOf(page).getLastLoadedUrl());
        tap(game.findViewById(android.R.id.content), R.id.rl_back_parent);
        assertTrue(game.isFinishing());

        // The list belongs to the home activity, so screen is pointed back at it after the game
        // screen.
        screen = (Activity) list.getContext();
        tap(row(list, 1), R.id.ll_game_item_parent);
        View header = row(start(InteractDetailActivity.class).findViewById(R.id.recyclerview_interact_detail), 0);
        tap(header, R.id.tv_game_btn);
        // From the detail header, the started intent only is inspected. The game travels as a
        // CommubityInfo in the Game_Url extra, and its h5.url is the second game's page.
        CommubityInfo played = (CommubityInfo) shadowOf(screen).getNextStartedActivity().getSerializableExtra("Game_Url");
        assertEquals("http://" + server.address() + "/games/puzzle.html", played.h5.url);
    }

    @Test
    public void aGuestIsAskedToSignInToLikeAGame() {
        View first = row(openList(), 0);
        // Signing out after the list has loaded leaves the rows drawn for a signed-in user. Only
        // the tap handlers can refuse the like.
        DetailFixture.signOut();
        tap(first, R.id.iv_zan_img);
        waitForToast("请先登录");
        assertEquals("0", text(first, R.id.tv_zan_text));
        tap(first, R.id.ll_game_item_parent);
        start(InteractDetailActivity.class);
        settle();
        // Resetting the toasts makes the next wait see only the toast from the detail page's bar.
        ShadowToast.reset();
        tap(screen.findViewById(R.id.ll_bottom_btn_containor), R.id.iv_zan_img);
        waitForToast("请先登录");
        assertEquals(R.drawable.icon_un_zan, background(screen.findViewById(R.id.ll_bottom_btn_containor), R.id.iv_zan_img));
        assertTrue(game.favors.isEmpty());
    }

    @Test
    public void likeAndUnlikeOnTheDetailPageFollowTheServerAndGoBackOnFailure() {
        openDetail();
        View bar = screen.findViewById(R.id.ll_bottom_btn_containor);
        View header = row((RecyclerView) screen.findViewById(R.id.recyclerview_interact_detail), 0);
        tap(bar, R.id.iv_zan_img);
        // The bar's icon changes at once, but the header count follows only when the server has
        // answered, hence the wait for the text.
        assertEquals(R.drawable.icon_zan, background(bar, R.id.iv_zan_img));
        waitForText(header, R.id.tv_dianzan_num_top, "赞(1)");
        assertTrue(game.favors.contains(me.id));
        tap(bar, R.id.iv_zan_img);
        waitForText(header, R.id.tv_dianzan_num_top, "赞(0)");
        assertTrue(game.favors.isEmpty());

        // With the server stopped the like request fails. The screen shows the connection toast
        // and puts the icon and count back.
        server.stop();
        tap(bar, R.id.iv_zan_img);
        waitForToast("连接异常");
        assertEquals(R.drawable.icon_un_zan, background(bar, R.id.iv_zan_img));
        assertEquals("赞(0)", text(header, R.id.tv_dianzan_num_top));
    }

    @Test
    public void commentOnAGameThenReplyInTheComment() {
        RecyclerView list = openDetail();
        Activity detail = screen;
        tap(detail.findViewById(R.id.ll_bottom_btn_containor), R.id.iv_ping_img);
        send("寻到了");
        waitForToast("对互动评论成功");
        // After a successful send, the comment screen finishes and the new comment appears as row
        // 1 of the detail list.
        assertTrue(screen.isFinishing());
        assertEquals(1, game.comments.size());
        assertEquals("寻到了", text(row(list, 1), R.id.tv_pinglun_content));

        // start() made the comment screen current, so screen is set back to the detail page for
        // the next tap.
        screen = detail;
        tap(row(list, 1), R.id.iv_pinglun_img);
        send("再来一局");
        waitForToast("对互动用户评论成功");
        // The reply is stored under the comment. The game still has one comment.
        assertEquals(1, game.comments.size());
        assertEquals("再来一局", game.comments.get(0).replies.get(0).content);
    }

    @Test
    public void likeAGameCommentAndAnswerOneOfItsReplies() {
        Community.Comment comment = community.addComment(game, other, "第一");
        for (int i = 0; i < 3; i++) community.addReply(comment, other, other, "回复" + i);
        RecyclerView list = openDetail();
        View first = row(list, 1);
        tap(first, R.id.iv_dianzan_img);
        waitForText(row(list, 1), R.id.tv_dianzan_text, "1");
        TestSupport.waitFor(() -> comment.favors.contains(me.id));
        tap(row(list, 1), R.id.iv_dianzan_img);
        waitForText(row(list, 1), R.id.tv_dianzan_text, "0");
        TestSupport.waitFor(() -> comment.favors.isEmpty());

        // The more-replies link must pass the isGame extra. peekNextStartedActivity leaves the
        // intent in place so start() can still take it.
        tap(row(list, 1), R.id.tv_to_more_comment);
        assertTrue(shadowOf(screen).peekNextStartedActivity().hasExtra("isGame"));
        RecyclerView replies = start(ChildCommentActivity.class).findViewById(R.id.recyclerview_child_comment);
        // Row 2 shows "回复1", the second reply, so replies here run oldest first below the first
        // row.
        waitForText(row(replies, 2), R.id.tv_pinglun_content_child, "回复1");
        tap(row(replies, 2), R.id.rl_child_pinglun_parent);
        send("好的");
        waitForToast("对互动用户评论成功");
        assertEquals(4, comment.replies.size());
        // Tapping a reply row answers its owner. The new reply is stored fourth, from the
        // signed-in user to the reply's owner.
        assertEquals(other, comment.replies.get(3).to);
        assertEquals(me, comment.replies.get(3).owner);
        assertEquals(1, game.comments.size());
    }
}
