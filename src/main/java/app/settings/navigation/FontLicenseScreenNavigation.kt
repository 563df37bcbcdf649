/*
 * Registers and navigates to a screen that shows a font's license text. The route is built as
 * font_license_route/{fontId}/{fontName}, and navigateToFontLicense fills the same two path
 * segments in that order, so id 42 and name Roboto give font_license_route/42/Roboto. On arrival,
 * the name becomes the title, and FontStorage maps the id to a license file path whose text the
 * screen's provider loads lazily.
 */
package app.settings.navigation

import app.sticker.screen.LicenseScreen
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import font.FontStorage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val fontLicenseRoute = NavRouteBase("font_license_route")

private val fontIdArg = TypedNavArgument2(
    name = "fontId",
    navType = NavType.LongType,
    readValue = ::readFontId,
)

private val fontNameArg = TypedNavArgument2(
    name = "fontName",
    navType = NavType.StringType,
    readValue = ::readFontName,
)

private fun readFontId(
    navBackStackEntry: NavBackStackEntry,
    name: String,
): Long? {
    // Bundle.getLong yields 0 for a missing key, so null only comes back when the entry has no
    // arguments bundle.
    return navBackStackEntry.arguments?.getLong(name)
}

private fun readFontName(
    navBackStackEntry: NavBackStackEntry,
    name: String,
): String? {
    return navBackStackEntry.arguments?.getString(name)
}

fun NavGraphBuilder.fontLicenseScreen(
    fontFileManager: FontStorage,
) {
    composable(
        route = fontLicenseRoute.generateRoute(
            fontIdArg,
            fontNameArg,
        ),
        arguments = listOf(
            navArgument(name = fontIdArg.name) { type = fontIdArg.navType },
            navArgument(name = fontNameArg.name) {
                type = fontNameArg.navType
                // The screen title falls back to an empty string when no name is present.
                nullable = true
            }
        ),
    ) { navBackStackEntry ->
        LicenseScreen(
            title = fontNameArg.readValue(navBackStackEntry) ?: "",
            licenseProvider = {
                val fontId = fontIdArg.readValue(navBackStackEntry) ?: return@LicenseScreen null
                val licensePath = fontFileManager.getLicensePath(fontId)
                // The license file is read off the main thread
                withContext(Dispatchers.IO) {
                    File(licensePath).readText()
                }
            },
        )
    }
}

fun NavController.navigateToFontLicense(
    fontId: Long,
    fontName: String,
) {
    navigate(
        fontLicenseRoute,
        fontId,
        fontName,
    )
}
