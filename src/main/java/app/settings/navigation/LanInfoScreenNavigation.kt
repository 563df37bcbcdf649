/*
 * Registers and navigates to a web page screen whose URL and title both come from integer resource
 * ids in the route. navigateToLanInfo appends the two ids in the order the route declares them,
 * lan_info_route/{lan_id}/{title_res_id}. On arrival, stringResource resolves the lan id to a
 * string, ApiHelper.getBoardWebTermsUrl turns that string into the page URL, and the title id goes
 * straight to the screen.
 */
package app.settings.navigation

import android.webkit.WebView
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.sticker.screen.LanInfoScreen
import jp.quatenex.common.android.notice.api.ApiHelper

private val lanInfoRoute = NavRouteBase("lan_info_route")

private val lanIdArg = TypedNavArgument2(
    name = "lan_id",
    navType = NavType.IntType,
    readValue = ::readLanId,
)

private val titleResIdArg = TypedNavArgument2(
    name = "title_res_id",
    navType = NavType.IntType,
    readValue = ::readTitleResId,
)

private fun readLanId(
    navBackStackEntry: NavBackStackEntry,
    name: String,
): Int? {
    // getInt returns 0 for an absent key, so the requireNotNull checks below only fail when the
    // entry carries no arguments bundle.
    return navBackStackEntry.arguments?.getInt(name)
}

private fun readTitleResId(
    navBackStackEntry: NavBackStackEntry,
    name: String,
): Int? {
    return navBackStackEntry.arguments?.getInt(name)
}

/**
 * Neither argument is declared nullable, so both must appear in the navigation path. A null value
 * makes requireNotNull throw IllegalArgumentException with the route in its message. Back presses
 * pop this destination off the given host controller.
 */
fun NavGraphBuilder.lanInfoScreen(
    navHostController: NavHostController,
    onPageFinished: (WebView, String) -> Unit,
) {
    composable(
        route = lanInfoRoute.generateRoute(
            lanIdArg,
            titleResIdArg,
        ),
        arguments = listOf(
            navArgument(name = lanIdArg.name) { type = lanIdArg.navType },
            navArgument(name = titleResIdArg.name) { type = titleResIdArg.navType }
        ),
    ) { navBackStackEntry ->
        LanInfoScreen(
            lanInfoUrl = ApiHelper.getBoardWebTermsUrl(
                stringResource(
                    requireNotNull(lanIdArg.readValue(navBackStackEntry)) {
                        "No Lan Id provided for navigating to $lanInfoRoute"
                    }
                )
            ),
            titleRes = requireNotNull(titleResIdArg.readValue(navBackStackEntry)) {
                "No Title Res Id provided for navigating to $lanInfoRoute"
            },
            onBackClick = { navHostController.popBackStack() },
            onPageFinished = onPageFinished,
        )
    }
}

fun NavController.navigateToLanInfo(
    lanId: Int,
    titleResId: Int,
) {
    navigate(
        lanInfoRoute,
        lanId,
        titleResId,
    )
}
