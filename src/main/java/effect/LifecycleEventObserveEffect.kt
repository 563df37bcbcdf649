/*
 * Forwards each event of the current LifecycleOwner's lifecycle to a callback, adding an observer
 * while the effect is in composition and removing it on dispose. The ON_START variant builds on
 * the general effect and ignores other events.
 */
package effect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

@Composable
fun LifecycleEventObserveEffect(onEvent: (Lifecycle.Event) -> Unit) {
    // The observer reads this state, so a new onEvent lambda takes effect without re-registering;
    // only a changed lifecycleOwner restarts the DisposableEffect.
    val updatedOnEvent by rememberUpdatedState(newValue = onEvent)
    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(key1 = lifecycleOwner) {
        val observer = LifecycleEventObserver { _: LifecycleOwner, event -> updatedOnEvent(event) }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

@Composable
fun LifecycleOnStartEffect(onStart: () -> Unit) {
    val updatedOnStart by rememberUpdatedState(newValue = onStart)

    LifecycleEventObserveEffect {
        when (it) {
            Lifecycle.Event.ON_START -> updatedOnStart()
            else -> Unit
        }
    }
}
