/*
 * Keeps a static stack of pushed activities. existActivity checks whether an activity is on it,
 * and finishAllActivity finishes each in push order and then empties the stack.
 */
package cn.drabenor.glassmanager.util;

import android.app.Activity;

import java.util.Stack;

public final class WorkflowManager {
    private static final Stack<Activity> activityStack = new Stack<Activity>();

    private WorkflowManager() {
    }

    public static boolean existActivity(Activity activity) {
        return activityStack.contains(activity);
    }

    public static void pushActivity(Activity instance) {
        activityStack.push(instance);
    }

    public static final void finishAllActivity() {
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            activityStack.get(i).finish();
        }
        // Clearing after the loop means the finished activities are no longer tracked, so
        // existActivity returns false for them.
        activityStack.clear();
    }

}
