/*
 * Checks that tapping the avatar of a GuzhenHeader, built in code with no attributes, starts
 * nothing before setUserId. After setUserId(42), the same tap starts UserCenterActivity with 42 as
 * "user_id".
 */
package com.zendetor.view;

import android.app.Activity;
import android.content.Intent;

import com.zendetor.R;
import com.zendetor.TestSupport;
import com.zendetor.ui.community.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuzhenHeaderTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void tappingTheAvatarOpensThatUsersPageOnlyWhenAUserIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuzhenHeader header = new GuzhenHeader(activity, null);
        activity.setContentView(header);

        header.findViewById(R.id.header).performClick();
        // Without a user id, the tap starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());

        header.setUserId(42);
        header.findViewById(R.id.header).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(42, started.getIntExtra("user_id", 0));
    }
}
