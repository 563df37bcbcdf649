package toptutorial

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import app.tutorial.TutorialPagerHost
import app.tutorial.TutorialState
import app.tutorial.TutorialStep
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The home screen's tutorial pages: puts the steps into the state and shows them in the pager
 * dialog until the user closes it.
 */
@Composable
fun TopTutorial(state: TutorialState, tutorials: List<TutorialStep>, autoScroll: Boolean) {
    LaunchedEffect(state, tutorials, autoScroll) {
        state.showTutorials(tutorials, autoScroll)
    }
    TutorialPagerHost(state)
}

/** Suspends until the tutorial shown with this state is dismissed. */
suspend fun TutorialState.awaitCompletion() {
    suspendCancellableCoroutine { continuation ->
        setOnDismiss {
            setOnDismiss(null)
            if (continuation.isActive) continuation.resume(Unit)
        }
        continuation.invokeOnCancellation { setOnDismiss(null) }
    }
}
