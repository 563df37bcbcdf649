package state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.structuralEqualityPolicy
import kotlinx.coroutines.flow.Flow

/**
 * Collects [flow] into a state that starts at [initial]; [policy] decides which emissions
 * recompose (neverEqualPolicy: every one, even the same object again).
 */
@Composable
fun <T> collectAsUiState(
    flow: Flow<T>,
    initial: T,
    policy: SnapshotMutationPolicy<T> = structuralEqualityPolicy(),
): State<T> {
    val state = remember(flow) { mutableStateOf(initial, policy) }
    LaunchedEffect(flow) {
        flow.collect { state.value = it }
    }
    return state
}
