/*
 * Collects encode progress values from a flow and passes each one, suspending, to the activity's
 * output status handler.
 */
package com.linecorp.caldanor.editor.activity

import app.encode2.EncodeProgress
import kotlinx.coroutines.flow.FlowCollector

class StateFlowCollector(private val activity: EditorActivity) : FlowCollector<EncodeProgress> {
    override suspend fun emit(value: EncodeProgress) {
        onStateEmitted(value)
    }

    private suspend fun onStateEmitted(value: EncodeProgress) {
        activity.handleOutputStatusOf(value)
    }
}
