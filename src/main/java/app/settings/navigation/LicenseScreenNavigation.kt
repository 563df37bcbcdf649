/*
 * Reads the bundled license notices on the IO dispatcher, registers the license route with content
 * taken from LicenseScreenSingletons, and opens that route.
 */
package app.settings.navigation

import android.content.Context
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader

private val licenseRoute = checkRoute(name = "license_route")

/**
 * Reads the bundled license notices, or returns null when they can't be read.
 */
internal suspend fun readLicenseText(context: Context): String? {
    // Keeps the blocking asset read off the caller's thread.
    return withContext(Dispatchers.IO) {
        try {
            val inputStream = context.assets.open("LICENSE_NOTICES.txt")
            val iostring = StringBuilder()

            // use closes the reader and the asset stream even when reading fails, and every line
            // gets a trailing newline.
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                reader.lineSequence().forEach { line ->
                    iostring.append(line + "\n")
                }
            }

            iostring.toString()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it still reaches the caller, while any other failure,
            // such as a missing asset, yields null.
            throw e
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * Register content into [NavGraphBuilder].
 */
fun NavGraphBuilder.licenseScreen() {
    composable(route = licenseRoute, content = LicenseScreenSingletons.licenseScreenContent)
}

/**
 * Opens the license screen.
 */
internal fun NavController.navigateToLicense() {
    // The license route takes no arguments.
    navigateWithArgs(licenseRoute)
}
