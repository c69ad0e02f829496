package com.zendetor;

import android.content.Context;
import android.os.Looper;

import com.zendetor.net.HttpClient;
import com.zendetor.tool.ShareManager;
import com.zendetor.tool.SoundManager;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;

import localserver.LocalServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the app's singletons outlive one test in Robolectric's sandbox, and the
 * answers of OkHttp arrive on the main looper, which a test has to run.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Drops the singletons that hold the previous test's application context, and the loading
     * dialog's count of requests the previous test left unanswered.
     */
    public static void reset() {
        try {
            for (Class<?> singleton : new Class<?>[]{HttpClient.class, ShareManager.class, SoundManager.class}) {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Field loadingCount = BaseActivity.class.getDeclaredField("loadingCount");
            loadingCount.setAccessible(true);
            loadingCount.set(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ToastUtil.instance = null;
        MyApplication.currentUser = null;
    }

    /**
     * A fresh start against a new in-process local server: singletons dropped, the app's requests
     * pointed at the server, no cookies, the texts loaded.
     */
    public static LocalServer startServer() throws IOException {
        reset();
        LocalServer server = LocalServer.start(0);
        useServer(server.address());
        HttpClient.getInstance().getCookieJar().clear();
        waitForStrings();
        return server;
    }

    /** Points every request of the app at this host:port (the app's "server" setting). */
    public static void useServer(String address) {
        MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("server", address).commit();
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for LanguageLoader, which MyApplication starts on a worker thread. */
    public static void waitForStrings() {
        waitFor(() -> MyApplication.currentStrings != null);
    }
}
