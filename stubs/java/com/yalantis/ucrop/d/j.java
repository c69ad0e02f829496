/*
 * Stand-in for the status-bar helper the app takes from the uCrop library (com.yalantis.ucrop.d.j):
 * a(activity).a(colour).c() colours the status bar, b(activity) is the status bar's height in px,
 * c(activity) turns the status bar's icons dark for a light bar.
 */
package com.yalantis.ucrop.d;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class j {

    private final Activity activity;
    private int colour = Color.TRANSPARENT;

    private j(Activity activity) {
        this.activity = activity;
    }

    public static j a(Activity activity) {
        return new j(activity);
    }

    public j a(int colour) {
        this.colour = colour;
        return this;
    }

    public void c() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(colour);
    }

    public static int b(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void c(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
