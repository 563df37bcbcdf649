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
import analytics2.createScreenEvent
import app.analytics.ScreenViewEffect
import app.screen.DownloadManagementFontScreen
import font.FontFileManager

private val route = "font_download_management_route".checkRoute()
private val navigationRoute = "font_download_management_navigation_route".checkRoute()

@Composable private fun FontDownloadManagementScreenRoute(onFontClick: (Font) -> Unit) {
    val viewModel = hiltViewModel<FontDownloadManagementViewModel>()
    // Loading is shown until the flow emits. Collection pauses while the lifecycle is below
    // STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle(
        initialValue = FontDownloadManagementUiState.Loading,
    )

    FontDownloadManagementScreenContent(
        uiState = uiState,
        onDeleteButtonClick = viewModel::deleteDownloadedFontList,
        onFontClick = onFontClick,
        onReloadRequested = { viewModel.loadDownloadedFontList(refresh = true) },
        effectFlow = viewModel.effect,
        modifier = Modifier.fillMaxSize(),
    )

    // Runs once per entry into composition. User-triggered reloads go through onReloadRequested
    // with refresh = true.
    LaunchedEffect(Unit) {
        viewModel.loadDownloadedFontList()
    }
}

fun NavGraphBuilder.addFontDownloadManagementNavigation(
    navHostController: NavHostController,
    fontFileManager: FontFileManager,
    logEvent: (AnalyticsEvent) -> Unit,
) = navigation(route, navigationRoute) {
    fontDownloadManagementScreen(navHostController, logEvent)
    addFontLicenseRoute(fontFileManager)
}

fun NavGraphBuilder.fontDownloadManagementScreen(
    navHostController: NavHostController,
    logEvent: (AnalyticsEvent) -> Unit,
) = composable(route = route) {
    FontDownloadManagementScreenRoute(
        onFontClick = { font -> navHostController.navigateToFontLicense(font.id, font.name) },
    )
    ScreenViewEffect {
        logEvent(createScreenEvent(DownloadManagementFontScreen))
    }
}

/**
 * Targets the screen route, not navigationRoute.
 */
fun NavController.addFontDownloadManagementGraph() {
    navigateWithArgs(route)
}
