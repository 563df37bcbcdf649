package app.settings.navigation

import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.sticker.screen.LanguagesScreen
import com.linecorp.caldanor.model.Language
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.json.Json

private val languageRoute = checkRoute(name = "language_route")

/**
 * Stores the language list as Parcelables in a [Bundle] and parses it from JSON in routes.
 */
private val languageArrayListType: NavType<ArrayList<Language>> = object : NavType<ArrayList<Language>>(
    isNullableAllowed = false
) {
    override val name: String
        get() = "languageArrayList"

    override fun get(bundle: Bundle, key: String): ArrayList<Language>? {
        // The Class-typed overload exists only from API 33 (TIRAMISU); older versions need the
        // untyped, deprecated call.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelableArrayList(key)
        } else {
            bundle.getParcelableArrayList(key, Language::class.java)
        }
    }

    // Route strings carry the list as JSON, matching what navigateToLanguages encodes; only the
    // Bundle form uses Parcelables.
    override fun parseValue(value: String): ArrayList<Language> {
        return Json.decodeFromString<ArrayList<Language>>(value)
    }

    override fun put(bundle: Bundle, key: String, value: ArrayList<Language>) {
        bundle.putParcelableArrayList(key, value)
    }
}

/**
 * A navigation argument holding a list of available languages.
 */
private val availableLanguageListArgument: TypedNavArgument<ArrayList<Language>> = TypedNavArgument(
    "available_language_list",
    languageArrayListType
) { key ->
    // The back stack entry has no arguments bundle when nothing was passed.
    arguments?.let { bundle ->
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelableArrayList<Language>(key)
        } else {
            bundle.getParcelableArrayList(key, Language::class.java)
        }
    }
}

private val languageResultType: ResultKey<Language> = ResultKey(
    id = "language_result"
)

/**
 * Passes a language returned from the language screen to [block] once, then clears the result.
 */
@Composable
fun HandleLanguageNavResultEffect(
    backStackEntry: NavBackStackEntry,
    block: (Language) -> Unit
) {
    val language = backStackEntry.getResult(languageResultType) ?: return
    // Keyed on the language, so recomposition alone won't rerun block.
    LaunchedEffect(key1 = language) {
        block(language)
        // Removed only after block returns, so a throwing block leaves the result in place.
        backStackEntry.removeResult(languageResultType)
    }
}

/**
 * Register content into [NavGraphBuilder].
 */
fun NavGraphBuilder.languageScreen(navHostController: NavHostController) {
    composable(
        route = generateRoute(languageRoute, availableLanguageListArgument),
        arguments = listOf(
            navArgument(availableLanguageListArgument.name) {
                // This type handles both the route string and the Bundle form of the list.
                type = availableLanguageListArgument.navType
            }
        )
    ) { backStackEntry ->
        val viewModel = remember(navHostController) {
            LanguageNavigationEvent(navHostController)
        }
        val args = availableLanguageListArgument.readValue(backStackEntry)
        // A missing argument shows an empty list instead of failing.
        val languages = args ?: emptyList()

        LanguagesScreen(
            languageList = languages.toPersistentList(),
            onBackButtonClick = viewModel::onBackClick,
            onLanguageItemClick = viewModel::onLanguageSelect,
        )
    }
}

/**
 * Opens the language screen with the given languages.
 */
internal fun NavController.navigateToLanguages(availableLanguageList: List<Language>) {
    // Uri.encode keeps JSON characters such as '/', '?' and '&' from breaking the route.
    val availableLanguageArgument = Uri.encode(Json.encodeToString(availableLanguageList))
    navigateWithArgs(languageRoute, availableLanguageArgument)
}

/**
 * Hands [language] back to the previous screen and closes the language screen.
 */
fun NavController.selectLanguage(language: Language) {
    // Set before popping, while this screen is still on the back stack.
    setResults(languageResultType to language)
    popBackStack()
}

/**
 * Navigation callbacks for the language screen.
 */
internal class LanguageNavigationEvent internal constructor(
    private val navController: NavHostController,
) {
    fun onBackClick() {
        navController.popBackStack()
    }

    fun onLanguageSelect(language: Language) {
        navController.selectLanguage(language)
    }
}
