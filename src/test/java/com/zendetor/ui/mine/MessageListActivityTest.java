/*
 * Covers the list of messages one user receives when another user likes or collects her posts or
 * follows her. TwoUsers supplies the server, both accounts and sign-in; boActs makes the second
 * user act through CommunityPresenter; open builds MessageListActivity for a message type and
 * waits for a given row count. The tests check row texts and the screens rows open, the unread
 * banner in CommunityFragment, paging of unread and history lists, and single and bulk deletion
 * through confirmation dialogs.
 */
package com.zendetor.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.presenter.CommunityPresenter;
import com.zendetor.ui.callback.CommentActionView;
import com.zendetor.ui.community.CommentDetailActivity;
import com.zendetor.ui.community.CommunityFragment;
import com.zendetor.ui.community.TwoUsers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import static com.zendetor.ui.community.TwoUsers.opens;
import static com.zendetor.ui.community.TwoUsers.rows;
import static com.zendetor.ui.community.TwoUsers.text;
import static com.zendetor.ui.mine.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Ann's messages about what Bo did to her posts and to her. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    private TwoUsers users;
    private MessageListActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws IOException {
        // setUp signs in as ANN and posts "hello", which becomes post id 1, the target of every
        // action in boActs.
        users = new TwoUsers();
        users.signIn(TwoUsers.ANN);
        users.post("hello");
    }

    @After
    public void tearDown() {
        users.stop();
    }

    /** Bo likes and collects Ann's first post, then follows her; Ann signs in again. */
    private void boActs() {
        users.signIn(TwoUsers.BO);
        // The presenter gets no view because only the resulting server messages matter here.
        CommunityPresenter presenter = new CommunityPresenter((CommentActionView) null);
        presenter.favorBlog(users.bo, 1, true);
        // Waiting after each action fixes the order of the three messages, which the row
        // assertions rely on.
        TestSupport.waitFor(() -> users.server.community().messages.size() == 1);
        presenter.collectBlog(users.bo, 1, true);
        TestSupport.waitFor(() -> users.server.community().messages.size() == 2);
        presenter.followUser(users.bo, users.ann, true);
        TestSupport.waitFor(() -> users.server.community().messages.size() == 3);
        // Signing back in as ANN makes the message screens load her messages, not those of the
        // acting user.
        users.signIn(TwoUsers.ANN);
    }

    private void open(int type, int rows) {
        // The messageType extra selects the list: the banner opens 100, which shows unread
        // messages, while 101 shows all of them page by page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class).putExtra("messageType", type);
        screen = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.message_recyclerview);
        TestSupport.waitFor(() -> rows(list) == rows);
    }

    private View row(int at, int id) {
        return TwoUsers.row(list, at, id);
    }

    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsTellWhoDidWhatToWhichPostAndOpenIt() {
        boActs();
        open(100, 3);
        assertEquals("消息列表", text(screen.findViewById(R.id.main_title)));
        assertEquals("Bo", text(row(0, R.id.tv_user_name)));
        // Rows come newest first: the follow is at 0, the collect at 1 and the like at 2; a follow
        // names no post, so its description is empty.
        assertEquals("关注了你", text(row(0, R.id.tv_message_content)));
        assertEquals("", text(row(0, R.id.tv_message_descript)));
        assertEquals("收藏了你的动态", text(row(1, R.id.tv_message_content)));
        assertEquals("赞了你的动态", text(row(2, R.id.tv_message_content)));
        assertEquals("hello", text(row(2, R.id.tv_message_descript)));

        // Both the whole row and its header image open the detail of post 1.
        Intent detail = opens(screen, row(2, R.id.rl_root_view), CommentDetailActivity.class);
        assertEquals(1, ((CommubityInfo) detail.getSerializableExtra("BlogInfo")).id);
        detail = opens(screen, row(1, R.id.iv_big_header_top), CommentDetailActivity.class);
        assertEquals(1, ((CommubityInfo) detail.getSerializableExtra("BlogInfo")).id);
    }

    @Test
    public void theBannerOpensTheUnreadOnesAndReadingThemDropsTheCount() {
        boActs();
        // Hosts CommunityFragment in a plain FragmentActivity so its message banner can be checked
        // on its own.
        ActivityController<FragmentActivity> feed = Robolectric.buildActivity(FragmentActivity.class).setup();
        feed.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CommunityFragment.newInstance(100)).commitNow();
        TestSupport.waitFor(() -> feed.get().findViewById(R.id.rl_massage_parent) != null
                && feed.get().findViewById(R.id.rl_massage_parent).getVisibility() == View.VISIBLE);
        View banner = feed.get().findViewById(R.id.rl_massage_parent);
        assertEquals("3条新消息", text(feed.get().findViewById(R.id.tv_message)));
        assertEquals(100, opens(feed.get(), banner, MessageListActivity.class).getIntExtra("messageType", 0));

        open(100, 3);
        // Opening the unread list marks the messages read; pausing and resuming the feed refreshes
        // it, after which the banner is hidden.
        feed.pause().resume();
        TestSupport.waitFor(() -> users.server.community().messages(users.server.users().get(users.ann), true).isEmpty());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void unreadShowsAPageOfTheUnreadOnesAndHistoryPagesThroughAll() {
        // Ten more posts make ids 2 to 11, so the second user can like eleven posts in total.
        for (int i = 2; i <= 11; i++) {
            users.post("post " + i);
        }
        users.signIn(TwoUsers.BO);
        CommunityPresenter presenter = new CommunityPresenter((CommentActionView) null);
        for (int id = 1; id <= 11; id++) {
            presenter.favorBlog(users.bo, id, true);
        }
        TestSupport.waitFor(() -> users.server.community().messages.size() == 11);
        users.signIn(TwoUsers.ANN);

        // The first unread view shows a page of 10 and marks them read, so reopening shows the 1
        // left; history shows 10 and loads the eleventh on scrolling to the end.
        open(100, 10);
        open(100, 1);
        open(101, 10);
        TwoUsers.scrollToEnd(list);
        TestSupport.waitFor(() -> rows(list) == 11);
    }

    @Test
    public void deleteOneThenAnotherThenClearAll() {
        boActs();
        open(101, 3);
        // Removing a row shows at once, before the server confirms; the server count is checked
        // only after the success toast.
        row(0, R.id.rl_root_view).performLongClick();
        confirm("确认删除");
        assertEquals(2, rows(list));
        waitForToast("删除成功");
        assertEquals(2, users.server.community().messages.size());

        row(1, R.id.rl_root_view).performLongClick();
        confirm("确认删除");
        // After the first deletion, row 1 is the like, so the collect is the one left.
        assertEquals("收藏了你的动态", text(row(0, R.id.tv_message_content)));
        TestSupport.waitFor(() -> users.server.community().messages.size() == 1);
        assertEquals("收藏了你的动态", users.server.community().messages.get(0).text);

        screen.findViewById(R.id.main_right_text).performClick();
        confirm("全部删除");
        assertEquals(0, rows(list));
        TestSupport.waitFor(() -> users.server.community().messages.isEmpty());
        // No click in this flow opens another screen.
        assertNull(TwoUsers.nextStarted());
    }
}
