/*
 * Builds HomePageActivity under Robolectric and checks the bottom tabs' fragment switching and
 * their selected icons, the permissions requested at start, the home banner's 3 s cycle with its
 * tap toast, and that a scenic-area row opens MainActivity. setUp resets shared test state, builds
 * the activity through resume and idles the main looper once, so fragment transactions and other
 * posted work have finished before any test reads the views. The helpers iconOf and cycle read
 * icon resources and step the banner clock.
 */
package com.zendetor.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.ui.home.HomeFragment;
import com.zendetor.view.widget.ImageCycleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    private HomePageActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // setup() leaves posted work such as fragment commits queued; idling runs it so the home
        // fragment is attached and visible.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int iconOf(int id) {
        // Robolectric remembers the resource id a drawable was inflated from; comparing it with
        // R.drawable ids shows which icon a tab's ImageView currently has as its background.
        return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void bottomTabsSwitchFragmentsAndSelectedIcons() {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The home fragment is added under its class name as tag; the community fragment is found
        // under the tag "101".
        Fragment home = fragments.findFragmentByTag(HomeFragment.class.getName());
        assertTrue(home.isVisible());
        assertEquals(R.drawable.home_select, iconOf(R.id.iv_home_page));
        assertEquals(R.drawable.community_normal, iconOf(R.id.iv_community));

        activity.findViewById(R.id.ll_community_parent).performClick();
        idle();
        Fragment community = fragments.findFragmentByTag("101");
        // Tabs switch by hiding and showing: the community fragment is added and shown while home
        // stays added but hidden.
        assertTrue(community.isAdded() && !community.isHidden());
        assertTrue(home.isHidden());
        assertEquals(R.drawable.home_normal, iconOf(R.id.iv_home_page));
        assertEquals(R.drawable.community_select, iconOf(R.id.iv_community));

        activity.findViewById(R.id.ll_home_page_parent).performClick();
        idle();
        // assertSame proves switching back reuses the same HomeFragment instance rather than
        // creating a new one.
        assertSame(home, fragments.findFragmentByTag(HomeFragment.class.getName()));
        assertFalse(home.isHidden());
        assertTrue(community.isHidden());
        assertEquals(R.drawable.home_select, iconOf(R.id.iv_home_page));
    }

    @Test
    public void startAsksForTheDeniedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Nothing is granted in the test environment, so all four permissions are requested
        // together under request code 4, in this order.
        assertEquals(4, request.requestCode);
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_PHONE_STATE", "android.permission.CAMERA"), Arrays.asList(request.requestedPermissions));
    }

    /** One banner period: the clock moves on 3 s and what was due runs. */
    private static void cycle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void bannerCyclesAndATapShowsItsPosition() {
        ImageCycleView banner = activity.findViewById(R.id.home_imagecycleview);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Three pages; each 3 s cycle moves one page, so after one cycle the item is 1 and after
        // two more it wraps to (1 + 2) % 3 = 0.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        cycle();
        assertEquals(1, pager.getCurrentItem());
        cycle();
        cycle();
        assertEquals(0, pager.getCurrentItem());

        // Paused with the screen, the banner stays put.
        activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).onPause();
        cycle();
        assertEquals(0, pager.getCurrentItem());

        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays pages side by side at multiples of its width and child order need not
            // match page order, so the page on screen is the child whose left edge is currentItem
            // × width.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                pager.getChildAt(i).performClick();
            }
        }
        // The toast text carries the tapped page's position, here 0.
        assertEquals("点击了:0", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void aScenicAreaOpensTheMapScreen() {
        RecyclerView list = activity.findViewById(R.id.recyclerview_scenic);
        // The first row of the scenic list; its name label and click listener come from the
        // adapter.
        View row = list.getChildAt(0);
        assertEquals("古北水镇", ((TextView) row.findViewById(R.id.scienc_name)).getText().toString());
        row.performClick();
        // The row click starts MainActivity, the map screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
