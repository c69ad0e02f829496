/*
 * Robolectric tests of the collection screen against the local server held by TwoUsers. setUp
 * signs Ann in to write eleven posts, then signs Bo in and has a CommunityPresenter collect post
 * ids 1 through 11 for Bo. It waits until the server records every collect, and only then builds
 * MyCollectActivity and waits for its first page of ten rows. The tests read rows newest first, so
 * row 0 is post id 11 and row 10 is "post 1". tearDown calls users.stop(), which
 * aFailedLoadEndsTheRefresh also calls before its refresh.
 */
package com.zendetor.ui.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.presenter.CommunityPresenter;
import com.zendetor.ui.callback.CommentActionView;
import com.zendetor.ui.community.CommentDetailActivity;
import com.zendetor.ui.community.PublishCommentActivity;
import com.zendetor.ui.community.ReportActivity;
import com.zendetor.ui.community.TwoUsers;
import com.zendetor.view.refreshview.XRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import localserver.BlogCalls;
import localserver.Community;
import localserver.LocalServer;

import static com.zendetor.ui.community.TwoUsers.opens;
import static com.zendetor.ui.community.TwoUsers.pull;
import static com.zendetor.ui.community.TwoUsers.rows;
import static com.zendetor.ui.community.TwoUsers.text;
import static org.junit.Assert.assertEquals;

/** My collection: Bo's collected posts of Ann's. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

    private TwoUsers users;
    private MyCollectActivity screen;
    private RecyclerView list;
    private XRefreshView refreshView;

    @Before
    public void setUp() throws IOException {
        users = new TwoUsers();
        users.signIn(TwoUsers.ANN);
        // Eleven posts give one full page of ten plus one row that only a load-more brings in; the
        // collect loop below assumes they received ids 1 through 11.
        for (int i = 1; i <= 11; i++) {
            users.post("post " + i);
        }
        users.signIn(TwoUsers.BO);
        // The presenter is built with no view, so only its server calls matter here. The following
        // wait polls the server's records rather than assuming the collect calls have already
        // finished.
        CommunityPresenter presenter = new CommunityPresenter((CommentActionView) null);
        for (int id = 1; id <= 11; id++) {
            presenter.collectBlog(users.bo, id, true);
        }
        TestSupport.waitFor(() -> users.server.community().posts.values().stream().allMatch(p -> p.collects.contains(users.bo)));
        screen = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        list = screen.findViewById(R.id.my_collection_recyclerview);
        refreshView = screen.findViewById(R.id.my_collection_refreshview);
        TestSupport.waitFor(() -> rows(list) == 10);
    }

    @After
    public void tearDown() {
        users.stop();
    }

    private View row(int at, int id) {
        return TwoUsers.row(list, at, id);
    }

    @Test
    public void collectedPostsPageByPageAndOneOpens() {
        assertEquals("我的收藏", text(screen.findViewById(R.id.main_title)));
        // After scrolling to the end, the pull of -300 asks for the second page, which holds the
        // single remaining post.
        TwoUsers.scrollToEnd(list);
        pull(refreshView, -300);
        TestSupport.waitFor(() -> rows(list) == 11);

        // Row 0 is the newest collected post, so the detail intent's BlogInfo carries id 11.
        Intent detail = opens(screen, row(0, R.id.community_item_parent), CommentDetailActivity.class);
        assertEquals(11, ((CommubityInfo) detail.getSerializableExtra("BlogInfo")).id);
    }

    @Test
    public void aFailedLoadMoreAsksForThatPageAgainAndAnEmptyRefreshEmptiesTheList() {
        // Replaces the list route with one that calls BlogCalls.register on the server and answers
        // with a failure. The loop below expects a later pull to bring the eleventh row, so the
        // page that failed is fetched again.
        users.server.route("/collection_list/", r -> {
            BlogCalls.register(users.server);
            return LocalServer.fail(1, "busy");
        });
        TwoUsers.scrollToEnd(list);
        // Each poll that still sees fewer than eleven rows pulls again, since the failed load-more
        // has to ask for the same page once more.
        TestSupport.waitFor(() -> {
            if (rows(list) == 11) return true;
            pull(refreshView, -300);
            return false;
        });
        assertEquals("post 1", text(row(10, R.id.tv_community_content_text)));

        // With every collect removed on the server, a refresh pulled by 300 gets an empty first
        // page, and the list must drop all ten rows.
        users.server.community().posts.values().forEach(p -> p.collects.clear());
        row(0, R.id.tv_community_content_text);
        pull(refreshView, 300);
        TestSupport.waitFor(() -> rows(list) == 0);
    }

    @Test
    public void withNoSignedInUserARefreshJustEnds() {
        // With no signed-in user, the refresh header (child 0 of the XRefreshView) still has to
        // reach "刷新完成".
        MyApplication.currentUser = null;
        MyCollectActivity signedOut = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        XRefreshView view = signedOut.findViewById(R.id.my_collection_refreshview);
        pull(view, 300);
        assertEquals("刷新完成", text(view.getChildAt(0)));
    }

    @Test
    public void rowActionsLikeUncollectCommentAndReport() {
        // Post id 11 is the newest and so sits in row 0.
        Community.Post newest = users.server.community().posts.get(11);
        // The like and collect icons are clicked in turn. The wait checks on the server that Bo
        // now likes the post and that the second click removed the collect.
        row(0, R.id.iv_zan_img).performClick();
        row(0, R.id.iv_shou_img).performClick();
        TestSupport.waitFor(() -> newest.favors.contains(users.bo) && !newest.collects.contains(users.bo));
        // The comment icon and the report area each open their screen with the post's id 11: as
        // "Blogid" for the comment screen, and inside the "userInfo" extra for the report screen.
        assertEquals(11, opens(screen, row(0, R.id.iv_ping_img), PublishCommentActivity.class).getIntExtra("Blogid", 0));
        Intent report = opens(screen, row(0, R.id.rl_btn_report_list_parent), ReportActivity.class);
        assertEquals(11, ((CommubityInfo) report.getSerializableExtra("userInfo")).id);

        // Refreshed, the post no longer collected is gone.
        pull(refreshView, 300);
        TestSupport.waitFor(() -> rows(list) == 10 && text(row(0, R.id.tv_community_content_text)).equals("post 10"));
    }

    @Test
    public void aFailedLoadEndsTheRefresh() {
        // With users stopped before the pull, the refresh must still end with "刷新完成" and keep the
        // ten rows already shown.
        users.stop();
        pull(refreshView, 300);
        TextView header = (TextView) refreshView.getChildAt(0);
        TestSupport.waitFor(() -> header.getText().toString().equals("刷新完成"));
        assertEquals(10, rows(list));
    }
}
