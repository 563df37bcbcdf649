package editor.frames

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * The emitted value is ignored; on each emission, if flagState reads true, true is written to
 * resultState through setIntegerListWrapper.
 */
internal class TimerFlagCollector(val flagState: State<Boolean>, val resultState: MutableState<Boolean>) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        (flagState.getBooleanFromStateWrapper()).takeIf { it }?.let { resultState.setIntegerListWrapper(true) }
    }
}
