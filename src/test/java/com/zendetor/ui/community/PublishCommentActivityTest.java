/*
 * Robolectric tests for PublishCommentActivity, run against the fixture's local server. Each test
 * opens the screen with extras, types into the input and taps send, then waits for the result
 * toast. A receiver registered on the default EventBus in setUp records every CommentEvent and
 * InteractCommentEvent in the order they arrive, so assertions read events by position. The extras
 * present pick the request, as the sends show: Blogid comments on a post, CommentId with UserId
 * replies, GameId comments on a game, and CommentId with GameId replies on a game.
 */
package com.zendetor.ui.community;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.luck.picture.lib.eventbus.EventBus;
import com.luck.picture.lib.eventbus.Subscribe;
import com.zendetor.R;
import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.event.CommentEvent;
import com.zendetor.event.InteractCommentEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localserver.Community;

import static com.zendetor.ui.community.DetailFixture.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Writing a comment or a reply: the extras pick the call, the events carry the new comment. */
@RunWith(RobolectricTestRunner.class)
public class PublishCommentActivityTest {

    /**
     * Rebuilt before each test, so the server, community data and users are never shared between
     * tests.
     */
    private DetailFixture f;
    /**
     * One entry per successful send, in arrival order; the second test reads indexes 0 to 3, so
     * reordering its sends changes which index holds which event.
     */
    private final List<Object> events = new ArrayList<>();
    private final Object receiver = new Object() {
        @Subscribe
        public void on(CommentEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(InteractCommentEvent event) {
            events.add(event);
        }
    };

    @Before
    public void setUp() throws IOException {
        f = new DetailFixture();
        // Registered before any screen is opened, so no event from a send is missed.
        EventBus.getDefault().register(receiver);
    }

    @After
    public void tearDown() {
        // The default bus outlives the test, so the receiver is taken off to stop later tests from
        // writing into this instance's list.
        EventBus.getDefault().unregister(receiver);
        f.server.stop();
    }

    /** Opens the screen with int extras given as name, value pairs. */
    private PublishCommentActivity open(Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishCommentActivity.class);
        // Reads extras as name, value pairs: a String value is put as a string extra and any other
        // value is cast to Integer, so an odd count or a value of another type throws.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof String) intent.putExtra((String) extras[i], (String) extras[i + 1]);
            else intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
        }
        // setup() runs create, start and resume, so the returned screen's views exist and respond
        // to clicks.
        return Robolectric.buildActivity(PublishCommentActivity.class, intent).setup().get();
    }

    private static void send(PublishCommentActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_input_text)).setText(text);
        screen.findViewById(R.id.tv_send_btn).performClick();
    }

    @Test
    public void sendIsEnabledOnlyWithTextExpandsAndClosesOnOutsideTap() {
        PublishCommentActivity screen = open("Blogid", 1);
        View send = screen.findViewById(R.id.tv_send_btn);
        View title = screen.findViewById(R.id.btn_main_right);
        // With an empty input, both the send button and the title bar's right button start
        // disabled.
        assertFalse(send.isEnabled() || title.isEnabled());
        ((EditText) screen.findViewById(R.id.et_input_text)).setText("好");
        assertTrue(send.isEnabled() && title.isEnabled());
        ((EditText) screen.findViewById(R.id.et_input_text)).setText("");
        assertFalse(send.isEnabled() || title.isEnabled());

        // Tapping the extend icon shows the title bar and hides the icon itself; a tap on the
        // outer input area then closes the screen.
        screen.findViewById(R.id.iv_input_extend).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_titlebar_parent).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_input_extend).getVisibility());
        screen.findViewById(R.id.rl_input_parent).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theExtrasPickTheCallAndTheEventCarriesTheNewComment() {
        Community.Post post = f.post(f.other, "老街");
        Community.Comment comment = f.community.addComment(post, f.other, "第一");
        Community.Game game = f.community.games.get(1);
        Community.Comment onGame = f.community.addComment(game, f.other, "好玩");

        // The post already has the fixture's comment, so after this send it holds 2, and the event
        // has type 1 with a CommentDetailInfo payload.
        PublishCommentActivity screen = open("Blogid", post.id);
        send(screen, "评论");
        waitForToast("对动态评论成功");
        assertTrue(screen.isFinishing());
        CommentEvent event = (CommentEvent) events.get(0);
        assertEquals(1, event.type);
        assertEquals("评论", ((CommentDetailInfo) event.payload).content);
        assertEquals(2, post.comments.size());

        // A reply sends type 2 with a DetailComment payload, and the stored reply points at the
        // very same user object as f.other.
        send(open("CommentId", comment.id, "UserId", f.other.id, "UserName", "阿林"), "回复");
        waitForToast("对用户评论成功");
        event = (CommentEvent) events.get(1);
        assertEquals(2, event.type);
        assertEquals("回复", ((CommentDetailInfo.DetailComment) event.payload).content);
        assertTrue(comment.replies.get(0).to == f.other);

        // The game already holds onGame at index 0, so the new game comment lands at index 1.
        send(open("GameId", game.id), "互动");
        waitForToast("对互动评论成功");
        assertEquals(1, ((InteractCommentEvent) events.get(2)).type);
        assertEquals("互动", game.comments.get(1).content);

        // GameId is present even with the value 0, and together with CommentId this makes a game
        // reply with event type 2.
        send(open("CommentId", onGame.id, "UserId", f.other.id, "GameId", 0), "回互动");
        waitForToast("对互动用户评论成功");
        assertEquals(2, ((InteractCommentEvent) events.get(3)).type);
        assertEquals("回互动", onGame.replies.get(0).content);
        // Exactly four events: one per send, none repeated.
        assertEquals(4, events.size());
    }

    @Test
    public void aGuestIsAskedToSignInToSend() {
        Community.Post post = f.post(f.other, "老街");
        // Signed out before the screen opens, so the send is refused before any request.
        DetailFixture.signOut();
        PublishCommentActivity screen = open("Blogid", post.id);
        send(screen, "评论");
        assertEquals("请先登录", DetailFixture.toast());
        // Nothing reaches the server and the screen stays open.
        assertTrue(post.comments.isEmpty() && !screen.isFinishing());
    }

    @Test
    public void failedSendsToastAndLetSendAgain() {
        // No post has id 99 in the fixture, so the server refuses the comment.
        PublishCommentActivity screen = open("Blogid", 99);
        send(screen, "评论");
        // The button is disabled while the request runs and enabled again once the failure toast
        // shows.
        assertFalse(screen.findViewById(R.id.tv_send_btn).isEnabled());
        waitForToast("对动态评论失败");
        assertTrue(screen.findViewById(R.id.tv_send_btn).isEnabled());
        assertFalse(screen.isFinishing());

        // A reply to comment 99 fails the same way and leaves the title bar's button usable.
        screen = open("CommentId", 99, "UserId", f.other.id);
        send(screen, "回复");
        waitForToast("对用户评论失败");
        assertTrue(screen.findViewById(R.id.btn_main_right).isEnabled());
        // Failed sends post no events.
        assertTrue(events.isEmpty());
    }
}
