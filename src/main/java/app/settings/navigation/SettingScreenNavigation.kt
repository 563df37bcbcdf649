/*
 * Wires the settings screen into a Compose navigation graph: settingScreen registers the route,
 * gets one SettingViewModel, keeps a logoutInProgress flag, builds the action handler, logs a view
 * event and renders SettingRoute. SettingRoute collects the view model's UI state, shows the
 * screen, sends API-error effects to handleError and asks for the user status. The handler logs an
 * analytics event for most actions, then navigates, opens a web page or launches coroutine work
 * that sets logoutInProgress, which drives a full-screen loading dialog. The same model instance
 * goes to both the handler and SettingRoute, so logout and status loading act on one view model.
 */
package app.settings.navigation

import analytics2.AnalyticsEvent
import analytics2.BaseEvent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.extension.handleError
import app.extension.findActivity
import app.extension.showFormattedToast
import app.extension.startActivitySafely
import app.imageutil.LanGateway
import app.sticker.R.string as StringRes
import app.screen.SettingsScreen
import app.screen.SettingsScreen.SettingsDetailScreen.SettingsActions
import app.sticker.screen.SettingScreen
import app.ui.component.FullLoadingDialog
import app.caldanor.routing.RouteNavigator
import com.linecorp.caldanor.model.viewmodel.SettingViewModel
import effect.FlowCollectEffect
import effect.LifecycleOnStartEffect
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Route
internal val settingRoute = checkRoute("setting_route")

// SettingRoute Composable
@Composable
fun SettingRoute(
    actionHandler: SettingActions,
    modifier: Modifier = Modifier,
    model: SettingViewModel = hiltViewModel(),
    showDebugItem: Boolean = false,
) {
    // Until the flow emits, the screen renders with UiState.Loading, and collection follows the
    // lifecycle of the current owner.
    val uiStateHolder = model.uiState.collectAsStateWithLifecycle(initialValue = SettingViewModel.UiState.Loading)
    val context = LocalContext.current

    val state = uiStateHolder.value

    SettingScreen(state = state, actionHandler = actionHandler, modifier = modifier, showDebug = showDebugItem)
    
    // Each HandleApiError effect is passed with the composition's context to handleError; this is
    // the only branch of the when.
    FlowCollectEffect(model.effect) { effect ->
        when (effect) {
            is SettingViewModel.Effect.HandleApiError -> handleError(
                error = effect.throwable,
                context = context,
            )
        }
    }

    // Keyed on Unit, so loadUserStatus runs once when SettingRoute enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        model.loadUserStatus()
    }
}

// Actions
@Composable
private fun rememberSettingScreenActionHandler(
    navHostController: NavHostController,
    context: Context,
    logoutInProgress: MutableState<Boolean>,
    logEvent: (AnalyticsEvent) -> Unit,
    lanUtil: LanGateway,
    navigator: RouteNavigator,
    model: SettingViewModel = hiltViewModel(),
    scope: CoroutineScope = rememberCoroutineScope()
): SettingActions {
    // The handler object is rebuilt only when one of these keys changes; logoutInProgress, lanUtil
    // and navigator are not keys, so the object keeps the ones it captured when it was created.
    return remember(navHostController, context, logEvent, model, scope) {
        object : SettingActions {
            override fun navigateToInformation(showNoInformationItemNotice: Boolean) {
                logEvent(SettingsActions.userInfoAction())
                navHostController.setOpenInEditMode(showNoInformationItemNotice)
            }

            override fun navigateToAbout() {
                logEvent(SettingsActions.appInfoAction())
                navHostController.navigateToAboutApp()
            }

            override fun navigateToFontDownloadManagement() {
                logEvent(SettingsActions.fontDownloadAction())
                navHostController.addFontDownloadManagementGraph()
            }

            override fun navigateToObdeNexDownloadManagement() {
                logEvent(SettingsActions.obdenexDownloadAction())
                navHostController.addObdeNexDownloadManagementGraph()
            }

            override fun navigateToEditAuthor() {
                logEvent(SettingsActions.creatorNameAction())
                navHostController.navigateToEditAuthorNameRoute()
            }

            override fun navigateBack() {
                logEvent(SettingsActions.backAction())
                // Finishes the hosting activity instead of popping the nav back stack; if
                // findActivity returns null, nothing happens.
                context.findActivity()?.finish()
            }

            override fun navigateToWebReviewGuideLines() {
                logEvent(SettingsActions.reviewGuidelineAction())
                val url = context.getString(StringRes.reviewGuidelineUrl)
                openUrl(url)
            }

            override fun navigateToWebSaleTutorial() {
                logEvent(SettingsActions.sellingGuidelineAction())
                val url = context.getString(StringRes.sellingGuidelineUrl)
                openUrl(url)
            }

            override fun navigateToQAndA() {
                logEvent(SettingsActions.qAndAAction())
                // Runs in the remembered scope, so the work is cancelled when this destination
                // leaves composition.
                scope.launch {
                    logoutInProgress.value = true
                    try {
                        lanUtil.openPage(context, LanGateway.LanPageType.Q_AND_A)
                    } catch (e: Exception) {
                        // Ordinary cancellation is rethrown so the coroutine can stop;
                        // TimeoutCancellationException is a subclass of CancellationException, so
                        // it is excluded here and treated as a failure below.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        // Any RuntimeException, IllegalStateException included, or a timeout shows
                        // a toast; every other exception is rethrown.
                        if (e is IllegalStateException || e is RuntimeException || e is TimeoutCancellationException) {
                            context.showFormattedToast()
                        } else {
                            throw e
                        }
                    } finally {
                        // Clears the loading flag whether the page opened, a toast was shown or an
                        // exception left the block.
                        logoutInProgress.value = false
                    }
                }
            }

            override fun confirmLogout() {
                scope.launch {
                    // Order matters: the dialog shows while logOut suspends, then the start screen
                    // is launched before this activity finishes, so the user lands there and not
                    // back in settings.
                    logoutInProgress.value = true // Start loading before the operation
                    model.logOut()
                    logoutInProgress.value = false // Stop loading after the operation
                    context.startActivity(
                        navigator.startIntentFactory.createStartIntent()
                    )
                    context.findActivity()?.finish()
                }
            }

            override fun navigateToWebCreateTutorial() {
                logEvent(SettingsActions.createGuidelineAction())
                val url = context.getString(StringRes.createGuidelineUrl)
                openUrl(url)
            }

            override fun onLogoutClick() {
                // Only logs the tap; the logout itself happens in confirmLogout.
                logEvent(SettingsActions.logoutAction())
            }
            
            override fun navigateToDebug() {
                // The navigator has no factory for the debug tool: it is started by its class name.
                context.startActivity(Intent().setClassName(context, "com.linecorp.caldanor.activity.DebugToolActivity"))
            }

            private fun openUrl(url: String) {
                // Builds an ACTION_VIEW intent for the parsed URL; shared by the three guideline
                // web actions.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivitySafely(intent)
            }
        }
    }
}

// Navigation Graph
fun NavGraphBuilder.settingScreen(
    navHostController: NavHostController,
    logEvent: (AnalyticsEvent) -> Unit,
    lanUtil: LanGateway,
    navigator: RouteNavigator,
    showDebugItem: Boolean
) {
    composable(
        route = settingRoute,
    ) {
        val model: SettingViewModel = hiltViewModel()
        // Kept across recompositions and shared with the handler; while true, FullLoadingDialog is
        // drawn after SettingRoute, on top of it.
        val logoutInProgress = remember { mutableStateOf(false) }
        val context = LocalContext.current

        // No scope is passed, so the default rememberCoroutineScope is tied to this destination's
        // composition.
        val actionHandler = rememberSettingScreenActionHandler(
            navHostController = navHostController,
            context = context,
            logoutInProgress = logoutInProgress,
            logEvent = logEvent,
            lanUtil = lanUtil,
            navigator = navigator,
            model = model
        )

        // Fires on every lifecycle start, so returning to this screen from another activity logs
        // the view event again.
        LifecycleOnStartEffect {
            logEvent(SettingsScreen.viewEvent())
        }

        SettingRoute(
            actionHandler = actionHandler,
            modifier = Modifier.fillMaxWidth(),
            model = model,
            showDebugItem = showDebugItem
        )

        if (logoutInProgress.value) {
            FullLoadingDialog()
        }
    }
}
