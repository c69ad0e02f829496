/*
 * Bridges Java and the native layer: native code calls the private static methods to show a dialog
 * through a Handler or to set the notification flag, and Java sends the package name, scene state
 * and exit down through native methods.
 */
package com.zendetor.tool;

import android.os.Handler;
import android.os.Message;

import com.zendetor.MyApplication;

import org.cocos2dx.lib.Cocos2dxHandler;

/**
 * 跟java打交道的工具类
 */
public class JniHelperUtil {
	private static Handler mHandler;
	
	/**
	 * Must run before native code calls showTipDialog, which uses mHandler without a null check.
	 */
	public static void init(Handler handler){
		mHandler = handler;
	}

	/**
	 * C调用Java，让HandlerMessage处理
	 */
	private static void showTipDialog(String title, String message) {
		Message msg = mHandler.obtainMessage();
		msg.what = 1;

		Cocos2dxHandler.DialogMessage dialogMessage = new Cocos2dxHandler.DialogMessage(title, message);
		dialogMessage.title = title;
		dialogMessage.message = message;
		msg.obj = dialogMessage;
		msg.sendToTarget();
	}

	private static void setNotify(boolean isEnabled) {
		MyApplication.notifyEnabled = isEnabled;
	}

	/**
	 * 传递包名给native层
	 */
	public static native void setPackageName(String packageName);

	/**
	 * 设置场景类型
	 */
	public static native void setSceneType(int sceneType, int layerType, boolean musicOn, boolean chinese, boolean notifyEnabled);

	public static native void exitApp();
}
