/*
 * Registers two navigation destinations that open a text-editing screen configured by an
 * InputConfig, and carries the edited text back to the screen that opened it. Callers navigate
 * with navigateToSimpleEditText or navigateToEditAuthorText, which put the config into the route
 * as URI-encoded JSON; InputConfigNavType.parseValue turns it back into an object. Each
 * destination builds a validator, gets an InputValidationViewModel scoped to its back stack entry
 * and renders SimpleEditTextScreen. When the view model emits CloseScreen, the text and result
 * code are stored under the shared result keys and the screen is popped. The previous screen reads
 * them with one of the Handle…ResultEffect functions, which runs its block and then removes both
 * results.
 */
package app.settings.navigation

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.extension.handleError
import com.linecorp.caldanor.compose.ui.screen.SimpleEditTextScreen
import app.sticker.validation.TextLengthValidator
import app.sticker.validation.TextValidator
import app.sticker.validation.Validator
import app.sticker.validation.ViolationType
import com.linecorp.caldanor.model.InputConfig
import com.linecorp.caldanor.model.viewmodel.InputValidationViewModel
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.internal.managers.ViewComponentManager
import effect.FlowCollectEffect
import kotlinx.collections.immutable.toImmutableList
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Each route name is combined with its arguments by generateRoute when the destination is
 * registered, and is passed first to navigateWithArgs when navigating.
 */
private val simpleEditTextRoute = checkRoute("simple_edit_text_route")
private val editAuthorTextRoute = checkRoute("edit_author_text_route")

private val inputConfigNavType = InputConfigNavType()
/**
 * The reader runs with the back stack entry as receiver and gets the argument name as `it`. A null
 * arguments bundle gives null. Below API 33 the untyped getParcelable is cast with as?, so a
 * stored value of another type gives null instead of throwing.
 */
private val inputConfigArg =
    TypedNavArgument(
        name = "input_config",
        navType = inputConfigNavType,
        reader = {
            arguments?.let { bundle ->
                if (Build.VERSION.SDK_INT < 33) {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(it) as? InputConfig
                } else {
                    bundle.getParcelable(it, InputConfig::class.java)
                }
            }
        }
    )

/**
 * The result code is a plain string and may be absent, in which case the reader gives null.
 */
private val resultCodeArg =
    TypedNavArgument(
        name = "edit_text_nav_result_code",
        navType = NavType.StringType,
        reader = {
            arguments?.getString(it)
        }
    )

/**
 * Bundle.getBoolean returns false for a missing key, so this reader gives null only when the whole
 * arguments bundle is null.
 */
private val isEnglishArg =
    TypedNavArgument(
        name = "edit_text_nav_is_english",
        navType = NavType.BoolType,
        reader = {
            arguments?.getBoolean(it)
        }
    )

/**
 * Both destinations write these same two keys, and both result handlers read them.
 */
val resultTextKey = ResultKey<String>("edit_text_result")
val resultCodeKey = ResultKey<String>("edit_text_result_code")

/**
 * Non-nullable, so a destination registered with this type always expects a config.
 */
private class InputConfigNavType : NavType<InputConfig>(isNullableAllowed = false) {
    override fun put(bundle: Bundle, key: String, value: InputConfig) {
        bundle.putParcelable(key, value)
    }

    @Suppress("DEPRECATION")
    override fun get(bundle: Bundle, key: String): InputConfig? {
        return if (Build.VERSION.SDK_INT < 33) {
            bundle.getParcelable<Parcelable>(key) as? InputConfig
        } else {
            bundle.getParcelable(key, InputConfig::class.java)
        }
    }

    // Parses the JSON that the navigate functions put into the route. Malformed JSON makes
    // decodeFromString throw rather than return null.
    override fun parseValue(value: String): InputConfig {
        return Json.decodeFromString<InputConfig>(value)
    }
}

/**
 * Precondition: after a fragment wrapper is unwrapped, the context must be an Activity, or the
 * cast below throws. The view model is keyed by the owner, so the factory and its validator are
 * used only when the first instance is created. Later calls on the same back stack entry get that
 * instance, even if a different validator is passed.
 */
@Composable
internal fun inputValidationViewModel(
    inputValidator: Validator<in String>?,
    viewModelStoreOwner: ViewModelStoreOwner,
): InputValidationViewModel {
    var context = LocalContext.current
    // The entry point is reached through the activity, so a fragment's context wrapper is unwrapped first
    if (context is ViewComponentManager.FragmentContextWrapper) {
        context = context.baseContext
    }
    val factory = EntryPointAccessors
        .fromActivity<InputValidationViewModel.ViewModelFactoryProvider>(context as Activity)
        .inputValidationViewModelFactory()
    val viewModel: InputValidationViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = InputValidationViewModel.provideFactory(
            assistedFactory = factory,
            validator = inputValidator
        )
    )
    return viewModel
}

/**
 * The values are passed in the order the destination lists its arguments in generateRoute: config,
 * result code, then language flag.
 */
fun NavController.navigateToEditAuthorText(
    inputConfig: InputConfig,
    resultCode: String,
    isEnglish: Boolean,
) {
    // URI-encoding keeps JSON characters such as slashes, braces and question marks from breaking
    // the route.
    navigateWithArgs(
        editAuthorTextRoute,
        Uri.encode(Json.encodeToString(inputConfig)),
        resultCode,
        isEnglish,
    )
}

fun NavController.navigateToSimpleEditText(
    inputConfig: InputConfig,
    resultCode: String,
) {
    navigateWithArgs(
        simpleEditTextRoute,
        Uri.encode(Json.encodeToString(inputConfig)),
        resultCode,
    )
}

/**
 * The validator is created again only when the context or the language flag changes.
 */
@Composable
fun rememberAuthorNameValidator(context: Context, isEnglish: Boolean): TextValidator =
    remember(context, isEnglish) {
        EntryPointAccessors
            .fromApplication(context, TextValidator.FactoryProvider::class.java)
            .factory
            .create(isEnglish)
    }

fun NavGraphBuilder.editSimpleTextScreen(navHostController: NavHostController) {
    composable(
        route = generateRoute(
            simpleEditTextRoute,
            inputConfigArg,
            resultCodeArg,
        ),
        arguments = listOf(
            navArgument(inputConfigArg.name) { type = inputConfigArg.navType },
            navArgument(resultCodeArg.name) { type = resultCodeArg.navType },
        ),
    ) { backStackEntry: NavBackStackEntry ->
        val actionHandler = rememberEditTextScreenActionHandler(navHostController = navHostController)
        // A missing config throws during composition instead of showing an unconfigured screen.
        val inputConfig = inputConfigArg.readValue(backStackEntry)
            ?: throw IllegalArgumentException("Input Config is not provided")

        // A null result code is passed through unchanged to onResult and then to the stored
        // results.
        val resultCode = resultCodeArg.readValue(backStackEntry)

        // The length validator is rebuilt when the config changes. Only the one present when the
        // view model was first created is used, though (see inputValidationViewModel).
        val inputValidator = remember(inputConfig) {
            TextLengthValidator(
                minLength = inputConfig.minCharacter,
                maxLength = inputConfig.maxCharacter,
                allowEmpty = inputConfig.allowEmpty,
                shouldCheckFullWidth = inputConfig.checkFullWidth,
                shouldCheckEmail = inputConfig.isEmail,
            )
        }

        SimpleEditTextRoute(
            inputConfig = inputConfig,
            actionHandler = actionHandler,
            viewModelStoreOwner = backStackEntry,
            resultCode = resultCode,
            inputValidator = inputValidator,
        )
    }
}

fun NavGraphBuilder.editAuthorTextScreen(navHostController: NavHostController) {
    composable(
        route = generateRoute(
            editAuthorTextRoute,
            inputConfigArg,
            resultCodeArg,
            isEnglishArg,
        ),
        arguments = listOf(
            navArgument(inputConfigArg.name) { type = inputConfigArg.navType },
            navArgument(resultCodeArg.name) { type = resultCodeArg.navType },
            navArgument(isEnglishArg.name) { type = isEnglishArg.navType },
        ),
    ) { backStackEntry: NavBackStackEntry ->
        val actionHandler = rememberEditTextScreenActionHandler(navHostController = navHostController)
        val inputConfig = inputConfigArg.readValue(backStackEntry)
        val resultCode = resultCodeArg.readValue(backStackEntry)
        // The true default applies only when the arguments bundle is null, as explained at
        // isEnglishArg.
        val isEnglish = isEnglishArg.readValue(backStackEntry) ?: true

        val context = LocalContext.current
        val authorNameValidator = rememberAuthorNameValidator(context, isEnglish)

        SimpleEditTextRoute(
            inputConfig = inputConfig ?: throw IllegalArgumentException("Input Config is not provided"),
            actionHandler = actionHandler,
            viewModelStoreOwner = backStackEntry,
            resultCode = resultCode,
            inputValidator = authorNameValidator,
        )
    }
}

@Composable
fun rememberEditTextScreenActionHandler(navHostController: NavHostController): ResultCallback {
    return remember(navHostController) {
        // The handler is kept across recompositions and rebuilt only for a different controller.
        object : ResultCallback {
            override fun onBack() {
                navHostController.popBackStack()
            }

            override fun onResult(resultText: String, resultCode: String?) {
                navHostController.returnEditTextResult(resultText, resultCode)
            }
        }
    }
}

fun NavController.returnEditTextResult(
    text: String,
    resultCode: String?,
) {
    // Both results are set before the screen is popped. The previous destination then reads them
    // through getResult in the handlers below.
    setResults(
        resultTextKey to text,
        resultCodeKey to resultCode,
    )
    popBackStack()
}

@Composable
fun HandleEditAuthorTextResultEffect(
    backStackEntry: NavBackStackEntry,
    block: (
        textResult: String,
        resultCode: String,
    ) -> Unit,
) {
    val resultText = backStackEntry.getResult(resultTextKey)
    val resultCode = backStackEntry.getResult(resultCodeKey)

    // The block runs only when both the text and the code are present.
    if (resultCode != null && resultText != null) {
        // Keyed on the values, so a new result starts the effect again. Removing both keys after
        // the block clears the result so it is not handled twice.
        LaunchedEffect(resultText, resultCode) {
            block(
                resultText,
                resultCode,
            )
            backStackEntry.removeResult(resultTextKey)
            backStackEntry.removeResult(resultCodeKey)
        }
    }
}

@Composable
fun HandleSimpleEditTextResultEffect(
    backStackEntry: NavBackStackEntry,
    block: (
        textResult: String,
        resultCode: Int,
    ) -> Unit,
) {
    val resultText = backStackEntry.getResult(resultTextKey)
    val resultCodeText = backStackEntry.getResult(resultCodeKey)
    // A code of "42" becomes 42. A non-numeric code such as "abc", or a missing one, becomes null,
    // so the block is skipped and both results stay on the entry.
    val resultCode = resultCodeText?.toIntOrNull()

    // use LaunchedEffect when the result is not null
    if (resultCode != null && resultText != null) {
        LaunchedEffect(resultText, resultCode) {
            block(
                resultText,
                resultCode,
            )
            backStackEntry.removeResult(resultTextKey)
            backStackEntry.removeResult(resultCodeKey)
        }
    }
}

@Composable
internal fun SimpleEditTextRoute(
    inputConfig: InputConfig,
    actionHandler: ResultCallback,
    viewModelStoreOwner: ViewModelStoreOwner,
    resultCode: String?,
    inputValidator: Validator<in String>?,
    inputValidationViewModel: InputValidationViewModel =
        inputValidationViewModel(
            inputValidator = inputValidator,
            viewModelStoreOwner = viewModelStoreOwner
        ),
) {
    val viewModel = inputValidationViewModel

    // A null list means no violations to show, so errorTexts is null too.
    val errorMessages: List<ViolationType>? = viewModel.validationViolationListStateFlow.collectAsStateWithLifecycle().value
    val context = LocalContext.current
    // Each violation becomes display text for the current context. The list is immutable so it can
    // be passed to the screen as a stable parameter.
    val errorTexts = errorMessages
        ?.map { violationType ->
            violationType.getText(context = context)
        }
        ?.toImmutableList()

    // Done does not close the screen directly. It asks the view model to submit, and the screen
    // closes only when a CloseScreen effect arrives below.
    SimpleEditTextScreen(
        inputConfig = inputConfig,
        onBackClick = actionHandler::onBack,
        onDoneClick = { viewModel.submitContent(content = it) },
        suggestions = errorTexts,
        onTextChanged = { viewModel.validate(text = it) },
    )

    FlowCollectEffect(viewModel.effectFlow) { effect ->
        when (effect) {
            is InputValidationViewModel.Effect.HandleValidationFailure -> {
                // A validation failure keeps the screen open and hands the error to handleError.
                handleError(effect.error, context)
            }
            is InputValidationViewModel.Effect.CloseScreen -> {
                // Leads to returnEditTextResult, which stores the text and this destination's
                // result code and then pops back.
                actionHandler.onResult(effect.content, resultCode)
            }
        }
    }
}
