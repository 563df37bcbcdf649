/*
 * Adds a residence-country picker to Compose navigation and returns the chosen country to the
 * screen that opened it. A caller opens it with putResidenceCode, passing a country code that may
 * be null. The screen loads the list for that code through ResidenceViewModel. On done,
 * popWithResidence stores the country as a result and pops back, and the earlier entry reads it
 * through HandleResidenceNavResultEffect. Pressing back only pops, so no result is left.
 */
package app.settings.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.sticker.screen.ResidenceScreen
import com.linecorp.caldanor.model.ResidenceCountry
import com.linecorp.caldanor.model.viewmodel.ResidenceViewModel

private val residenceRouteKey = checkRoute("residence_route")
/**
 * The lambda reads this argument as a string from the back stack entry's arguments; it yields null
 * when no code was passed.
 */
private val residenceCodeArgKey = TypedNavArgument("selectedResidenceCode", NavType.StringType) {
    arguments?.getString(it)
}
val residenceResultKey = ResultKey<ResidenceCountry>("residence_result")

/**
 * A null code is allowed here, matching the nullable argument declared in the route.
 */
fun androidx.navigation.NavController.putResidenceCode(residenceCode: String?) {
    navigateWithArgs(residenceRouteKey, residenceCode)
}

fun androidx.navigation.NavGraphBuilder.registerResidenceScreen(
    navHostController: NavHostController,
) {
    // Each callback is built once per graph registration and holds navHostController, so it
    // outlives recompositions of the screen.
    val callback = object : CountrySelectionCallback {
        override fun onSelectionDone(country: ResidenceCountry) {
            navHostController.popWithResidence(country)
        }

        override fun onBackPressed() {
            navHostController.popBackStack()
        }
    }
    composable(
        route = generateRoute(residenceRouteKey, residenceCodeArgKey),
        arguments = listOf(
            navArgument(residenceCodeArgKey.name) {
                type = residenceCodeArgKey.navType
                // With nullable set, the route also resolves when no residence code is supplied.
                nullable = true
            },
        ),
        content = { backStackEntry ->
            val residenceCode = residenceCodeArgKey.readValue(backStackEntry)

            ResidenceRoute(
                callback = callback,
                residenceCode = residenceCode,
            )
        },
    )
}

// Hands a residence picked on the residence screen to the caller once, then clears it.
@Composable
fun HandleResidenceNavResultEffect(backStackEntry: NavBackStackEntry, block: (ResidenceCountry) -> Unit) {
    val countryResult = backStackEntry.getResult(residenceResultKey)
    countryResult?.let { country ->
        LaunchedEffect(country) {
            block(country)
            // The result is removed after block runs; otherwise it would stay on the entry, and a
            // later composition would hand the same country over again.
            backStackEntry.removeResult(residenceResultKey)
        }
    }
}

fun NavController.popWithResidence(
    residenceCountry: ResidenceCountry,
) {
    // The result is stored before popping, while the residence entry is still on top.
    setResults(residenceResultKey to residenceCountry)
    popBackStack()
}

@Composable
private fun ResidenceRoute(
    callback: CountrySelectionCallback,
    residenceCode: String?,
    modifier: Modifier = Modifier,
    model: ResidenceViewModel = hiltViewModel(),
) {
    // Empty is shown until the view model emits its first state.
    val uiState by model.uiState.collectAsStateWithLifecycle(ResidenceViewModel.UiState.Empty)

    ResidenceScreen(
        uiState = uiState,
        onBackPressed = callback::onBackPressed,
        onSelectItem = model::selectResidence,
        onSelectionDone = callback::onSelectionDone,
        onReloadClick = { model.loadResidenceList(residenceCode) },
        modifier = modifier,
    )
    // This load is keyed on residenceCode, so it runs on first composition and again only when the
    // code changes; the reload button makes the same call.
    LaunchedEffect(residenceCode) {
        model.loadResidenceList(residenceCode)
    }
}
