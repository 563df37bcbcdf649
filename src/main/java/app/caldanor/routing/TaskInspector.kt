package app.caldanor.routing

import android.app.ActivityManager

interface TaskInspector {
    /**
     * Use to get a running task based on [taskType] provided.
     * Returns `AppTask` if the app is running. Otherwise, returns null.
     */
    fun findAppTask(taskType: TaskType): ActivityManager.AppTask?

    /**
     * Use to count the number of activities inside a task based on the [taskType] provided.
     */
    fun countActivities(taskType: TaskType): Int

    /**
     * True only when a default task exists and reports a top activity.
     */
    fun isTaskRunning(): Boolean

    /**
     * Whether the default task's top activity is an allowed one, given login state.
     */
    fun isTopActivityAllowed(isLoggedIn: Boolean): Boolean
}
