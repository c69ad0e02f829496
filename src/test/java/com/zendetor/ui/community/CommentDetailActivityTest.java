/*
 * Tests run CommentDetailActivity against DetailFixture's local server. open() passes a
 * CommubityInfo extra, either a full row from the server or just an id, with an optional
 * from=CommunityList flag. It then builds the activity and waits until rows or a visible footer
 * hint appear. Position 0 of the list is the post header. Its three count tabs (comments, likes,
 * collects) switch the rows under it, each paging ten at a time. Tests cover header fields, paging
 * and refresh on every tab, likes and collects that revert when the call fails, commenting, the
 * delete and report menu, inline and full-screen video, picture preview, comment row actions,
 * guest sign-in prompts, and following the author.
 */
package com.zendetor.ui.community;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.adapter.CommentDetailAdapter;
import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.tool.video.SampleVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;

import localserver.Community;
import localserver.User;

import static com.zendetor.ui.community.DetailFixture.item;
import static com.zendetor.ui.community.DetailFixture.started;
import static com.zendetor.ui.community.DetailFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post's detail page, opened from a feed row (or from a post id), against the local server. */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {

    private DetailFixture f;
    /**
     * Kept so the video test can run the activity to destroy.
     */
    private ActivityController<CommentDetailActivity> controller;
    private CommentDetailActivity screen;
    private RecyclerView list;
    private View header;

    @Before
    public void setUp() throws IOException {
        f = new DetailFixture();
    }

    @After
    public void tearDown() {
        f.server.stop();
    }

    /**
     * Converts the server's view of the post for f.me into the feed-row bean the screen is opened
     * with.
     */
    private void open(Community.Post post, boolean fromFeed) {
        open(f.row(f.community.post(post, f.me), CommubityInfo.class), fromFeed);
    }

    private void open(CommubityInfo row, boolean fromFeed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class);
        intent.putExtra("BlogInfo", row);
        if (fromFeed) intent.putExtra("from", "CommunityList");
        controller = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.recyclerview_comment_detail);
        header = item(list, 0);
        // Either condition ends the wait: a post with no comments shows only the footer hint, and
        // one with comments shows rows.
        TestSupport.waitFor(() -> footerHint() != null || rows() > 0);
    }

    private int rows() {
        return ((CommentDetailAdapter) list.getAdapter()).getDataCount();
    }

    private String footerHint() {
        View footer = ((CommentDetailAdapter) list.getAdapter()).getLoadMoreFooter();
        View hint = footer.findViewById(R.id.xrefreshview_footer_hint_textview);
        // Returns null while the hint is hidden, so callers can tell an empty hint from no hint.
        return hint.getVisibility() == View.VISIBLE ? text(footer, R.id.xrefreshview_footer_hint_textview) : null;
    }

    private int background(int id) {
        // Compares by the resource id a drawable was inflated from, which the shadow records.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String picture(String name) {
        return Community.picture("http://127.0.0.1:1/files/" + name, 640, 480);
    }

    @Test
    public void headerFromTheFeedRowAndReloadedFromGetBlog() {
        Community.Post post = f.post(f.other, "老街的桥", picture("a.png"), picture("b.png"));
        post.site = "东门";
        // The author's own like makes the header read 赞(1).
        post.favors.add(f.other.id);
        f.community.addComment(post, f.me, "好看");
        open(post, true);
        assertEquals("阿林", text(header, R.id.tv_pinglun_name_top));
        assertEquals("刚刚", text(header, R.id.tv_pinglun_time_top));
        assertEquals("老街的桥", text(header, R.id.tv_community_content_text));
        assertEquals("东门", text(header, R.id.tv_top_dingwei));
        assertEquals("评论(1)", text(header, R.id.tv_pinglun_num_top));
        assertEquals("赞(1)", text(header, R.id.tv_dianzan_num_top));
        assertEquals("收藏(0)", text(header, R.id.tv_shoucang_num_top));
        ViewGroup pictures = header.findViewById(R.id.picture_grid_layout_parent);
        // The picture parent's first child holds one view per picture, two here.
        assertEquals(2, ((ViewGroup) pictures.getChildAt(0)).getChildCount());
        assertEquals("动态详情", text(screen.findViewById(R.id.titleBar), R.id.main_title));

        CommubityInfo idOnly = new CommubityInfo();
        idOnly.id = post.id;
        // Opening with only the id and no feed flag means the header has to be filled from the
        // server, so the test polls for the content text.
        open(idOnly, false);
        TestSupport.waitFor(() -> "老街的桥".equals(text(header, R.id.tv_community_content_text)));
        assertEquals("阿林", text(header, R.id.tv_pinglun_name_top));
        assertEquals("赞(1)", text(header, R.id.tv_dianzan_num_top));
    }

    @Test
    public void eachTabPagesRefreshesAndEndsWithNoMore() {
        Community.Post post = f.post(f.other, "老街");
        // Twelve users each comment, like and collect, so every tab holds twelve entries: ten on
        // the first page and two more after scrolling.
        for (int i = 0; i < 12; i++) {
            User user = f.user("客" + i);
            f.community.addComment(post, user, "评论" + i);
            post.favors.add(user.id);
            post.collects.add(user.id);
        }
        open(post, true);
        int[] tabs = {R.id.tv_pinglun_num_top, R.id.tv_dianzan_num_top, R.id.tv_shoucang_num_top};
        for (int tab : tabs) {
            header.findViewById(tab).performClick();
            TestSupport.waitFor(() -> rows() == 10);
            DetailFixture.scrollToEnd(list);
            TestSupport.waitFor(() -> rows() == 12);
            DetailFixture.scrollToEnd(list);
            TestSupport.waitFor(() -> "已无更多数据".equals(footerHint()));
            // Back to the top so the pull triggers a refresh, which resets to the first ten.
            list.scrollBy(0, -100000);
            DetailFixture.pull(screen.findViewById(R.id.refreshview_comment_detail));
            TestSupport.waitFor(() -> rows() == 10);
        }
        header.findViewById(R.id.tv_pinglun_num_top).performClick();
        TestSupport.waitFor(() -> rows() == 10);
        // Comments are listed newest first, so row 1 after the refresh is 评论11, the last one
        // added.
        assertEquals("评论11", text(item(list, 1), R.id.tv_pinglun_content));
    }

    @Test
    public void likeAndCollectThePostAndGoBackWhenTheCallFails() {
        Community.Post post = f.post(f.other, "老街");
        open(post, true);
        screen.findViewById(R.id.iv_zan_img).performClick();
        // The icon flips on the click itself, before the server call returns.
        assertEquals(R.drawable.icon_zan, background(R.id.iv_zan_img));
        TestSupport.waitFor(() -> "赞(1)".equals(text(header, R.id.tv_dianzan_num_top)));
        assertTrue(post.favors.contains(f.me.id));
        screen.findViewById(R.id.iv_shou_img).performClick();
        assertEquals(R.drawable.icon_collection, background(R.id.iv_shou_img));
        TestSupport.waitFor(() -> "收藏(1)".equals(text(header, R.id.tv_shoucang_num_top)));
        assertTrue(post.collects.contains(f.me.id));
        screen.findViewById(R.id.iv_zan_img).performClick();
        TestSupport.waitFor(() -> "赞(0)".equals(text(header, R.id.tv_dianzan_num_top)));
        assertTrue(post.favors.isEmpty());

        // Pointing requests at port 1 makes every later call fail.
        TestSupport.useServer("127.0.0.1:1");
        screen.findViewById(R.id.iv_zan_img).performClick();
        screen.findViewById(R.id.iv_shou_img).performClick();
        // Right after the taps, the like icon already shows the new state. After the failures,
        // both icons return to their earlier state: not liked and collected.
        assertEquals(R.drawable.icon_zan, background(R.id.iv_zan_img));
        TestSupport.waitFor(() -> background(R.id.iv_zan_img) == R.drawable.icon_un_zan_black_mid
                && background(R.id.iv_shou_img) == R.drawable.icon_collection);
        assertEquals("赞(0)", text(header, R.id.tv_dianzan_num_top));
        // The header counts stay at their server values through the failed calls.
        assertEquals("收藏(1)", text(header, R.id.tv_shoucang_num_top));
    }

    @Test
    public void commentOnThePostAppearsInTheCommentsTab() throws InterruptedException {
        Community.Post post = f.post(f.other, "老街");
        open(post, true);
        for (String comment : new String[]{"桥很好看", "水也清"}) {
            // Without the pause, the second tap on the comment icon could be treated as a repeat
            // and ignored.
            Thread.sleep(300); // ClickGuard
            screen.findViewById(R.id.iv_ping_img).performClick();
            Intent intent = started(screen, PublishCommentActivity.class);
            assertEquals(post.id, intent.getIntExtra("Blogid", -1));
            PublishCommentActivity publish = Robolectric.buildActivity(PublishCommentActivity.class, intent).setup().get();
            ((EditText) publish.findViewById(R.id.et_input_text)).setText(comment);
            ShadowToast.reset();
            publish.findViewById(R.id.tv_send_btn).performClick();
            DetailFixture.waitForToast("对动态评论成功");
            assertTrue(publish.isFinishing());
        }
        // The newest comment is listed first, so 水也清 sits at row 1 and 桥很好看 at row 2.
        assertEquals(2, rows());
        assertEquals("评论(2)", text(header, R.id.tv_pinglun_num_top));
        assertEquals("水也清", text(item(list, 1), R.id.tv_pinglun_content));
        assertEquals("桥很好看", text(item(list, 2), R.id.tv_pinglun_content));
        // The viewer's own comments show 我 as the author name.
        assertEquals("我", text(item(list, 1), R.id.tv_pinglun_name));
    }

    @Test
    public void postMenuDeletesOwnPostAndReportsAnothers() {
        Community.Post mine = f.post(f.me, "我的");
        open(mine, true);
        // The follow button is hidden on one's own post.
        assertEquals(View.GONE, header.findViewById(R.id.guanzhu_btn).getVisibility());
        header.findViewById(R.id.rl_btn_report_list_parent).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("删除", text(menu.getContentView(), R.id.tv_menu_action));
        menu.getContentView().findViewById(R.id.tv_menu_action).performClick();
        TestSupport.waitFor(() -> screen.isFinishing());
        // Deleting finishes the screen and removes the post from the server.
        assertFalse(f.community.posts.containsKey(mine.id));

        Community.Post theirs = f.post(f.other, "别人的");
        open(theirs, true);
        header.findViewById(R.id.rl_btn_report_list_parent).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("举报", text(menu.getContentView(), R.id.tv_menu_action));
        menu.getContentView().findViewById(R.id.tv_menu_action).performClick();
        Intent report = started(screen, ReportActivity.class);
        assertEquals(theirs.id, ((CommubityInfo) report.getSerializableExtra("userInfo")).id);
    }

    @Test
    public void inlineVideoPlaysAndFullScreenOpensThePlayer() {
        Community.Post post = f.post(f.other, "视频", Community.picture("http://127.0.0.1:1/files/v.mp4", 1280, 720));
        // Type 1 makes the post a video post, so the header shows the video container.
        post.type = 1;
        open(post, true);
        assertEquals(View.VISIBLE, header.findViewById(R.id.rl_video_containor).getVisibility());
        SampleVideo player = header.findViewById(R.id.video_player);
        // In SampleVideo, child 3 is the start control and child 0 is the VideoView. These indices
        // follow the player's layout and break if it changes.
        player.getChildAt(3).performClick();
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) player.getChildAt(0)).getCurrentVideoState());
        player.getFullscreenButton().performClick();
        Intent intent = started(screen, PlayVideoActivity.class);
        assertEquals(post.id, ((CommubityInfo) intent.getSerializableExtra("VideoInfo")).id);
        assertTrue(intent.getBooleanExtra("TRANSITION", false));
        // Destroying the screen must stop the inline video.
        controller.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, shadowOf((VideoView) player.getChildAt(0)).getCurrentVideoState());
    }

    @Test
    public void aPictureOpensThePreview() {
        // Registering a handler for this VIEW intent lets a check for a handling activity succeed,
        // so the preview intent can be started.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://127.0.0.1:1/files/b.png"), "image/*");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, viewer);
        open(f.post(f.other, "两张", picture("a.png"), picture("b.png")), true);
        ViewGroup grid = (ViewGroup) ((ViewGroup) header.findViewById(R.id.picture_grid_layout_parent)).getChildAt(0);
        // The second picture's tap must open a viewer on b.png's URL.
        grid.getChildAt(1).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals("http://127.0.0.1:1/files/b.png", preview.getDataString());
    }

    @Test
    public void commentRowsReplyOpenRepliesLikeUnlikeAndOpenUsers() {
        Community.Post post = f.post(f.other, "老街");
        Community.Comment comment = f.community.addComment(post, f.other, "第一");
        User third = f.user("阿木");
        f.community.addReply(comment, third, f.other, "一");
        // Markup in a reply is expected to show literally, not be rendered.
        f.community.addReply(comment, f.other, third, "<b>二</b>");
        f.community.addReply(comment, f.me, f.other, "三");
        post.favors.add(third.id);
        open(post, true);
        View row = item(list, 1);
        // The row shows the first two replies as name-replies-to-name lines, plus a count of all
        // three.
        assertEquals("阿木回复阿林：一", text(row, R.id.tv_child_comment1));
        assertEquals("阿林回复阿木：<b>二</b>", text(row, R.id.tv_child_comment2));
        assertEquals("3条回复", text(row, R.id.tv_to_more_comment));

        // Tapping the comment body replies to the comment's author.
        row.findViewById(R.id.rl_pinglun_parent).performClick();
        Intent reply = started(screen, PublishCommentActivity.class);
        assertEquals(comment.id, reply.getIntExtra("CommentId", -1));
        assertEquals(f.other.id, reply.getIntExtra("UserId", -1));
        PublishCommentActivity publish = Robolectric.buildActivity(PublishCommentActivity.class, reply).setup().get();
        assertEquals("回复阿林", ((EditText) publish.findViewById(R.id.et_input_text)).getHint().toString());
        // Tapping a shown reply targets that reply's writer, third, instead of the comment's
        // author.
        row.findViewById(R.id.tv_child_comment1).performClick();
        reply = started(screen, PublishCommentActivity.class);
        assertEquals(comment.id, reply.getIntExtra("CommentId", -1));
        assertEquals(third.id, reply.getIntExtra("UserId", -1));
        assertEquals("阿木", reply.getStringExtra("UserName"));
        row.findViewById(R.id.tv_to_more_comment).performClick();
        Intent replies = started(screen, ChildCommentActivity.class);
        assertEquals(comment.id, ((CommentDetailInfo) replies.getSerializableExtra("CommentDetailInfo")).id);

        // Comment rows show a bare number, unlike the header's bracketed counts.
        row.findViewById(R.id.iv_dianzan_img).performClick();
        TestSupport.waitFor(() -> comment.favors.contains(f.me.id));
        assertEquals("1", text(item(list, 1), R.id.tv_dianzan_text));
        item(list, 1).findViewById(R.id.iv_dianzan_img).performClick();
        TestSupport.waitFor(() -> comment.favors.isEmpty());
        assertEquals("0", text(item(list, 1), R.id.tv_dianzan_text));

        // The avatar on a comment row opens the comment author's user page.
        item(list, 1).findViewById(R.id.header).performClick();
        assertEquals(f.other.id, started(screen, UserCenterActivity.class).getIntExtra("user_id", -1));
        // The likes tab lists only third, whose like was added before the screen opened.
        header.findViewById(R.id.tv_dianzan_num_top).performClick();
        TestSupport.waitFor(() -> rows() == 1);
        assertEquals("阿木", text(item(list, 1), R.id.tv_name_user));
        item(list, 1).findViewById(R.id.rl_favor_list_item).performClick();
        assertEquals(third.id, started(screen, UserCenterActivity.class).getIntExtra("user_id", -1));
    }

    @Test
    public void aGuestIsAskedToSignInToLikeCollectFollowOrLikeAComment() {
        Community.Post post = f.post(f.other, "老街");
        Community.Comment comment = f.community.addComment(post, f.other, "第一");
        DetailFixture.signOut();
        open(post, true);
        int[] taps = {R.id.iv_zan_img, R.id.iv_shou_img, R.id.guanzhu_btn};
        for (int id : taps) {
            ShadowToast.reset();
            screen.findViewById(id).performClick();
            assertEquals("请先登录", DetailFixture.toast());
        }
        // After the guest's taps, both icons keep their unliked and uncollected drawables.
        assertEquals(R.drawable.icon_un_zan_black_mid, background(R.id.iv_zan_img));
        assertEquals(R.drawable.icon_un_collection_black_mid, background(R.id.iv_shou_img));
        assertEquals("关注", text(header, R.id.guanzhu_btn));
        ShadowToast.reset();
        item(list, 1).findViewById(R.id.iv_dianzan_img).performClick();
        assertEquals("请先登录", DetailFixture.toast());
        assertEquals("0", text(item(list, 1), R.id.tv_dianzan_text));
        // The menu offers report, not delete, because a guest does not own the post.
        header.findViewById(R.id.rl_btn_report_list_parent).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("举报", text(menu.getContentView(), R.id.tv_menu_action));
        assertTrue(post.favors.isEmpty() && post.collects.isEmpty() && comment.favors.isEmpty());
    }

    @Test
    public void followTheAuthorFromTheHeader() {
        open(f.post(f.other, "老街"), true);
        View follow = header.findViewById(R.id.guanzhu_btn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals("关注", text(header, R.id.guanzhu_btn));
        follow.performClick();
        // The button text changes on the click, before the server confirms with the toast.
        assertEquals("已关注", text(header, R.id.guanzhu_btn));
        DetailFixture.waitForToast("关注成功");
        assertTrue(f.server.users().following(f.me.id).contains(f.other.id));
    }
}
