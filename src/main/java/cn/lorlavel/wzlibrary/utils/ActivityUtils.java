/*
 * Both queries ask ActivityManager for just the single front task and read its fields, giving null
 * or 0 when the list is null or empty.
 */
package cn.lorlavel.wzlibrary.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Reads the app's own front task: its top activity and how many activities it holds.
 */
public class ActivityUtils {

    /**
     * Class name of the top activity of the front task, null when no task is reported.
     */
    public static String getRunningActivity(Context context) {
        ActivityManager.RunningTaskInfo task = getTopTask(context);
        return task == null || task.topActivity == null ? null : task.topActivity.getClassName();
    }

    /**
     * Number of activities in the front task, 0 when no task is reported.
     */
    public static int getActivityNums(Context context) {
        ActivityManager.RunningTaskInfo task = getTopTask(context);
        return task == null ? 0 : task.numActivities;
    }

    public static ActivityManager.RunningTaskInfo getTopTask(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for at most one task puts the front one at index 0. On newer Android versions
        // this list is limited to the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
    }
}
