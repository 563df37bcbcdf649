/*
 * Builds a nested navigation graph for the seller's personal-information screen, registered with
 * an optional boolean edit-mode argument alongside residence, simple text editing and receive-OA
 * choice destinations. A remembered action handler turns each field-change request into navigation
 * to an editor with its own code, or opens a URL. The screen destination collects ViewModel state
 * and one-shot effects. It passes the results that editors return through its own back stack entry
 * to the ViewModel as update events.
 */
package app.settings.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navigation

import myinfo.compose.EmailVerificationDialog
import myinfo.compose.MyInformationScreen

import com.linecorp.caldanor.model.ReceiveOfficialAccountInfoOption
import com.linecorp.caldanor.model.viewmodel.MyInformationViewModel

import app.extension.handleError
import app.extension.startActivitySafely

import analytics2.AnalyticsEvent
import analytics2.BaseEvent

import app.screen.UserInfoScreen
import app.screen.UserInfoScreen.UserInfoDetailScreen.UserInfoDetailActions

import effect.FlowCollectEffect
import effect.LifecycleOnStartEffect

import app.ui.component.FullLoadingDialog

/**
 * Route of the nested graph itself, not of a screen; navigating to it shows the graph's start
 * destination, the screen route that carries the edit-mode argument.
 */
val myInformationNavigationRoute = checkRoute("my_information_navigation_route")

/** Provides a route for the screen. */
private val route = checkRoute("my_information_route")

/** Provides an argument for the route. */
internal val openInEditMode = TypedNavArgument<Boolean>("open_in_edit_mode", NavType.BoolType)

/** Provides a route for the screen with argument. */
private val routeWithOpenInEditMode = generateRoute(route, openInEditMode)


/**
 * Navigates to the [MyInformationRoute] screen with an option to open the screen
 * in edit mode.
 *
 * @param openInEditMode Whether the screen is opened in edit mode.
 */
fun NavController.setOpenInEditMode(openInEditMode: Boolean) {
    // Hands the base route and the flag to navigateWithArgs, so this pushes a destination rather
    // than changing a screen already shown.
    this.navigateWithArgs(route, openInEditMode)
}

/** Opens [stickerShopUrl] with an ACTION_VIEW intent. */
private fun Context.openUrl(stickerShopUrl: String) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(stickerShopUrl)
    // Uri.parse does not validate the string, so a malformed URL reaches the intent unchanged;
    // launching goes through startActivitySafely rather than a direct startActivity.
    startActivitySafely(intent)
}

/**
 * Remembers the actions handler used by [MyInformationRoute] in a routed screen.
 */
@Composable
fun rememberMyInformationScreenActionHandler(
    navHostController: NavHostController,
    context: Context,
    onBack: (() -> Unit)? = null
): ReceiveOaInfoFormActions {
    // Keyed on the controller and onBack only: a new context alone does not rebuild the handler,
    // so the captured context and resources stay those of the composition that built it until a
    // key changes.
    return remember(navHostController, onBack) {
        val resources = context.resources
        object : ReceiveOaInfoFormActions {
            override fun onResidenceCodeChange(residenceCode: String) {
                // An empty code becomes null, so clearing the field stores no residence rather
                // than an empty string.
                navHostController.putResidenceCode(residenceCode.takeIf { it.isNotEmpty() })
            }

            override fun onNameChange(initialName: String) {
                val inputConfigArgument = InputConfigFactory.createLimitedInputConfig(initialName, resources)
                // Each field opens the editor with its own code, from "14" to "19". The edit-text
                // result handler below dispatches the returned requestCode with the text, so these
                // codes must stay distinct for the ViewModel to tell the fields apart.
                navHostController.navigateToSimpleEditText(inputConfigArgument, "18")
            }

            override fun onBack() {
                // A callback from the caller takes precedence over navigateUp, so a host that
                // starts this graph can decide what leaving the first screen means.
                if (onBack != null) {
                    onBack.invoke()
                    return
                }
                navHostController.navigateUp()
            }

            override fun onStaffNameChange(initialStaffName: String) {
                val inputConfigArgument = InputConfigFactory.createTertiaryInputConfig(initialStaffName, resources)
                navHostController.navigateToSimpleEditText(inputConfigArgument, "14")
            }

            override fun onOptionChange(receiveOfficialAccountInfoOption: ReceiveOfficialAccountInfoOption) {
                // Only the option's value is passed, with its own code; the chosen option returns
                // through the receive-OA result handler in the destination below.
                navHostController.navigateToReceiveOaChoice(receiveOfficialAccountInfoOption.value, "32")
            }

            override fun onUrlClick(url: String) {
                context.openUrl(url)
            }

            override fun onDisplayNameChange(initialName: String) {
                val inputConfigArgument = InputConfigFactory.createDefaultInputConfig(initialName, resources)
                navHostController.navigateToSimpleEditText(inputConfigArgument, "17")
            }

            override fun onFirstNameChange(initialFirstName: String) {
                val inputConfigArgument = InputConfigFactory.createSecondaryInputConfig(initialFirstName, resources)
                navHostController.navigateToSimpleEditText(inputConfigArgument, "15")
            }

            override fun onEmailChange(initialEmail: String) {
                val inputConfigArgument = InputConfigFactory.createPrimaryInputConfig(initialEmail, resources)
                navHostController.navigateToSimpleEditText(inputConfigArgument, "19")
            }

            override fun onLastNameChange(initialLastName: String) {
                val inputConfigArgument = InputConfigFactory.createShortInputConfig(initialLastName, resources)
                navHostController.navigateToSimpleEditText(inputConfigArgument, "16")
            }

            /**
             * Despite the change-style name, this opens the URL in another app rather than an
             * editor, just like onUrlClick.
             */
            override fun onStickerShopUrlChange(stickerShopUrl: String) {
                context.openUrl(stickerShopUrl)
            }
        }
    }
}

@Composable
private fun MyInformationRoute(
    actions: ReceiveOaInfoFormActions,
    logEvent: ((AnalyticsEvent) -> Unit),
    modifier: Modifier = Modifier,
    model: MyInformationViewModel = hiltViewModel<MyInformationViewModel>()
) {
    val context = LocalContext.current
    // UiState() is shown until the first emission; collection pauses while the lifecycle is below
    // STARTED.
    val uiState by model.uiState.collectAsStateWithLifecycle(
        initialValue = MyInformationViewModel.UiState(),
        minActiveState = Lifecycle.State.STARTED
    )
    val isProcessing by model.isProcessingData.collectAsStateWithLifecycle(initialValue = false)
    // Held with remember, not in the ViewModel or rememberSaveable, so an open dialog does not
    // survive recreation of the activity.
    var isEmailVerificationVisible by remember { mutableStateOf(false) }

    // onSaveSeller dispatches SaveSeller and logs the save action right away, whatever the outcome
    // of the save.
    MyInformationScreen(
        uiState = uiState,
        dispatch = model::dispatch,
        onSaveSeller = { seller, receiveOfficialAccountInfoOption ->
            model.dispatch(
                MyInformationViewModel.Event.SaveSeller(
                    seller,
                    receiveOfficialAccountInfoOption
                )
            )
            logEvent.invoke(UserInfoDetailActions.saveAction())
        },
        actionHandler = actions,
        logEvent = logEvent,
        modifier = modifier
    )

    if (isEmailVerificationVisible) {
        EmailVerificationDialog { isEmailVerificationVisible = false }
    }

    if (isProcessing) {
        // Drawn after the screen, so the loading dialog covers it while processing is true.
        FullLoadingDialog()
    }

    // One-shot effects: API errors go to handleError with the current context, and the dialog
    // request only sets the local flag, which the dialog's dismiss callback clears.
    FlowCollectEffect(model.effect) { effect ->
        when (effect) {
            is MyInformationViewModel.Effect.HandleApiError -> handleError(
                error = effect.throwable,
                context = context
            )

            MyInformationViewModel.Effect.ShowEmailVerificationDialog -> {
                isEmailVerificationVisible = true
            }
        }
    }
}

/**
 * Adds the my information navigation graph, starting at the my information screen.
 */
fun NavGraphBuilder.myInformationNavigation(
    navHostController: NavHostController,
    logEvent: (AnalyticsEvent) -> Unit,
    defaultOpenInEditMode: Boolean? = null,
    startDestinationOnBack: (() -> Unit)? = null
) {
    // The four registrations below all live inside this graph, so their routes resolve relative to
    // it and leaving its start destination pops the whole flow.
    navigation(startDestination = routeWithOpenInEditMode, route = myInformationNavigationRoute) {
        addMyInformationDestination(navHostController, logEvent, defaultOpenInEditMode, startDestinationOnBack)
        registerResidenceScreen(navHostController)
        editSimpleTextScreen(navHostController)
        addReceiveOaChoiceGraph(navHostController)
    }
}

fun NavGraphBuilder.addMyInformationDestination(
    navHostController: NavHostController,
    logEvent: (AnalyticsEvent) -> Unit,
    defaultOpenInEditMode: Boolean?,
    onBack: (() -> Unit)?
) {
    composable(
        route = routeWithOpenInEditMode,
        arguments = listOf(
            navArgument(openInEditMode.name) {
                type = openInEditMode.navType
                // With a null default no defaultValue is declared, leaving the value to what the
                // navigating route supplies.
                defaultOpenInEditMode?.let { defaultValue = it }
            }
        )
    ) { backStackEntry ->
        val model = hiltViewModel<MyInformationViewModel>()
        val actions = rememberMyInformationScreenActionHandler(navHostController, LocalContext.current, onBack)
        // The model is passed explicitly so the screen and the result handlers below dispatch to
        // the same ViewModel instance.
        MyInformationRoute(actions, logEvent, model = model)

        // Runs on each lifecycle start rather than once per composition, so the view event can be
        // logged again when the user comes back from an editor.
        LifecycleOnStartEffect {
            logEvent.invoke(UserInfoScreen.viewEvent())
        }

        // Results arrive through this destination's own back stack entry, where the editor screens
        // write them before popping.
        HandleResidenceNavResultEffect(backStackEntry) { residence ->
            model.dispatch(MyInformationViewModel.Event.UpdateSellerResidence(residence))
        }
        HandleSimpleEditTextResultEffect(backStackEntry) { text, requestCode ->
            model.dispatch(MyInformationViewModel.Event.UpdateSellerField(requestCode, text))
        }
        // A null data leaves the setting unchanged; the second argument of the result is not used.
        handleReceiveOaInfoResultEffect(backStackEntry) { selectedItem, _ ->
            val data = selectedItem.data as ReceiveOfficialAccountInfoOption?
            if (data != null) {
                model.dispatch(MyInformationViewModel.Event.UpdateReceiveOfficialAccountInfo(data.value))
            }
        }
    }
}
