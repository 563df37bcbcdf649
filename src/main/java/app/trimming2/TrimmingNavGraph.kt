/*
 * Hosts two destinations, the trimming top screen and the auto fine-tune screen, on the
 * navController held by trimmingStateNavigator. By default every move fades over 150 ms. Moves
 * between these two routes use directional slides instead. The caller's ViewModelStoreOwner is
 * captured outside the NavHost and given back to the top screen only, while the fine-tune screen
 * keeps the back stack entry's owner. Each destination switches edge-to-edge on or off when it
 * composes.
 */
package app.trimming2

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.extension.enableEdgeToEdgeEffect
import app.sticker.screen.AutoTrimmingFineTuneScreen
import app.sticker.screen.TrimmingTopScreen
import app.animation.enterFromEnd
import app.animation.enterFromTop
import app.animation.exitToEnd
import app.animation.exitToTop
import app.trimming.BottomBarCallbacks
import app.screen.TrimmingScreen.GrabCutAdjustScreen.GrabCutAdjustActions
import analytics2.AnalyticsEvent
import com.linecorp.caldanor.model.viewmodel.ViewStateStore

@Composable
fun TrimmingNavGraph(
    viewStateStore: ViewStateStore,
    trimmingStateNavigator: StateChanger,
    actionHandler: BottomBarCallbacks,
    isEnabled: Boolean,
    logEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
    startDestination: String = TrimmingRoute.TrimmingTopRoute.route,
) {
    // This is read before NavHost, so it is the caller's owner and not a back stack entry.
    // checkNotNull throws IllegalStateException when no owner is provided.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current)
    // Destination transition lambdas that return null fall back to these 150 ms fades.
    NavHost(
        navController = trimmingStateNavigator.navController,
        startDestination = startDestination,
        enterTransition = { fadeIn(tween(150)) },
        exitTransition = { fadeOut(tween(150)) },
    ) {
        composable(
            route = TrimmingRoute.TrimmingTopRoute.route,
            enterTransition = {
                val fromFineTune =
                    this.initialState.destination.route == TrimmingRoute.AutoFinetuneRoute.route
                if (this.targetState.destination.route == TrimmingRoute.TrimmingTopRoute.route && fromFineTune) {
                    // This applies only when arriving back from fine-tune, for example on a pop.
                    // Any other arrival fades.
                    enterFromEnd(tween(150))
                } else {
                    null
                }
            },
            exitTransition = {
                if (this.targetState.destination.route == TrimmingRoute.AutoFinetuneRoute.route) {
                    // This pairs with the fine-tune screen entering from the top, so both animate
                    // together over the same 150 ms.
                    exitToEnd(tween(150))
                } else {
                    null
                }
            },
        ) {
            // Without this, the top screen's view models would be scoped to its back stack entry
            // instead of the host's owner.
            CompositionLocalProvider(
                LocalViewModelStoreOwner provides viewModelStoreOwner
            ) {
                TrimmingTopScreen(
                    trimmingStateNavigator,
                    viewStateStore,
                    isEnabled,
                    actionHandler, logEvent, modifier
                )
            }

            // トリミングフローではEdgeToEdge無効
            enableEdgeToEdgeEffect(enableEdgeToEdge = false)
        }
        composable(
            route = TrimmingRoute.AutoFinetuneRoute.route,
            enterTransition = {
                if (this.initialState.destination.route == TrimmingRoute.TrimmingTopRoute.route) {
                    // This slides in only when coming from the top screen, and falls back to the
                    // fade from any other route.
                    enterFromTop(tween(150))
                } else {
                    null
                }
            },
            exitTransition = {
                if (this.targetState.destination.route == TrimmingRoute.TrimmingTopRoute.route) {
                    // This mirrors the top screen's enterFromEnd when going back, so both halves
                    // of the pop run together.
                    exitToTop(tween(150))
                } else {
                    null
                }
            },
        ) {
            // Each remembered callback is rebuilt only when logEvent or actionHandler changes. The
            // analytics event is logged before the action handler runs.
            AutoTrimmingFineTuneScreen(
                trimmingStateNavigator,
                viewStateStore,
                logEvent,
                Modifier.fillMaxSize(),
                onNextClick = remember(logEvent, actionHandler) {
                    { croppedImageProvider ->
                        logEvent(GrabCutAdjustActions.nextAction())
                        actionHandler.onNextClick(croppedImageProvider)
                    }
                },
                onBackClick = remember(logEvent, actionHandler) {
                    { screenViewState, view ->
                        logEvent(GrabCutAdjustActions.backAction())
                        actionHandler.onBack(screenViewState, view)
                    }
                }
            )

            // トリミングフローではEdgeToEdge有効
            enableEdgeToEdgeEffect(enableEdgeToEdge = true)
        }
    }
}
