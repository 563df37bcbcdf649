/*
 * Registers the download management screen under a route string that starts with "deco_frame", so
 * navigation must use this exact value. The screen composable connects the view model's UI state,
 * delete action, reload and effect flow to the content, and starts one list load when it enters
 * composition. The destination also sends a screen-view analytics event.
 */
package app.settings.navigation

import app.sticker.screen.ObdeNexDownloadManagementScreen as ObdeNexDownloadManagementScreenContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.linecorp.caldanor.model.viewmodel.ObdeNexDownloadManagementUiState
import com.linecorp.caldanor.model.viewmodel.ObdeNexDownloadManagementViewModel
import analytics2.AnalyticsEvent
import effect.LifecycleOnStartEffect
import app.screen.DownloadManagementScreen

private val obdeNexDownloadManagementRoute = checkRoute("deco_frame_download_management_route")

@Composable private fun ObdeNexDownloadManagementScreenRoute() {
    val viewModel = hiltViewModel<ObdeNexDownloadManagementViewModel>()

    // Until the first emission, the screen shows Loading.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle(
        initialValue = ObdeNexDownloadManagementUiState.Loading,
    )

    ObdeNexDownloadManagementScreenContent(
        uiState = uiState,
        onDeleteButtonClick = viewModel::deleteDownloadedObdeNex,
        onReloadRequested = {
            viewModel.loadDownloadedObdeNexList(showLoadingProgress = true)
        },
        effectFlow = viewModel.effect,
        modifier = Modifier.fillMaxSize(),
    )

    // With Unit as the key, this first load runs once per entry into composition and uses the
    // default progress setting.
    LaunchedEffect(Unit) {
        viewModel.loadDownloadedObdeNexList()
    }
}

/**
 * A plain destination with no arguments, not a nested graph.
 */
fun NavGraphBuilder.obdeNexDownloadManagementScreen(logEvent: (AnalyticsEvent) -> Unit) =
    composable(route = obdeNexDownloadManagementRoute) {
        ObdeNexDownloadManagementScreenRoute()

        LifecycleOnStartEffect {
            logEvent(DownloadManagementScreen.viewEvent())
        }
    }

/**
 * Navigates to this screen's route.
 */
fun NavController.addObdeNexDownloadManagementGraph() {
    navigateWithArgs(obdeNexDownloadManagementRoute)
}
