package io

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Compose state that also tells [onChange] each value it is set to.
 */
class ObservableState<T>(
    initial: T,
    private val onChange: (T) -> Unit,
) : MutableState<T> {
    private val state = mutableStateOf(initial)

    override var value: T
        get() = state.value
        set(value) {
            state.value = value
            onChange(value)
        }

    override fun component1(): T = value

    override fun component2(): (T) -> Unit = { value = it }
}
