/*
 * Registers the font download management flow as a nested navigation graph that holds the
 * management screen and a font license screen. The route composable connects the view model's UI
 * state, delete, reload and effect flow to the screen content, and starts one list load when it
 * enters composition. A font tap leaves the management screen and goes to the license screen,
 * passing the font's id and name.
 */
package app.settings.navigation

import app.sticker.screen.FontDownloadManagementScreen as FontDownloadManagementScreenContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.linecorp.caldanor.model.Font
import com.linecorp.caldanor.model.viewmodel.FontDownloadManagementUiState
import com.linecorp.caldanor.model.viewmodel.FontDownloadManagementViewModel
import analytics2.AnalyticsEvent
import effect.LifecycleOnStartEffect
import app.screen.DownloadManagementFontScreen
import font.FontStorage

private val fontDownloadManagementRoute = checkRoute("font_download_management_route")
private val navigationRoute = checkRoute("font_download_management_navigation_route")

@Composable private fun FontDownloadManagementScreenRoute(onFontClick: (Font) -> Unit) {
    val viewModel = hiltViewModel<FontDownloadManagementViewModel>()
    // Until the view model's flow emits, the screen shows Loading, so the first frame never lacks
    // a state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle(
        initialValue = FontDownloadManagementUiState.Loading,
    )

    FontDownloadManagementScreenContent(
        uiState = uiState,
        onDeleteConfirm = viewModel::deleteDownloadedFontList,
        onFontLicenseClick = onFontClick,
        onReloadClick = { viewModel.loadDownloadedFontList(showLoadingProgress = true) },
        effectFlow = viewModel.effect,
        modifier = Modifier.fillMaxSize(),
    )

    // With Unit as the key, the load runs once each time this destination enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadDownloadedFontList()
    }
}

/**
 * The management screen route is the nested graph's start destination, and navigationRoute names
 * the graph itself; fontFileManager is passed only to the license screen.
 */
fun NavGraphBuilder.addFontDownloadManagementNavigation(
    navHostController: NavHostController,
    fontFileManager: FontStorage,
    logEvent: (AnalyticsEvent) -> Unit,
) = navigation(fontDownloadManagementRoute, navigationRoute) {
    fontDownloadManagementScreen(navHostController, logEvent)
    fontLicenseScreen(fontFileManager)
}

fun NavGraphBuilder.fontDownloadManagementScreen(
    navHostController: NavHostController,
    logEvent: (AnalyticsEvent) -> Unit,
) = composable(route = fontDownloadManagementRoute) {
    FontDownloadManagementScreenRoute(
        onFontClick = { font -> navHostController.navigateToFontLicense(font.id, font.name) },
    )
    // The screen-view analytics event is sent from this effect, apart from the screen's own state
    // handling.
    LifecycleOnStartEffect {
        logEvent(DownloadManagementFontScreen.viewEvent())
    }
}

/**
 * Goes to the management screen route, not to the nested graph's route.
 */
fun NavController.addFontDownloadManagementGraph() {
    navigateWithArgs(fontDownloadManagementRoute)
}
