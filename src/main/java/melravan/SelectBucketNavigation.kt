/*
 * Registers the bucket selection screen in a navigation graph and offers a way to navigate to it.
 * navigateToSelectBucket pushes the route. addSelectBucketScreen shows SelectBucketScreen with the
 * view model's bucket list, and either a bucket click or the close button pops back to the
 * previous destination. A bucket click first stores the bucket id in GalleryViewModel, so the
 * screen underneath can read it after the pop.
 */
package melravan

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import app.animation.enterFromStart
import app.animation.exitToStart
import app.mediapicker.MediaListItem.MediaBucket
import app.navigation.createRoute
import app.navigation.navigateToRoute

import analytics2.AnalyticsEvent

import com.linecorp.caldanor.gallery.GalleryViewModel
import com.linecorp.caldanor.gallery.model.GalleryConfig

import gallery.ui.SelectBucketScreen

/**
 * Private to this file, so only navigateToSelectBucket, the composable registration and the route
 * guard in onBucketSelected use it.
 */
private val SELECT_BUCKET_ROUTE: String = createRoute("select_bucket_route")

fun NavController.navigateToSelectBucket() {
    navigateToRoute(SELECT_BUCKET_ROUTE)
}

fun NavGraphBuilder.addSelectBucketScreen(
    config: GalleryConfig,
    galleryViewModel: GalleryViewModel,
    navHostController: NavHostController,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    // Forward navigation slides in and out toward the start edge; popping back here plays no
    // enter animation.
    composable(
        route = SELECT_BUCKET_ROUTE,
        enterTransition = { enterTransition() },
        exitTransition = { exitTransition() },
        popEnterTransition = { popEnterTransition() },
        popExitTransition = { popExitTransition() },
    ) {
        val bucketItems = galleryViewModel.mediaBucketList
        // remember is keyed on the controller and the view model, so the lambda is rebuilt only
        // when either one changes and the same callback survives recompositions.
        val onBucketSelected =
            remember(navHostController, galleryViewModel) {
                { bucket: MediaBucket ->
                    onBucketSelected(
                        navHostController,
                        galleryViewModel,
                        bucket,
                    )
                }
            }
        val onBack =
            remember(navHostController) { { onBack(navHostController) } }
        SelectBucketScreen(
            config = config,
            items = bucketItems,
            onItemClick = onBucketSelected,
            onCloseClick = onBack,
            logEvent = logEvent,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.enterTransition(): EnterTransition {
    return enterFromStart()
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.exitTransition(): ExitTransition {
    return exitToStart()
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.popEnterTransition(): EnterTransition {
    return EnterTransition.None
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.popExitTransition(): ExitTransition {
    return exitToStart()
}

private fun onBucketSelected(
    navHostController: NavHostController,
    galleryViewModel: GalleryViewModel,
    bucket: MediaBucket,
) {
    val currentRoute = navHostController.currentDestination?.route
    // Drops a click that arrives after this screen has left the top; for example, in a double tap
    // the first click pops back, and without this check the second would pop another destination
    // too.
    if (currentRoute != SELECT_BUCKET_ROUTE) {
        return
    }
    // The bucket's id goes to the view model before returning to the previous screen.
    galleryViewModel.setPreSelectedId(bucket.bucketId)
    navHostController.popBackStack()
}

private fun onBack(navHostController: NavHostController) {
    // Unlike onBucketSelected, this pop has no route check guarding it.
    navHostController.popBackStack()
}
