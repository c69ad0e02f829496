package com.zendetor.ui;

import android.view.View;

import com.zendetor.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map screen. For now only PathOverlay's cache; the map-screen issue completes this class.
 */
public class MainActivity extends BaseActivity {

    /**
     * Mark views near each boutique route, by route number + "cn"/"en" (PathOverlay), kept for the
     * process lifetime.
     */
    public static Map<String, List<View>> viewRefs = new HashMap<>();
}
