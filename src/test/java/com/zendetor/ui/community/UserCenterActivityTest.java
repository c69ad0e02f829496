/*
 * Tests UserCenterActivity against TwoUsers' server. setUp signs Ann in and publishes "post 1" to
 * "post 11", so the first load shows 10 rows newest first and the eleventh appears only after
 * scrolling to the end. open signs in as the given phone, builds the page for user_id and waits
 * until the list holds the expected row count and the header shows a name. The header is the
 * list's first row, so post rows start at adapter position 1. Tests change server state directly
 * before open to decide what the header and rows show.
 */
package com.zendetor.ui.community;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.tool.CommonUtils;
import com.zendetor.ui.mine.MyFollowedUserActivity;
import com.zendetor.view.GuzhenHeader;
import com.zendetor.view.refreshview.XRefreshView;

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

import static com.zendetor.ui.community.TwoUsers.opens;
import static com.zendetor.ui.community.TwoUsers.rows;
import static com.zendetor.ui.community.TwoUsers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's page (UserCenterActivity): Bo looks at Ann's page, Ann at her own. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    /**
     * Rebuilt per test; its server is stopped in tearDown.
     */
    private TwoUsers users;
    private UserCenterActivity page;
    private RecyclerView list;

    @Before
    public void setUp() throws IOException {
        users = new TwoUsers();
        users.signIn(TwoUsers.ANN);
        // Eleven posts, one more than the 10 rows the first load shows, so a second load is needed
        // for the last one.
        for (int i = 1; i <= 11; i++) {
            users.post("post " + i);
        }
    }

    @After
    public void tearDown() {
        users.stop();
    }

    private void open(String as, int userId) {
        // Ten rows is the first load when setUp's posts are all present.
        open(as, userId, 10);
    }

    private void open(String as, int userId, int posts) {
        // Signed in before the page is built, since whose page it is decides whether the follow
        // button shows.
        users.signIn(as);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra("user_id", userId);
        page = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        list = page.findViewById(R.id.recyclerview_user_center);
        // Both conditions are polled, so the test starts only once the posts and the header's name
        // have both arrived.
        TestSupport.waitFor(() -> rows(list) == posts && text(header(R.id.tv_user_name)).length() > 0);
    }

    private View header(int id) {
        // getChildAt(0) is the first attached row, which is the header only while the list is at
        // its top; tests read the header before scrolling.
        return list.getChildAt(0).findViewById(id);
    }

    /** The view of the row showing the post at data position at (the header is row 0). */
    private View row(int at, int id) {
        // Adds one for the header, so data position 0 is adapter position 1.
        return TwoUsers.row(list, at + 1, id);
    }

    @Test
    public void headerShowsTheUserAndThePostsPageInAndRefresh() {
        // With groupId 1 the test expects the name in red and the header's flag visible.
        users.server.users().get(users.ann).groupId = 1;
        users.server.users().get(users.ann).signature = "小桥流水";
        // Ann follows Bo and two seeded users follow Ann, which gives one follow and two fans; Bo
        // does not follow Ann, so the button offers to follow.
        users.server.users().following(users.ann).add(users.bo);
        users.fan(users.ann, "Cy");
        users.fan(users.ann, "Di");
        open(TwoUsers.BO, users.ann);

        assertEquals("Ann", text(header(R.id.tv_user_name)));
        assertEquals(Color.parseColor("#e92323"), ((TextView) header(R.id.tv_user_name)).getCurrentTextColor());
        assertEquals(View.VISIBLE, ((GuzhenHeader) header(R.id.user_header)).getHeaderFlag().getVisibility());
        ImageView sex = (ImageView) header(R.id.iv_sex_icon);
        assertEquals(R.drawable.female_icon, shadowOf(sex.getBackground()).getCreatedFromResId());
        assertEquals("关注：1", text(header(R.id.tv_guanzhu_num)));
        assertEquals("粉丝：2", text(header(R.id.tv_fensi_num)));
        assertEquals("小桥流水", text(header(R.id.tv_signature)));
        assertEquals(View.VISIBLE, header(R.id.guanzhu_btn).getVisibility());
        assertEquals("关注", text(header(R.id.guanzhu_btn)));
        // Newest first: data row 0 shows the eleventh post.
        assertEquals("post 11", text(row(0, R.id.tv_community_content_text)));

        TwoUsers.scrollToEnd(list);
        // The load at the end adds one row, 10 to 11, and the last row, data position 10, is the
        // oldest post.
        TestSupport.waitFor(() -> rows(list) == 11);
        assertEquals("post 1", text(row(10, R.id.tv_community_content_text)));
    }

    @Test
    public void ownPageHidesTheFollowButtonAndItsRefreshEndsOnAnEmptyPage() {
        // With no posts, open waits for 0 rows instead of 10.
        users.server.community().posts.clear();
        open(TwoUsers.ANN, users.ann, 0);
        assertEquals(View.GONE, header(R.id.guanzhu_btn).getVisibility());
        assertEquals(0, rows(list));

        // A refresh of a page without posts ends; after a new post the next one shows it.
        XRefreshView refreshView = page.findViewById(R.id.refreshview_user_center);
        // The refresh header is the XRefreshView's first child, and its text tells when a refresh
        // has ended.
        TextView refreshHeader = (TextView) refreshView.getChildAt(0);
        refreshView.scrollToTop();
        TestSupport.waitFor(() -> refreshHeader.getText().toString().equals("刷新完成"));
        users.post("first");
        refreshView.scrollToTop();
        TestSupport.waitFor(() -> rows(list) == 1);
        // Once the post is gone, the next refresh empties the list.
        users.server.community().posts.clear();
        refreshView.scrollToTop();
        TestSupport.waitFor(() -> rows(list) == 0);
    }

    @Test
    public void titleBarFadesInAsTheHeaderScrollsAway() {
        open(TwoUsers.BO, users.ann);
        View titleBar = page.findViewById(R.id.titleBar);
        // The title's text starts fully transparent.
        assertEquals(0, Color.alpha(((TextView) page.findViewById(R.id.main_title)).getCurrentTextColor()));
        int headerHeight = list.getChildAt(0).getHeight();
        // Scrolling to 10 px short of the header's height gives a partly faded bar with no bottom
        // line; 20 px more passes the header, and the bar is then opaque with the line and the
        // user's name shown.
        list.scrollBy(0, headerHeight - 10);
        int alpha = Color.alpha(((ColorDrawable) titleBar.getBackground()).getColor());
        assertTrue(alpha > 0 && alpha < 255);
        assertEquals(View.GONE, page.findViewById(R.id.lineBottom).getVisibility());
        list.scrollBy(0, 20);
        assertEquals(255, Color.alpha(((ColorDrawable) titleBar.getBackground()).getColor()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.lineBottom).getVisibility());
        assertEquals("Ann", text(page.findViewById(R.id.main_title)));
    }

    @Test
    public void followFromTheHeaderAndBackOnFailure() {
        open(TwoUsers.BO, users.ann);
        // The button text changes at once, before the server records the follow.
        header(R.id.guanzhu_btn).performClick();
        assertEquals("已关注", text(header(R.id.guanzhu_btn)));
        TestSupport.waitFor(() -> users.server.users().followers(users.ann).contains(users.bo));

        // With the server stopped, the second tap flips the button back at once, and the failed
        // request then restores the followed state.
        users.stop();
        header(R.id.guanzhu_btn).performClick();
        assertEquals("关注", text(header(R.id.guanzhu_btn)));
        TestSupport.waitFor(() -> text(header(R.id.guanzhu_btn)).equals("已关注"));
    }

    @Test
    public void aGuestIsAskedToSignInToFollow() {
        open(TwoUsers.BO, users.ann);
        // The user is cleared after the page is open, so the page itself still shows Ann's
        // profile.
        MyApplication.currentUser = null;
        CommonUtils.clearUserInfo();
        header(R.id.guanzhu_btn).performClick();
        assertEquals("请先登录", text(ShadowToast.getLatestToast().getView()));
        assertEquals("关注", text(header(R.id.guanzhu_btn)));
        assertFalse(users.server.users().followers(users.ann).contains(users.bo));
    }

    @Test
    public void countsOpenTheFollowsAndTheFansOfThisUser() {
        open(TwoUsers.BO, users.ann);
        Intent follows = opens(page, header(R.id.tv_guanzhu_num), MyFollowedUserActivity.class);
        // Type 101 opens the follow list and 100 the fan list; both carry Ann's info, not the
        // viewer's.
        assertEquals(101, follows.getIntExtra("type", 0));
        assertEquals(users.ann, ((GBUserDetialInfo) follows.getSerializableExtra("userinfo")).id);
        Intent fans = opens(page, header(R.id.tv_fensi_num), MyFollowedUserActivity.class);
        assertEquals(100, fans.getIntExtra("type", 0));
        assertEquals(users.ann, ((GBUserDetialInfo) fans.getSerializableExtra("userinfo")).id);
    }

    @Test
    public void rowActionsLikeCollectCommentReportAndOpen() {
        open(TwoUsers.BO, users.ann);
        // Posts are keyed by id; id 11 is the eleventh post, shown in data row 0.
        Community.Post newest = users.server.community().posts.get(11);
        row(0, R.id.iv_zan_img).performClick();
        row(0, R.id.iv_shou_img).performClick();
        TestSupport.waitFor(() -> newest.favors.contains(users.bo) && newest.collects.contains(users.bo));
        // The like count reads 1 once Bo's like is in.
        assertEquals("1", text(row(0, R.id.tv_zan_text)));

        assertEquals(11, opens(page, row(0, R.id.iv_ping_img), PublishCommentActivity.class).getIntExtra("Blogid", 0));
        // Adapter position 1 is the first post's row; tapping the row itself opens its detail.
        Intent detail = opens(page, list.findViewHolderForAdapterPosition(1).itemView, CommentDetailActivity.class);
        assertEquals(11, ((CommubityInfo) detail.getSerializableExtra("BlogInfo")).id);

        // On someone else's post the row menu's single action is report.
        row(0, R.id.rl_btn_report_list_parent).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("举报", text(menu.getContentView().findViewById(R.id.tv_menu_action)));
        Intent report = opens(page, menu.getContentView().findViewById(R.id.tv_menu_action), ReportActivity.class);
        assertEquals(11, ((CommubityInfo) report.getSerializableExtra("userInfo")).id);
    }

    @Test
    public void ownPostIsDeletedFromTheMenu() {
        open(TwoUsers.ANN, users.ann);
        row(0, R.id.rl_btn_report_list_parent).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // On her own post, Ann's menu offers delete instead.
        assertEquals("删除", text(menu.getContentView().findViewById(R.id.tv_menu_action)));
        menu.getContentView().findViewById(R.id.tv_menu_action).performClick();
        // The row is removed from the list at once, 10 to 9, before the server drops the post.
        assertEquals(9, rows(list));
        TestSupport.waitFor(() -> !users.server.community().posts.containsKey(11));
        assertEquals("post 10", text(row(0, R.id.tv_community_content_text)));
        // The action also closes the menu.
        assertFalse(menu.isShowing());
    }
}
