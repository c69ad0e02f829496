package com.zendetor.tool;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕尺寸与dp转换
 * init must run first (MyApplication.onCreate).
 */
public class DensityUtil {

    public static int screenWidth;
    /** The longer side of the screen in px: the 8192 px map height is shown at displaySize / 8192. */
    public static int displaySize;
    public static int displayWidth;
    private static float density = 1;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        displayWidth = dm.widthPixels;
        displaySize = Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * {measured width, measured height} of a view that has not been laid out yet.
     */
    public static int[] measureView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }
}
