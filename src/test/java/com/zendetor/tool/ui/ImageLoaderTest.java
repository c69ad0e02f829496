/*
 * Loads a drawable resource into a 48 by 48 ImageView attached to a live activity through
 * ImageLoader.loadAvatar. The load finishes asynchronously, so the test polls until the view has a
 * drawable instead of asserting right away.
 */
package com.zendetor.tool.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendetor.R;
import com.zendetor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void loadsAnImageIntoAnImageView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(48, 48));

        ImageLoader.loadAvatar(activity, R.drawable.icon_logo, view);

        // Passes once any drawable is set; the image content itself isn't compared.
        TestSupport.waitFor(() -> view.getDrawable() != null);
    }
}
