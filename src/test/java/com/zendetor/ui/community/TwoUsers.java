/*
 * Starts a fresh local server and registers two users through the app's own login and profile
 * presenters, with this class as the view callback for all of them. Every callback only increments
 * answers, so each wait takes a snapshot of answers and polls until it grows; this relies on one
 * request being in flight at a time. After construction Bo is the signed-in user, because he
 * registers last. Static helpers drive views on the main looper: pull fakes a drag, row and
 * scrollToEnd scroll and then idle the looper so layout runs, and opens clicks a view and checks
 * which activity started.
 */
package com.zendetor.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.TestSupport;
import com.zendetor.net.HttpClient;
import com.zendetor.presenter.LoginPresenter;
import com.zendetor.presenter.LoginPresenter2;
import com.zendetor.presenter.ModifyUserInfoPresenter;
import com.zendetor.presenter.PublishBlogPresenter;
import com.zendetor.ui.callback.PageView;
import com.zendetor.ui.callback.PagerView;
import com.zendetor.ui.callback.TabView;
import com.zendetor.ui.callback.TextResultView;
import com.zendetor.view.refreshview.XRefreshView;
import com.zendetor.view.refreshview.recyclerview.BaseRecyclerAdapter;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import localserver.LocalServer;
import localserver.User;

import static org.robolectric.Shadows.shadowOf;

/**
 * The in-process local server with two users made through the app's own calls: Ann (female), who
 * posts, and Bo (male), who acts on her posts. The community tests share it.
 */
public class TwoUsers implements PagerView, TabView, PageView, TextResultView {

    /**
     * The two phone numbers signIn uses; whether a phone is already known on the server decides
     * which presenter asks for the code.
     */
    public static final String ANN = "13600000001", BO = "13600000002";

    public final LocalServer server;
    /**
     * Server ids returned by signIn during registration.
     */
    public final int ann, bo;
    /**
     * Count of presenter callbacks received, success or failure alike; it only grows.
     */
    private int answers;

    /**
     * The order matters: reset app state, start the server, point the app at its address and wait
     * for strings before any presenter call.
     */
    public TwoUsers() throws IOException {
        TestSupport.reset();
        server = LocalServer.start(0);
        TestSupport.useServer(server.address());
        TestSupport.waitForStrings();
        ann = register(ANN, "Ann", 0);
        bo = register(BO, "Bo", 1);
    }

    /** Signs in with a code sent to the phone; a new phone registers. */
    public int signIn(String phone) {
        // Clears the cookies and the current user so the previous session does not carry over, and
        // so the wait at the end sees a user only after this verifyCode.
        HttpClient.getInstance().getCookieJar().clear();
        MyApplication.currentUser = null;
        // Snapshot taken before the request, so the wait below ends on this request's callback,
        // not on an earlier one.
        int seen = answers;
        if (server.users().findByPhone(phone) == null) {
            new LoginPresenter2(this).sendCode(phone);
        } else {
            new LoginPresenter(this).sendVerificationCode(phone);
        }
        TestSupport.waitFor(() -> answers > seen);
        Map<String, String> code = new HashMap<>();
        code.put("phone", phone);
        // Reads the code the server stored for this phone, so no message has to be received.
        code.put("code", server.users().code(phone));
        new LoginPresenter2(this).verifyCode(code);
        TestSupport.waitFor(() -> MyApplication.currentUser != null);
        return MyApplication.currentUser.id;
    }

    /**
     * Name and sex are sent one after the other, each waited for, so the two requests never
     * overlap; Ann gets sex 0 and Bo gets 1.
     */
    private int register(String phone, String name, int sex) {
        int id = signIn(phone);
        ModifyUserInfoPresenter modify = new ModifyUserInfoPresenter(this);
        modify.modifyName(id, name);
        answer();
        modify.modifySex(id, sex);
        answer();
        return id;
    }

    /** The signed-in user publishes a text post. */
    public void post(String content) {
        // A text post: type 0, an empty picture list, and the signed-in user as owner.
        Map<String, Object> post = new HashMap<>();
        post.put("owner_id", MyApplication.currentUser.id);
        post.put("type", 0);
        post.put("content", content);
        new PublishBlogPresenter(this).publishBlog(post, new ArrayList<>(), null);
        answer();
    }

    /** Another user follows the given one (seeded: many of them are needed for paging). */
    public User fan(int of, String name) {
        // Written straight into the server's store, bypassing the app, so no callback is waited
        // for.
        User user = server.users().add();
        user.name = name;
        // following(user.id) is the new user's own follow list, so the new user becomes a follower
        // of of.
        server.users().following(user.id).add(of);
        return user;
    }

    /**
     * Ends on any callback, failure included, so callers check server state when the outcome
     * matters.
     */
    private void answer() {
        int seen = answers;
        TestSupport.waitFor(() -> answers > seen);
    }

    public void stop() {
        server.stop();
    }

    /** Drags the list down (distance > 0) or up at its end (distance < 0) and lets go. */
    public static void pull(XRefreshView view, int distance) {
        // All events share one down time. The first move goes 20 px in the drag direction and the
        // second to the full distance; for example, distance -300 gives y values 400, 380, 100 and
        // then the release at 100.
        long t = SystemClock.uptimeMillis();
        int from = distance > 0 ? 50 : 400;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, from + Integer.signum(distance) * 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, from + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, from + distance, 0));
        // Idling runs the work the release posted, such as the refresh or the list's settling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view id in the list's row at adapter position at. */
    public static View row(RecyclerView list, int at, int id) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so the list is
        // scrolled there and laid out first.
        list.scrollToPosition(at);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(at).itemView.findViewById(id);
    }

    public static void scrollToEnd(RecyclerView list) {
        // 100000 px is past any list in these tests, so the scroll ends at the last row.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int rows(RecyclerView list) {
        // Counts the adapter's data items only; in UserCenterActivityTest the header sits at
        // position 0 and is not counted.
        return ((BaseRecyclerAdapter) list.getAdapter()).getDataCount();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static Intent nextStarted() {
        // Removes the intent from the queue, so each started activity is read only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Intent opens(Activity from, View view, Class<?> screen) {
        view.performClick();
        Intent next = nextStarted();
        // A click that starts nothing, or starts another screen, fails with the intent that was
        // actually started.
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("did not open " + screen.getSimpleName() + ": " + next);
        }
        return next;
    }

    public void onRegisterFailed(int code) { answers++; }
    public void onCodeFailed(int code, String message) { answers++; }
    public void onLoginFailed(int code) { answers++; }
    public void onLoginSuccess() { answers++; }
    public void onRegisterSuccess() { answers++; }
    public void onCodeSent() { answers++; }
    public void onModifyFailed(int code) { answers++; }
    public void onModifySuccess() { answers++; }
    public void onPublished(String s) { answers++; }
}
