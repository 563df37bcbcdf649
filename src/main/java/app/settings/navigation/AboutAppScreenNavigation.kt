/*
 * Registers a nested About App navigation graph that starts at the About App screen and also holds
 * the lan info and license screens, all driven by one NavHostController. The screen route reads
 * the installed version name from the Context and the latest version from a Hilt view model. It
 * hands the terms, privacy and license clicks to AboutAppNavigationActions, which turns them into
 * navigation calls. addAboutAppNavigation runs on the parent graph builder, so the subgraph shares
 * the parent's navigator provider.
 */
package app.settings.navigation

import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.linecorp.caldanor.model.viewmodel.AboutAppViewModel
import app.extension.readAppVersionName
import res.R.string as StringRes
import app.sticker.screen.AboutAppScreen

private val ABOUT_APP_NAVIGATION_ROUTE = checkRoute("about_app_navigation_route")
private val ABOUT_APP_SCREEN_ROUTE = checkRoute("about_app_route")

@Composable
private fun aboutAppScreenRoute(
    navigationListener: NavigationListener,
    modifier: Modifier = Modifier,
    viewModel: AboutAppViewModel = hiltViewModel(),
) {
    // Keyed on Unit, so the fetch starts once when the route enters composition and is not
    // repeated on recomposition.
    LaunchedEffect(Unit) {
        viewModel.fetchLatestVersionString()
    }

    // Shows "-" until the view model emits, and collection pauses while the lifecycle is below
    // STARTED.
    val versionString by viewModel.versionString.collectAsStateWithLifecycle(initialValue = "-")

    AboutAppScreen(
        LocalContext.current.readAppVersionName(),
        versionString,
        navigationListener::showTermsOfUse,
        navigationListener::showPrivacyPolicy,
        navigationListener::showLicenseNotice,
        modifier
    )
}

fun NavGraphBuilder.addAboutAppNavigation(
    navHostController: NavHostController,
    onLanInfoPageFinished: (WebView, url: String) -> Unit
) {
    val subgraphBuilder = NavGraphBuilder(
        provider = provider,
        startDestination = ABOUT_APP_SCREEN_ROUTE,
        route = ABOUT_APP_NAVIGATION_ROUTE
    )

    subgraphBuilder.addAboutAppScreen(navHostController)

    subgraphBuilder.lanInfoScreen(
        onPageFinished = onLanInfoPageFinished,
        navHostController = navHostController
    )

    subgraphBuilder.licenseScreen()

    // This builds the subgraph and adds it to the parent, so every destination must be registered
    // on subgraphBuilder before this call.
    destination(subgraphBuilder)
}

private fun NavGraphBuilder.addAboutAppScreen(
    navHostController: NavHostController,
) {
    composable(
        route = ABOUT_APP_SCREEN_ROUTE
    ) {
        // Remembered so the same listener instance survives recomposition of this destination.
        val actions = remember { AboutAppNavigationActions(navHostController) }
        aboutAppScreenRoute(actions)
    }
}

fun NavController.navigateToAboutApp() {
    navigateWithArgs(route = ABOUT_APP_SCREEN_ROUTE)
}

private class AboutAppNavigationActions(
    private val navHostController: NavHostController
) : NavigationListener {
    override fun showLicenseNotice() {
        navHostController.navigateToLicense()
    }

    override fun showPrivacyPolicy() {
        // Passes string resource ids for the title and the address rather than the text itself, so
        // the lan info screen resolves them.
        navHostController.navigateToLanInfo(
            titleResId = StringRes.privacyPolicyTitle,
            lanId = StringRes.privacyPolicyUrl
        )
    }

    override fun showTermsOfUse() {
        navHostController.navigateToLanInfo(
            titleResId = StringRes.termsOfUseTitle,
            lanId = StringRes.termsOfUseUrl
        )
    }
}
