/*
 * Holds a fixed list of two worker name strings.
 */
package app.config

object WorkerNames {
    val workerNames = listOf("local_notification_worker", "local_notification_worker_v2")
}
