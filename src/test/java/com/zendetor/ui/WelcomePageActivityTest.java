/*
 * Tests cover the guide pager of WelcomePageActivity. On the first launch of a test it shows six
 * pages and stays open; a second launch in the same test goes straight to SplashVideoActivity and
 * finishes, so state from the first launch carries over until TestSupport.reset runs before the
 * next test. The last page's enter button opens the splash. Pages left behind by a jump recycle
 * their bitmap and get new, unrecycled ones when shown again. Opened with from=setting, the screen
 * shows a back view instead of any enter button, and that back view finishes the activity without
 * starting anything.
 */
package com.zendetor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zendetor.R;
import com.zendetor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** The enter button shown on the pages the pager holds now, or null. */
    private static View shownEnterButton(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.tiyan_btn);
            if (button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void guideShowsOnFirstLaunchOnlyThenSplash() {
        WelcomePageActivity first = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        ViewPager pager = first.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        assertFalse(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        // The second build in the same test sees whatever the first launch left behind, which is
        // why it skips the guide.
        WelcomePageActivity second = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        assertTrue(second.isFinishing());
        assertEquals(SplashVideoActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastPageEnterButtonOpensSplash() {
        WelcomePageActivity activity = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // On a normal launch the back view is hidden; only the settings entry shows it.
        assertEquals(View.GONE, activity.findViewById(R.id.page_back).getVisibility());
        // Passing false jumps without animation. Idling the main looper then lets the pager create
        // the new pages and destroy the far ones.
        pager.setCurrentItem(5, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        shownEnterButton(pager).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(SplashVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesLeftBehindFreeTheirImage() {
        WelcomePageActivity activity = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Right after setup, child 0 holds the first page, so this captures page 0's bitmap before
        // any jump.
        ImageView firstImage = pager.getChildAt(0).findViewById(R.id.welcome_bg_image);
        Bitmap first = ((BitmapDrawable) firstImage.getDrawable()).getBitmap();
        pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Jumping to page 5 puts page 0 outside the pager's offscreen range, so it is destroyed
        // and its bitmap must be recycled.
        assertTrue(first.isRecycled());
        // the pages shown again come back with fresh images
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Every page held after returning to page 0 must show a live bitmap. Destroyed pages
        // therefore have to load a new image instead of reusing the recycled one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.welcome_bg_image);
            assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
        }
    }

    @Test
    public void fromSettingsBackClosesAndNoEnterButton() {
        // The from=setting extra is the only difference from a normal launch in this test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomePageActivity.class).putExtra("from", "setting");
        WelcomePageActivity activity = Robolectric.buildActivity(WelcomePageActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(5, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Even on the last page, no held page shows the enter button when the screen was opened
        // from settings.
        assertNull(shownEnterButton(pager));

        View back = activity.findViewById(R.id.page_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();

        assertTrue(activity.isFinishing());
        // Back finishes the screen without opening the splash.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
