/*
 * Answers questions about the app's own tasks by querying ActivityManager.appTasks on every call.
 * findAppTask keeps only running tasks whose base activity belongs to this package. It then picks
 * the first one that matches the requested TaskType by base activity class name. countActivities,
 * isTaskRunning and isTopActivityAllowed all build on its result, and no state is kept between
 * calls.
 */
package app.caldanor.routing

import android.app.ActivityManager
import android.content.Context
import app.extension.isSupportedPlatform
import com.linecorp.caldanor.activity.LoginActivity
import com.linecorp.caldanor.activity.SplashActivity

internal class TaskInspectorImpl(
    private val applicationContext: Context
) : TaskInspector {

    /**
     * Use to count the number of activities inside a task based on the [taskType] provided.
     */
    override fun countActivities(taskType: TaskType): Int {
        // Returns 0 when no task matches.
        return findAppTask(taskType)?.taskInfo?.numActivities ?: 0
    }

    override fun isTaskRunning(): Boolean {
        val defaultTask = findAppTask(TaskType.DEFAULT_TASK)
        val defaultTaskBaseActivity = defaultTask?.taskInfo?.topActivity
        // True only when a default task exists and reports a top activity.
        return defaultTask != null && defaultTaskBaseActivity != null
    }

    override fun isTopActivityAllowed(isLoggedIn: Boolean): Boolean {
        val topActivity = findAppTask(TaskType.DEFAULT_TASK)?.taskInfo?.topActivity
        // The inner return exits isTopActivityAllowed directly; the elvis false applies only when
        // the default task or its top activity is missing.
        return topActivity?.let { topActivityNotNullable ->
            return getAllowedActivityClassNames(isLoggedIn)
                .contains(topActivityNotNullable.className)
        } ?: false
    }

    override fun findAppTask(taskType: TaskType): ActivityManager.AppTask? {
        val activityManager =
            applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Running state comes from taskInfo.isRunning on supported platforms and from the task id
        // otherwise.
        fun ActivityManager.AppTask.isRunning(): Boolean {
            return if (isSupportedPlatform()) {
                taskInfo.isRunning
            } else {
                // A task id of -1 marks a task that is not running
                taskInfo.id != -1
            }
        }

        // Tasks whose base activity is unknown or belongs to another package are dropped, so only
        // this app's own tasks remain.
        val validTasks = activityManager.appTasks.filter {
            val isTaskRunning = it.isRunning()
            val isBaseActivityIncludedInApp =
                it.taskInfo.baseActivity?.packageName == applicationContext.packageName

            isTaskRunning && isBaseActivityIncludedInApp
        }

        return when (taskType) {
            // The default task is the first valid one whose base is neither the deep-link loader
            // nor the external image receiver; when several qualify, the order of appTasks
            // decides.
            TaskType.DEFAULT_TASK -> validTasks.firstOrNull { appTask ->
                appTask.taskInfo.baseActivity?.className != DEEP_LINK_LOADER_ACTIVITY &&
                    appTask.taskInfo.baseActivity?.className != EXTERNAL_IMAGE_RECEIVER_ACTIVITY
            }
            TaskType.DEEP_LINK_LOADER_TASK -> validTasks.firstOrNull { appTask ->
                val baseActivityClassName = appTask.taskInfo.baseActivity?.className
                baseActivityClassName == DEEP_LINK_LOADER_ACTIVITY
            }
            TaskType.MEDIA_RECEIVER_TASK -> validTasks.firstOrNull { appTask ->
                val baseActivityClassName = appTask.taskInfo.baseActivity?.className
                baseActivityClassName == EXTERNAL_IMAGE_RECEIVER_ACTIVITY
            }
        }
    }

    /**
     * Lists the screen class names allowed on top of the default task; the maintenance dialog is
     * added only when logged in, giving eight names instead of seven.
     */
    fun getAllowedActivityClassNames(isLoggedIn: Boolean): ArrayList<String> {
        val allowedActivities = arrayListOf(
            MAIN_PAGE_ACTIVITY,
            STICKER_LIST_ACTIVITY,
            SETTINGS_ACTIVITY,
            IN_APP_BROWSER_ACTIVITY,
            NOTICE_NOTIFICATION_ACTIVITY,
            LoginActivity::class.java.name,
            SplashActivity::class.java.name
        )
        if (isLoggedIn) {
            allowedActivities.add(CUSTOM_MAINTENANCE_DIALOG_ACTIVITY)
        }
        return allowedActivities
    }

    /**
     * Screens are named by their class names, which are what the task info reports.
     */
    private companion object {
        const val DEEP_LINK_LOADER_ACTIVITY = "com.linecorp.caldanor.activity.DeepLinkLoaderActivity"
        const val EXTERNAL_IMAGE_RECEIVER_ACTIVITY = "com.linecorp.caldanor.activity.ExternalImageReceiverActivity"
        const val MAIN_PAGE_ACTIVITY = "com.linecorp.caldanor.activity.MainPageActivity"
        const val STICKER_LIST_ACTIVITY = "com.linecorp.caldanor.activity.StickerListActivity"
        const val SETTINGS_ACTIVITY = "com.linecorp.caldanor.activity.SettingsActivity"
        const val IN_APP_BROWSER_ACTIVITY = "com.linecorp.caldanor.activity.InAppBrowserActivity"
        const val NOTICE_NOTIFICATION_ACTIVITY = "jp.quatenex.common.android.notice.notification.NoticeNotificationActivity"
        const val CUSTOM_MAINTENANCE_DIALOG_ACTIVITY = "com.linecorp.caldanor.activity.CustomMaintenanceDialogActivity"
    }
}
