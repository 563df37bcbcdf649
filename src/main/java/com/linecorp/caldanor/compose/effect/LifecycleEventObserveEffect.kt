/*
 * Composables that keep a lifecycle observer registered on the current owner while they are
 * composed, and re-register it when the owner changes. LifecycleOnStartEffect narrows this to
 * ON_START by passing a remembered filtering handler.
 */
package com.linecorp.caldanor.compose.effect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle

@Composable
fun LifecycleEventObserveEffect(
    onEvent: (Lifecycle.Event) -> Unit,
) {
    // Read through State by the observer, so a new lambda is used without restarting the effect
    // below.
    val currentOnEvent = rememberUpdatedState(onEvent)
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventHandlerObserver(currentOnEvent)
        // Adding to an already started lifecycle replays events up to its current state, so
        // ON_START can fire immediately.
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverHandle(lifecycleOwner, observer)
    }
}

@Composable
fun LifecycleOnStartEffect(
    onStart: () -> Unit,
) {
    val currentOnStart = rememberUpdatedState(onStart)
    // Keyed on the state holder, so the same handler instance is passed on every recomposition
    val onEvent: (Lifecycle.Event) -> Unit = remember(currentOnStart) {
        {
            if (it == Lifecycle.Event.ON_START) {
                currentOnStart.value()
            }
        }
    }

    LifecycleEventObserveEffect(onEvent)
}
