/*
 * Holds one shared composable lambda for the license destination. It reads the title from
 * resources and builds a suspend loader for the license text, then gives both to LicenseScreen.
 */
package app.settings.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import app.resources.R
import app.sticker.screen.LicenseScreen

internal object LicenseScreenSingletons {
    val licenseScreenContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        {
            val context = LocalContext.current
            val title = stringResource(R.string.license_title)
            // The license text is read lazily by the screen through this suspend loader.
            val loadLicenseText =
                remember(context) {
                    // With context as the key, the same loader is reused across recompositions,
                    // and a new one is built only when the context changes.
                    suspend { readLicenseText(context) }
                }
            LicenseScreen(
                title = title,
                licenseProvider = loadLicenseText,
            )
        }
}
