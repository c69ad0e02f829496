/*
 * Sends push broadcasts with the action prefix, category and package the push SDK uses, runs the
 * main looper so the receiver handles them, and reads which activity, if any, was started. Only an
 * opened notification leads to MessageListActivity, with message type 100 and the new-task flag;
 * the other three actions start nothing.
 */
package com.zendetor.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zendetor.TestSupport;
import com.zendetor.ui.mine.MessageListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push SDK's broadcasts, sent as the SDK sends them (its actions, the app's package as category). */
@RunWith(RobolectricTestRunner.class)
public class MyMessageListReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent send(String action) {
        // Category and package are both the app's own, so the broadcast reaches only the app's
        // receiver.
        Intent push = new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
        push.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "古镇");
        push.putExtra("cn.jpush.android.ALERT", "Bo 赞了你的动态");
        push.putExtra("cn.jpush.android.EXTRA", "{}");
        app.sendBroadcast(push);
        // Broadcasts are delivered on the main looper; idling runs the receiver before the started
        // activity is read, and that read is null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedNotificationOpensTheUnreadMessages() {
        Intent started = send("NOTIFICATION_OPENED");
        assertEquals(MessageListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(100, started.getIntExtra("messageType", 0));
        // Required by Android when an activity is started from a non-activity context such as a
        // receiver's.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theOtherActionsOnlyLog() {
        for (String action : new String[]{"REGISTRATION", "MESSAGE_RECEIVED", "NOTIFICATION_RECEIVED"}) {
            assertNull(send(action));
        }
    }
}
