/*
 * Sets up a local server with two users and signs the first in, for the post, comment and reply
 * screen tests. The constructor blocks until MyApplication.currentUser is set. Instance helpers
 * add users and posts to the server's Community. The static helpers check which activity was
 * started, read the latest toast or a TextView, pull a refresh view down, scroll a list to its end
 * and fetch a list's item views. Several of them poll through TestSupport.waitFor, because server
 * answers come in asynchronously.
 */
package com.zendetor.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendetor.MyApplication;
import com.zendetor.TestSupport;
import com.zendetor.net.HttpClient;
import com.zendetor.presenter.LoginPresenter;
import com.zendetor.tool.CommonUtils;
import com.zendetor.ui.callback.TabView;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import localserver.Community;
import localserver.LocalServer;
import localserver.User;

import static org.robolectric.Shadows.shadowOf;

/** The post, comment and reply screens' tests: a local server with two users, "我" signed in. */
class DetailFixture {

    /**
     * The running local server, and its Community; tests add posts here and read back what the app
     * sent.
     */
    final LocalServer server;
    final Community community;
    final User me;
    final User other;

    DetailFixture() throws IOException {
        server = TestSupport.startServer();
        community = server.community();
        me = user("我");
        other = user("阿林");
        // The callbacks are left empty. Login success is observed by polling
        // MyApplication.currentUser below instead, so the constructor returns only once the
        // session exists.
        new LoginPresenter(new TabView() {
            public void onLoginFailed(int code) { }
            public void onCodeFailed(int code, String message) { }
            public void onLoginSuccess() { }
            public void onCodeSent() { }
        }).login(me.phone, "abc123");
        TestSupport.waitFor(() -> MyApplication.currentUser != null);
    }

    /** Signs "我" out: a guest from here on. */
    static void signOut() {
        // Signing out has to clear all three: the in-memory user, the stored user info and the
        // HTTP cookie jar. Otherwise the server would still see a session on later requests.
        MyApplication.currentUser = null;
        CommonUtils.clearUserInfo();
        HttpClient.getInstance().getCookieJar().clear();
    }

    User user(String name) {
        User user = server.users().add();
        // The phone number is derived from the server-assigned id, so each added user gets a
        // distinct 11-digit number. For example, id 3 gives "138" + 10000003 = "13810000003".
        user.phone = "138" + (10000000 + user.id);
        user.name = name;
        user.password = "abc123";
        return user;
    }

    Community.Post post(User owner, String content, String... urls) {
        Community.Post post = new Community.Post();
        post.owner = owner;
        post.content = content;
        // The urls are kept in the order given, and the post is stored only after they are all
        // set.
        for (String url : urls) post.urls.add(url);
        community.add(post);
        return post;
    }

    /** The post as the feed hands it on (a /blog_list/ row seen by me). */
    <T> T row(Object data, Class<T> type) {
        // A JSON round trip turns the server's object into the app's bean type by matching field
        // names. Fields with no match stay at their defaults.
        return new Gson().fromJson(new Gson().toJson(data), type);
    }

    static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the recorded start. The check fails both when nothing
        // was started and when a different screen was.
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("did not open " + screen.getSimpleName() + ": " + intent);
        }
        return intent;
    }

    static String toast() {
        // Returns null while no toast has been shown. The toast's view is read as a TextView.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static void waitForToast(String text) {
        TestSupport.waitFor(() -> text.equals(toast()));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void pull(View refreshView) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=200, moves 20 px and then on to y=500, and lifts there: 300 px
        // of downward drag at 10 ms steps.
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 220, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 500, 0));
        TestSupport.waitFor(() -> true);
    }

    static void scrollToEnd(RecyclerView list) {
        // 100000 px is far more than any test list holds, so the list lands on its last item. That
        // is what makes the screens ask for the next page.
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> true);
    }

    /** The list's item views in adapter order (header and footer included). */
    static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A holder is null for a position that is not laid out. Scrolling there and waiting until
        // it is bound keeps callers from getting null on long lists.
        if (holder == null) {
            list.scrollToPosition(position);
            TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }
}
