/*
 * Runs the whole app in one Robolectric test. After a reset, it starts a local server on a free
 * port, points the app's server setting at it, and resolves every launcher activity through the
 * package manager. Each activity is built, set up and given three seconds of main-looper time. Its
 * visible texts are then printed in tree order, and its decor view is drawn into a PNG. Results go
 * to standard output instead of assertions, so only an exception makes the test fail.
 */
package com.zendetor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import localserver.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The app's start (README): the local server (stubs/server), the application with its "server"
 * setting pointing there, then each launcher entry of the manifest, each
 * printed as the texts its screen shows and saved as target/screen-<Activity>.png. Run it with
 * `mvn -q test -Dtest=StartApp`; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.reset();
        // Port 0 asks the system for any free port; address() gives the host:port that the setting
        // expects.
        LocalServer server = LocalServer.start(0);
        TestSupport.useServer(server.address());
        System.out.println("Local server on " + server.address());
        System.out.println("Application started: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        for (ResolveInfo entry : entries) {
            String name = entry.activityInfo.name;
            Class<? extends Activity> type;
            try {
                // A manifest entry with no class on the classpath is reported and skipped instead
                // of failing the run.
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("== " + name + ": not in the build yet");
                continue;
            }
            // setup() drives the activity through create, start and resume and makes it visible.
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // waitFor idles the main looper on each 10 ms pass, so queued work such as server
            // answers runs for three seconds. The condition only becomes true when that time is
            // up, well under waitFor's 15 s limit.
            long until = System.currentTimeMillis() + 3000;
            TestSupport.waitFor(() -> System.currentTimeMillis() > until);
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("== " + name + " shows:" + texts);
            System.out.println("   screenshot: " + screenshot(root, type.getSimpleName()));
        }
        server.stop();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text is shown in square brackets; an empty field shows its hint in parentheses
            // instead.
            if (text != null && text.length() > 0) {
                out.append("\n   [").append(text).append(']');
            } else if (hint != null && hint.length() > 0) {
                out.append("\n   (").append(hint).append(')');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String screenshot(View root, String name) throws IOException {
        // A view that has not been laid out has zero size, so 1080 x 1920 is used to give
        // createBitmap positive dimensions.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + name + ".png");
        // Creates target/ if it does not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }
}
