/*
 * Keeps a process-wide stack of open activities behind one eagerly created instance. Callers push
 * each activity as it opens, and can remove or finish one, read the top one or finish them all.
 * The stack itself is created only on the first push, so pushActivity has to run before the other
 * calls.
 */
package com.zendetor.tool;

import android.app.Activity;

import java.util.Stack;

/**
 * App 界面管理
 */
public class ActivityStack {

    private static Stack<Activity> activityStack = null;
    private static ActivityStack instance = new ActivityStack();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * 移除Activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * 获取栈顶Activity
     */
    public Activity getTopActivity() {
        return !activityStack.empty() ? activityStack.lastElement() : null;
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        // Each pass finishes and removes the current top, so the loop ends once every pushed
        // activity has been finished.
        while (!activityStack.empty()) {
            finishActivity(getTopActivity());
        }
    }

    /**
     * 添加Activity到栈
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

}
