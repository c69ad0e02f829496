/*
 * Robolectric tests of the follow and fan lists for Ann's page, opened with type 100 for fans and
 * 101 for follows while Bo or Ann is signed in. setUp makes Bo Ann's first fan, adds ten more fans
 * "fan 1" to "fan 10", and makes Ann follow Bo. Ann therefore has eleven fans, one more than a
 * page, and a single follow. open builds the screen with an intent carrying the type and a
 * GBUserDetialInfo holding only Ann's id, then waits for the expected row count. The tests read
 * rows in the order the fans were added.
 */
package com.zendetor.ui.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.ui.community.TwoUsers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import localserver.BlogCalls;
import localserver.LocalServer;

import static com.zendetor.ui.community.TwoUsers.rows;
import static com.zendetor.ui.community.TwoUsers.text;
import static com.zendetor.ui.mine.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;

/** Follows ("好友", 101) and fans ("粉丝", 100) of the user whose page opened the list. */
@RunWith(RobolectricTestRunner.class)
public class MyFollowedUserActivityTest {

    private TwoUsers users;
    private MyFollowedUserActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws IOException {
        users = new TwoUsers();
        users.server.users().following(users.bo).add(users.ann);
        for (int i = 1; i <= 10; i++) {
            // Fan 1 gets sex 0 and fans 2 to 10 get 1; since row 1 holds fan 1, the fans test
            // expects the female icon there.
            users.fan(users.ann, "fan " + i).sex = i == 1 ? 0 : 1;
        }
        users.server.users().following(users.ann).add(users.bo);
        users.signIn(TwoUsers.BO);
    }

    @After
    public void tearDown() {
        users.stop();
    }

    private void open(int type, int rows) {
        GBUserDetialInfo ann = new GBUserDetialInfo();
        ann.id = users.ann;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFollowedUserActivity.class)
                .putExtra("type", type).putExtra("userinfo", ann);
        screen = Robolectric.buildActivity(MyFollowedUserActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.my_followed_user_recyclerview);
        // open returns only after the list shows exactly the given number of rows.
        TestSupport.waitFor(() -> rows(list) == rows);
    }

    private View row(int at, int id) {
        return TwoUsers.row(list, at, id);
    }

    /** The drawable Glide was asked to load into the row's sex icon (its request is the view's tag). */
    private int sexIcon(int at) throws ReflectiveOperationException {
        Object request = row(at, R.id.iv_sex_view).getTag();
        // The request's field is read reflectively, so a request class without a field named
        // "model" throws here, and a model that is not an Integer fails the cast.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return (Integer) model.get(request);
    }

    @Test
    public void fansOfThatUserPageByPageWithTheirFollowState() throws ReflectiveOperationException {
        open(100, 10);
        assertEquals("粉丝", text(screen.findViewById(R.id.main_title)));
        // Row 0 is Bo, Ann's first fan; row 1 is fan 1, whom Bo does not follow, so its button
        // offers "关注".
        assertEquals("Bo", text(row(0, R.id.tv_followed_user_name)));
        assertEquals(R.drawable.male_icon, sexIcon(0));
        assertEquals(R.drawable.female_icon, sexIcon(1));
        assertEquals("关注", text(row(1, R.id.btn_cancel_followed)));

        // A failed page is asked for again.
        users.server.route("/followed_list/", r -> {
            BlogCalls.register(users.server);
            return LocalServer.fail(1, "busy");
        });
        TestSupport.waitFor(() -> {
            if (rows(list) == 11) return true;
            // Scrolling to the footer runs the looper, which may bring the page in first.
            View more = row(10, R.id.xrefreshview_footer_click_textview);
            if (more != null) more.performClick();
            return false;
        });
        assertEquals("fan 10", text(row(10, R.id.tv_followed_user_name)));
    }

    @Test
    public void followsOfThatUser() throws ReflectiveOperationException {
        // Ann follows only Bo, so the list has one row.
        open(101, 1);
        assertEquals("好友", text(screen.findViewById(R.id.main_title)));
        assertEquals("Bo", text(row(0, R.id.tv_followed_user_name)));

        // Reopened with Ann signed in, the row for Bo shows "已关注" because the viewer now follows
        // that user.
        users.signIn(TwoUsers.ANN);
        open(101, 1);
        assertEquals(R.drawable.male_icon, sexIcon(0));
        assertEquals("已关注", text(row(0, R.id.btn_cancel_followed)));

        // Refreshed after the last follow is undone, the list is empty.
        users.server.users().following(users.ann).clear();
        TwoUsers.pull(screen.findViewById(R.id.my_followed_user_refreshview), 300);
        TestSupport.waitFor(() -> rows(list) == 0);
    }

    @Test
    public void followFromARowTellsTheResult() {
        open(100, 10);
        // Bo follows fan 1 from row 1; the server then holds two follows for Bo, Ann and fan 1.
        row(1, R.id.btn_cancel_followed).performClick();
        waitForToast("关注成功");
        assertEquals("已关注", text(row(1, R.id.btn_cancel_followed)));
        assertEquals(2, users.server.users().following(users.bo).size());

        // The second tap unfollows. The label flips back at once, before the server count drops to
        // one, which the wait then confirms.
        row(1, R.id.btn_cancel_followed).performClick();
        assertEquals("关注", text(row(1, R.id.btn_cancel_followed)));
        TestSupport.waitFor(() -> users.server.users().following(users.bo).size() == 1);

        // The network's own toast follows at once in the same toast; the texts shown are kept.
        List<String> shown = new ArrayList<>();
        ((TextView) ShadowToast.getLatestToast().getView()).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        // With users stopped, the third tap's request fails. The watcher records each text the
        // reused toast view shows until "关注失败" is among them.
        users.stop();
        row(1, R.id.btn_cancel_followed).performClick();
        TestSupport.waitFor(() -> shown.contains("关注失败"));
    }
}
