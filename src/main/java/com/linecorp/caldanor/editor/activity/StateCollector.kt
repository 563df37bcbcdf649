/*
 * Flow collector that passes each emitted encode progress value to the activity's
 * handleOutputStatus, in emission order.
 */
package com.linecorp.caldanor.editor.activity

import app.encode2.EncodeProgress
import kotlinx.coroutines.flow.FlowCollector

internal class StateCollector(private val activity: EditorActivity) : FlowCollector<EncodeProgress> {
    override suspend fun emit(value: EncodeProgress) {
        activity.handleOutputStatus(value)
    }
}
