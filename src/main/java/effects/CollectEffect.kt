package effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.flow.Flow

/**
 * Hands each value of [flow] to [onEffect] while this is in the composition.
 */
@Composable
fun <T> CollectEffect(flow: Flow<T>, onEffect: suspend (T) -> Unit) {
    LaunchedEffect(flow) {
        flow.collect { onEffect(it) }
    }
}
