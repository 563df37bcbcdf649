/*
 * Passes on only the true values of the upstream flow and drops every false one; each collect call
 * starts one upstream collection whose collector forwards to the given downstream.
 */
package editor.frames

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanFilterFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BooleanFilterCollector(collector))
    }

    private class BooleanFilterCollector(private val downstream: FlowCollector<Boolean>) :
        FlowCollector<Boolean> {

        override suspend fun emit(value: Boolean) {
            if (value) downstream.emit(value)
        }
    }
}
