package effect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * Launches a coroutine never stop until the `flow` is completed.
 * [keys] will be passed to [LaunchedEffect] to track its state.
 */
@Composable
fun <T> FlowCollectEffect(
    flow: Flow<T>,
    vararg keys: Any?,
    state: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend (T) -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed so recomposition reuses the wrapped flow; a new instance each time would restart the
    // LaunchedEffect below.
    val lifecycleAwareFlow = remember(flow, lifecycleOwner) {
        flow.flowWithLifecycle(lifecycleOwner.lifecycle, state)
    }
    // Collection pauses when the lifecycle drops below state and resumes when it reaches state
    // again.
    LaunchedEffect(lifecycleAwareFlow, *keys) {
        lifecycleAwareFlow.collect { block(it) }
    }
}
