/*
 * Function object that asks the activity to open the time range selection screen on each
 * invocation.
 */
package com.linecorp.caldanor.editor.activity

internal class TimeRangeNavigationRef(private val receiver: EditorActivity) : Function0<Unit> {
    override fun invoke(): Unit = receiver.navigateToSelectTimeRangeScreen()
}
