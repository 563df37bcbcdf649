/*
 * Builds a TaskInspector backed by the internal implementation.
 */
package app.caldanor.routing

import android.content.Context

fun createTaskInspector(
    applicationContext: Context
): TaskInspector {
    return TaskInspectorImpl(
        applicationContext = applicationContext
    )
}
