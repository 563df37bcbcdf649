package app.caldanor.routing

/**
 * Selects which app task findAppTask returns, by the task's base activity.
 */
enum class TaskType {
    /**
     * Use to find the app's default task
     */
    DEFAULT_TASK,

    /**
     * Use to find a task where [DeepLinkLoaderActivity] is inside
     */
    DEEP_LINK_LOADER_TASK,

    /**
     * Use to find a task where [ExternalImageReceiverActivity] is inside
     */
    MEDIA_RECEIVER_TASK
}
