/*
 * Tests run ChildCommentActivity against DetailFixture's local community server. setUp adds one
 * comment by f.other with twelve replies that alternate between f.me and f.other. It opens the
 * screen with that comment as f.me sees it and waits for the first page of ten replies. Tests
 * cover the title and header counts, click-to-load-more and pull-to-refresh paging, liking the
 * comment and a reply with the server's favor sets checked, the sign-in toast for guests, and
 * replies that open PublishCommentActivity aimed at the right user. The fixture's server is
 * stopped after each test.
 */
package com.zendetor.ui.community;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.adapter.CommentChildAdapter;
import com.zendetor.bean.CommentDetailInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import localserver.Community;

import static com.zendetor.ui.community.DetailFixture.item;
import static com.zendetor.ui.community.DetailFixture.started;
import static com.zendetor.ui.community.DetailFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "N条回复": one comment's replies, opened from a comment row of the post's detail page. */
@RunWith(RobolectricTestRunner.class)
public class ChildCommentActivityTest {

    private DetailFixture f;
    /**
     * The server-side record, whose favors and replies the tests inspect after each action.
     */
    private Community.Comment comment;
    private ChildCommentActivity screen;
    private RecyclerView list;
    private View header;

    @Before
    public void setUp() throws IOException {
        f = new DetailFixture();
        comment = f.community.addComment(f.post(f.other, "老街"), f.other, "第一");
        for (int i = 0; i < 12; i++) {
            // For even i the reply goes from f.me to f.other; for odd i it goes from f.other to
            // f.me. So reply 1 reaches f.me and is shown prefixed with the reply-to-me marker.
            f.community.addReply(comment, i % 2 == 0 ? f.me : f.other, i % 2 == 0 ? f.other : f.me, "回" + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildCommentActivity.class);
        // The comment row as seen by f.me, converted to CommentDetailInfo, is the extra the screen
        // opens with.
        intent.putExtra("CommentDetailInfo", f.row(f.community.comment(comment, f.me), CommentDetailInfo.class));
        screen = Robolectric.buildActivity(ChildCommentActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.recyclerview_child_comment);
        // Position 0 is the comment header; replies start at position 1.
        header = item(list, 0);
        // Twelve replies arrive ten per page, so the first load stops at 10.
        TestSupport.waitFor(() -> rows() == 10);
    }

    @After
    public void tearDown() {
        f.server.stop();
    }

    /**
     * Counts reply rows only, without the header and footer.
     */
    private int rows() {
        return ((CommentChildAdapter) list.getAdapter()).getDataCount();
    }

    private View footer() {
        return ((CommentChildAdapter) list.getAdapter()).getLoadMoreFooter();
    }

    @Test
    public void repliesRefreshAndLoadMoreByClick() {
        assertEquals("12条回复", text(screen.findViewById(R.id.titleBar), R.id.main_title));
        assertEquals("第一", text(header, R.id.tv_pinglun_content));
        assertEquals("(12)", text(header, R.id.tv_pinglun_text));
        // Row 1 is reply 0 (f.me to f.other), shown as plain text; row 2 is reply 1, sent to f.me.
        assertEquals("回0", text(item(list, 1), R.id.tv_pinglun_content_child));
        assertEquals("回复我：回1", text(item(list, 2), R.id.tv_pinglun_content_child));

        DetailFixture.scrollToEnd(list);
        assertEquals("点击加载更多", text(footer(), R.id.xrefreshview_footer_click_textview));
        footer().findViewById(R.id.xrefreshview_footer_click_textview).performClick();
        // The first footer click loads the remaining two replies, giving 12.
        TestSupport.waitFor(() -> rows() == 12);
        footer().findViewById(R.id.xrefreshview_footer_click_textview).performClick();
        // A second click finds nothing further and the footer switches to its no-more hint.
        TestSupport.waitFor(() -> "已无更多数据".equals(text(footer(), R.id.xrefreshview_footer_hint_textview)));

        // Scrolls back to the top so the pull starts a refresh, which reloads just the first ten.
        list.scrollBy(0, -100000);
        DetailFixture.pull(screen.findViewById(R.id.refreshview_child_comment));
        TestSupport.waitFor(() -> rows() == 10);
    }

    @Test
    public void likeAndUnlikeTheCommentAndAReply() {
        header.findViewById(R.id.iv_dianzan_img).performClick();
        // The count changes at once on the click, before the server has recorded the like, which
        // the next line polls for.
        assertEquals("(1)", text(header, R.id.tv_dianzan_text));
        TestSupport.waitFor(() -> comment.favors.contains(f.me.id));
        header.findViewById(R.id.iv_dianzan_img).performClick();
        assertEquals("(0)", text(header, R.id.tv_dianzan_text));
        TestSupport.waitFor(() -> comment.favors.isEmpty());

        // Reply 1 is the reply shown at list position 2.
        Community.Reply reply = comment.replies.get(1);
        item(list, 2).findViewById(R.id.ll_zan_ping_parent_child).performClick();
        assertEquals("(1)", text(item(list, 2), R.id.tv_dianzan_text_chlid));
        TestSupport.waitFor(() -> reply.favors.contains(f.me.id));
        item(list, 2).findViewById(R.id.ll_zan_ping_parent_child).performClick();
        assertEquals("(0)", text(item(list, 2), R.id.tv_dianzan_text_chlid));
        TestSupport.waitFor(() -> reply.favors.isEmpty());
    }

    @Test
    public void aGuestIsAskedToSignInToLike() {
        DetailFixture.signOut();
        header.findViewById(R.id.iv_dianzan_img).performClick();
        assertEquals("请先登录", DetailFixture.toast());
        ShadowToast.reset();
        item(list, 2).findViewById(R.id.ll_zan_ping_parent_child).performClick();
        assertEquals("请先登录", DetailFixture.toast());
        // A guest's taps leave both counts at zero.
        assertEquals("(0)", text(header, R.id.tv_dianzan_text));
        assertEquals("(0)", text(item(list, 2), R.id.tv_dianzan_text_chlid));
    }

    @Test
    public void replyToAReplyAndToTheCommentsAuthor() {
        // Row 2's reply was written by f.other, so the reply target is f.other under the name the
        // fixture gives that user.
        item(list, 2).performClick();
        Intent intent = started(screen, PublishCommentActivity.class);
        assertEquals(comment.id, intent.getIntExtra("CommentId", -1));
        assertEquals(f.other.id, intent.getIntExtra("UserId", -1));
        assertEquals("阿林", intent.getStringExtra("UserName"));

        // The header's comment icon replies to the comment's author, who is f.other as well.
        header.findViewById(R.id.iv_pinglun_img).performClick();
        intent = started(screen, PublishCommentActivity.class);
        assertEquals(comment.id, intent.getIntExtra("CommentId", -1));
        assertEquals(f.other.id, intent.getIntExtra("UserId", -1));
        PublishCommentActivity publish = Robolectric.buildActivity(PublishCommentActivity.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.et_input_text)).setText("同意");
        publish.findViewById(R.id.tv_send_btn).performClick();
        DetailFixture.waitForToast("对用户评论成功");
        // Index 12 is the first reply after the twelve seeded in setUp.
        Community.Reply sent = comment.replies.get(12);
        assertTrue(sent.owner == f.me && sent.to == f.other);
    }
}
