/*
 * Handles broadcasts from the push library by matching the intent's action string. Registration
 * and custom-message actions are only logged. A received notification has its bundle checked, and
 * an opened notification starts MessageListActivity with messageType 100. Any other action is
 * logged as unhandled.
 */
package com.zendetor.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendetor.tool.Logger;
import com.zendetor.ui.mine.MessageListActivity;

/**
 * 自定义推送接收器
 */
public class MyMessageListReceiver extends BroadcastReceiver {
	private NotificationManager	notificationManager;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The NotificationManager is fetched on the first broadcast and kept for later ones.
		if (null == notificationManager) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			Logger.debug("MyMessageListReceiver","JPush用户注册成功");
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Logger.debug("MyMessageListReceiver","接受到推送下来的自定义消息");
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Logger.debug("MyMessageListReceiver","接受到推送下来的通知");
			handleNotification(context, bundle);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Logger.debug("MyMessageListReceiver","用户点击打开了通知");
			Intent startMessageList = new Intent(context, MessageListActivity.class);
			startMessageList.putExtra("messageType", 100);
			// A receiver's context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK
			// to start an activity from it.
			startMessageList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startMessageList);
		} else {
			Logger.debug("MyMessageListReceiver","Unhandled intent - " + intent.getAction());
		}
	}

	private void handleNotification(Context context, Bundle bundle){
		// Title, alert text and extra are read from the bundle; a missing or empty title only
		// produces a warning log.
		String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		String content = bundle.getString("cn.jpush.android.ALERT");
		String extra = bundle.getString("cn.jpush.android.EXTRA");
		if (TextUtils.isEmpty(title)) {
			Logger.warn("MyMessageListReceiver", "Unexpected: empty title (friend). Give up");
		}
	}
}
