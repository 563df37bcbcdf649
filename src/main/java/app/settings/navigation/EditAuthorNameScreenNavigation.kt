/*
 * Adds the author-name editing feature to Compose navigation as a nested graph. Its start
 * destination is the edit screen, and the graph also holds the language picker and text editor
 * screens that the edit screen opens. The destination builds a remembered callback that turns
 * screen actions into navigation and passes it, with a Hilt view model, to the route composable.
 * Results coming back from the two other screens go into that same view model. The route
 * composable shows UI state, starting from Loading, and sends API error effects to handleError.
 */
package app.settings.navigation

import android.content.Context
import androidx.compose.runtime.Composable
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
import androidx.navigation.navigation
import app.extension.handleError
import app.imageutil.TextResource
import app.navigation.navigateToRoute
import app.imageutil.WithLanguageName
import app.resources.R.string as StringIds
import app.sticker.screen.editAuthorNameScreen
import com.linecorp.caldanor.model.AuthorName
import com.linecorp.caldanor.model.EditAuthorNameUiState
import com.linecorp.caldanor.model.InputConfig
import com.linecorp.caldanor.model.Language
import com.linecorp.caldanor.model.LanguageType
import com.linecorp.caldanor.model.viewmodel.EditAuthorNameViewModel
import effect.FlowCollectEffect

/**
 * Both routes are computed once, when the file is loaded, through checkRoute. navigationRoute
 * names the nested graph and editAuthorNameRoute names its start destination.
 */
private val navigationRoute: String = checkRoute("edit_author_name_navigation_route")
private val editAuthorNameRoute = checkRoute("edit_author_name_route")

@Composable
fun EditAuthorNameRoute(
    actionHandler: ProfileEditCallback,
    modifier: Modifier = Modifier,
    model: EditAuthorNameViewModel = hiltViewModel(),
) {
    // Loading is shown until the view model's flow emits, and collection pauses while the
    // lifecycle is below the started state.
    val uiState by model.editAuthorUiStateFlow.collectAsStateWithLifecycle(EditAuthorNameUiState.Loading)
    val context = LocalContext.current

    editAuthorNameScreen(
        uiAuthorState = uiState,
        onEditAuthorName = actionHandler::onEditAuthorName,
        onAddNewLanguage = actionHandler::onAddNewLanguage,
        onSaveAuthorName = model::saveAuthorNameToServer,
        refreshAuthors = model::loadAuthorsAndLanguages,
        onRemoveAuthor = model::remove,
        onBack = actionHandler::onBack,
        modifier = modifier,
    )

    // HandleApiError is the only effect case handled here, and it uses the context read above
    // during composition.
    FlowCollectEffect(model.effectFlow) {
        when (it) {
            is EditAuthorNameViewModel.Effect.HandleApiError -> {
                handleError(it.error, context)
            }
        }
    }
}

fun NavGraphBuilder.addEditAuthorNameDestination(
    navHostController: NavHostController,
    onBack: (() -> Unit)?,
) {
    // The view model is resolved once per back stack entry and passed in explicitly, so the screen
    // and both result handlers below work on the same instance.
    composable(editAuthorNameRoute) { entry ->
        val model = hiltViewModel<EditAuthorNameViewModel>()

        val actionHandler =
            rememberEditAuthorNameActionHandler(
                context = LocalContext.current,
                navHostController = navHostController,
                onBack = onBack,
            )

        EditAuthorNameRoute(actionHandler, model = model)

        // Results handed back by the language selection and edit text screens
        HandleLanguageNavResultEffect(entry) { language -> onLanguageSelected(model, language) }
        HandleEditAuthorTextResultEffect(entry) { text, code -> onAuthorUpdated(model, text, code) }
    }
}

fun NavGraphBuilder.addEditAuthorNameGraph(
    navHostController: NavHostController,
    startDestinationOnBack: (() -> Unit)? = null,
) {
    // Navigating to navigationRoute opens the edit screen first, with the language and text
    // screens in the same graph.
    navigation(
        route = navigationRoute,
        startDestination = editAuthorNameRoute,
    ) {
        addEditAuthorNameDestination(navHostController, startDestinationOnBack)
        languageScreen(navHostController)
        editAuthorTextScreen(navHostController)
    }
}

/**
 * This targets the destination route directly, not the graph route that editAuthorNameGraphRoute
 * exposes.
 */
fun NavController.navigateToEditAuthorNameRoute() {
    navigateToRoute(editAuthorNameRoute)
}

val editAuthorNameGraphRoute: String get() = navigationRoute

@Composable
private fun rememberEditAuthorNameActionHandler(
    context: Context,
    navHostController: NavHostController,
    onBack: (() -> Unit)? = null,
): ProfileEditCallback {
    // Keyed on all three inputs, so the callback object is rebuilt only when one of them changes
    // and stays the same across other recompositions.
    return remember(context, navHostController, onBack) {
        object : ProfileEditCallback {
            override fun onEditAuthorName(authorNameToEdit: WithLanguageName<AuthorName>) {
                val authorName = authorNameToEdit.value
                // English names get the ENGLISH guidance text, and every other language gets the
                // OTHER text.
                val guidance = context.getString(if (authorName.isEnglish()) LanguageType.ENGLISH.guidanceTextId else LanguageType.OTHER.guidanceTextId)

                // minCharacter 0 lets the name be cleared.
                val inputConfig = InputConfig(
                    title = TextResource(authorNameToEdit.languageName).resolve(context),
                    guidanceText = guidance,
                    initialText = authorName.value,
                    hintText = context.getString(StringIds.author_name_input_label),
                    checkFullWidth = false,
                    minCharacter = 0,
                    maxCharacter = 50,
                )
                // The author's code goes with the request, and the text result handled on this
                // destination brings a code back into updateAuthor.
                navHostController.navigateToEditAuthorText(inputConfig, authorName.code, authorName.isEnglish())
            }

            override fun onBack() {
                // invoke returns Unit, which is never null, so popBackStack runs only when no
                // onBack was supplied.
                onBack?.invoke() ?: navHostController.popBackStack()
            }

            override fun onAddNewLanguage(from: List<Language>) {
                // The chosen language comes back through the language result effect and is added
                // by onLanguageSelected.
                navHostController.navigateToLanguages(from)
            }
        }
    }
}

/**
 * The two helpers below only forward navigation results to the view model.
 */
private fun onLanguageSelected(
    model: EditAuthorNameViewModel,
    language: Language,
) = model.addNewAuthorWithLanguage(language)

private fun onAuthorUpdated(
    model: EditAuthorNameViewModel,
    value: String,
    code: String,
) = model.updateAuthor(value, code)
