/*
 * Hosts a debug screen built from two Compose destinations in one NavHost: the main debug tool
 * screen and a feature flag settings screen. A single actions object turns UI callbacks into
 * navigator intents, calls on the activity's view model, a WorkManager job, clipboard writes and
 * preference resets. The main destination also watches the view model's loading flag to show a
 * full-screen dialog, and turns its toast events into toasts. The injected lateinit fields are
 * read only from action callbacks and the content set in onCreate.
 */
package com.linecorp.caldanor.activity

import app.text.source.AccountManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.telephony.TelephonyManager
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.fragment.app.DialogFragment
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.linecorp.caldanor.model.FeatureFlagItem
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.worker.LocalPushNotificationWorker
import app.ui.component.FullLoadingDialog
import dagger.hilt.android.AndroidEntryPoint
import app.camera.DebugToolActions
import app.camera.TutorialResetType
import app.camera.recorder.DebugToolViewModel
import app.camera.recorder.FeatureFlagSettingViewModel
import caldanor.compose.ui.DebugToolDestination
import editornav.EditorNavigator
import effect.FlowCollectEffect
import app.extension.applySystemBarStyle
import app.extension.showToastWithDuration
import melravan.GalleryLauncher
import javax.inject.Inject
import app.prefs.AppPreferences
import push.PushNotificationUtil
import app.caldanor.routing.RouteNavigator
import caldanor.compose.ui.FeatureFlagSettingScreen
import caldanor.compose.ui.debugToolScreen

/**
 * Hilt fills every lateinit field below. Reading one before injection throws
 * UninitializedPropertyAccessException.
 */
@AndroidEntryPoint
class DebugToolActivity : DebugToolHiltActivity() {

    /**
     * Passed to the main screen and written by the tutorial reset helpers at the end of the class.
     */
    @Inject
    lateinit var userPreference: AppPreferences

    @Inject
    lateinit var pushNotificationUtil: PushNotificationUtil

    @Inject
    lateinit var suspendableCaldaNorService: SuspendableCaldaNorService

    @Inject
    lateinit var navigator: RouteNavigator

    @Inject
    lateinit var galleryNavigator: GalleryLauncher

    @Inject
    lateinit var editorNavigator: EditorNavigator

    /**
     * invalidateAccessToken writes its accessToken, and getAccessToken reads its
     * currentAccessToken.
     */
    @Inject
    lateinit var accountManager: AccountManager

    /**
     * Activity-scoped view model shared by the main destination and the actions object. The
     * feature flag destination declares its own local viewModel, which shadows this one inside
     * that lambda.
     */
    private val viewModel: DebugToolViewModel by viewModels()

    /**
     * Builds a plain-text clip labelled "copied_text" that replaces the current primary clip.
     * Despite the parameter name, any text reaches this method through actions.copyToClipboard.
     */
    private fun copyToClipboard(deviceToken: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("copied_text", deviceToken)
        clipboard.setPrimaryClip(clip)
        showToastWithDuration("copied to clipboard")
    }

    /**
     * Builds a one-time request with no constraints or delay. Each call enqueues a separate work
     * item, so three taps schedule three workers.
     */
    fun scheduleLocalPush() {
        val localPushRequest =
            OneTimeWorkRequestBuilder<LocalPushNotificationWorker>()
                .build()

        WorkManager.getInstance(this).enqueue(localPushRequest)
    }

    /**
     * The returned object keeps navController only for the feature flag route. Every other action
     * goes through the activity, its injected fields or viewModel.
     */
    private fun createDebugToolActions(navController: NavController): DebugToolActions =
        object : DebugToolActions {
            override fun openAfterSaleScreen(packageHasRevenueShare: Boolean) {
                val intent: Intent = navigator.packageIntentFactory.createPackageIntent(packageHasRevenueShare)
                startActivity(intent)
            }

            // Returns the Firebase messaging device token.
            override suspend fun loadDeviceToken(): String =
                pushNotificationUtil.getFirebaseMessageDeviceToken()

            override fun openFeatureFlagSettings() {
                navController.navigate(DebugToolDestination.FeatureFlagSetting.route)
            }

            override fun triggerLocalPush() {
                scheduleLocalPush()
            }

            // Launches the gallery with a LanviLio that sets only id 0L and the chosen sticker
            // type.
            override fun openCustomGallery(stickerType: StickerType) {
                galleryNavigator.launchLanviLio(
                    this@DebugToolActivity,
                    LanviLio(id = 0L, stickerType = stickerType),
                )
            }

            override fun deleteObdeNexUsage() {
                // Deletes deco frame usage through the view model.
                viewModel.deleteObdeNexUsage()
            }

            // True opens the import flow. False opens the gallery with an id -1L, placeholder name
            // and description, and the ANIMATION sticker type.
            override fun openEditor(importProject: Boolean) {
                if (importProject) {
                    editorNavigator.launchImport(this@DebugToolActivity)
                } else {
                    galleryNavigator.launchLanviLio(
                        this@DebugToolActivity,
                        LanviLio(
                            id = -1L,
                            name = "Debug Tool Created Sticker Group",
                            description = "Delete After Use",
                            stickerType = StickerType.ANIMATION
                        ),
                    )
                }
            }

            // Overwrites the stored token with a fixed literal, then confirms it with a toast.
            override fun invalidateAccessToken() {
                accountManager.accessToken = "INVALID"
                showToastWithDuration("The access token has been set to an invalid one.")
            }

            override fun openEditAuthorName() {
                startActivity(navigator.editAuthorNameIntentFactory.createEditAuthorNameIntent())
            }

            override fun openMyInformation(inEditMode: Boolean) {
                startActivity(navigator.myInformationIntentFactory.createMyInformationIntent(inEditMode))
            }

            // Returns the current access token.
            override fun getAccessToken(): String = accountManager.currentAccessToken

            override fun deleteAllDownloadedObdeNex() {
                viewModel.deleteAllDownloadedObdeNex()
            }

            override fun openSettings() {
                startActivity(navigator.settingsIntentFactory.createSettingsIntent())
            }

            // The toast appears after whichever branch runs. Choosing All also covers the
            // FreeDownload flag, because resetBasicFlags sets that same preference.
            override fun resetTutorials(type: TutorialResetType) {
                when (type) {
                    // Each TutorialResetType value needs its own branch here, since this when
                    // covers every mode.
                    TutorialResetType.All -> resetAllFlags()
                    TutorialResetType.FreeDownload -> resetFreeDownloadFlags()
                    TutorialResetType.AnimatedStickerEditor -> resetAnimatedStickerFlags()
                }
                showToastWithDuration("Reset Done, please restart the app")
            }

            override fun deletePaddingImages() {
                viewModel.deletePaddingImages()
            }

            override fun copyToClipboard(text: String) {
                this@DebugToolActivity.copyToClipboard(text)
            }

            override fun openAccountWithdrawal() {
                startActivity(navigator.withdrawalIntentFactory.createWithdrawalIntent())
            }

            // Shows the dialog on the activity's supportFragmentManager. A null tag is passed
            // straight through.
            override fun showDialog(dialogFragment: DialogFragment, tag: String?) {
                dialogFragment.show(supportFragmentManager, tag)
            }

            override fun padImagesToLimit() {
                viewModel.padImagesToLimit()
            }

            override fun showApngEncoderTestActivity() {
                // The target is named by a string, so no compile-time reference exists. If no
                // activity with that class name is declared, startActivity throws
                // ActivityNotFoundException.
                startActivity(Intent().setClassName(this@DebugToolActivity, "com.linecorp.caldanor.animatedsticker.activity.ApngEncoderTestActivity"))
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(true)
        super.onCreate(savedInstanceState)

        // Read once per onCreate. The safe cast and elvis turn a missing TelephonyManager or a
        // null ISO into "Not Available".
        val countryCode = (getSystemService(TELEPHONY_SERVICE) as? TelephonyManager)?.networkCountryIso ?: "Not Available"

        setContent {
            val navController = rememberNavController()
            // Keyed on navController, so the actions object is rebuilt only when a new controller
            // is remembered, not on every recomposition.
            val actions = remember(navController) { createDebugToolActions(navController) }
            val startDestination = DebugToolDestination.Main.route

            NavHost(
                navController = navController,
                startDestination = startDestination,
            ) {
                composable(route = DebugToolDestination.Main.route) {
                    // Starts as false, so no loading dialog appears before the flow's first
                    // emission.
                    val loading by viewModel.loading.collectAsStateWithLifecycle(initialValue = false)

                    debugToolScreen(
                        countryCode = countryCode,
                        userPreference = userPreference,
                        actions = actions,
                        suspendableCaldaNorService = suspendableCaldaNorService,
                    )

                    // Composed after the screen so the dialog is drawn over it, and only while
                    // loading is true.
                    when {
                        loading -> {
                            FullLoadingDialog()
                        }
                    }

                    // Only ToastMessage events are handled. Each one becomes a toast.
                    FlowCollectEffect(viewModel.effect) { event ->
                        when (event) {
                            is DebugToolViewModel.UiEvent.ToastMessage -> {
                                showToastWithDuration(event.text)
                            }
                        }
                    }
                }
                composable(route = DebugToolDestination.FeatureFlagSetting.route) {
                    // hiltViewModel ties this instance to the back stack entry of this route, not
                    // to the activity.
                    val viewModel: FeatureFlagSettingViewModel = hiltViewModel()
                    val uiState by viewModel.uiStateFlow.collectAsStateWithLifecycle(
                        initialValue = FeatureFlagSettingViewModel.UiState.Idle
                    )
                    // The item's name is the key sent to the view model, along with the toggled
                    // value.
                    val onToggle = { item: FeatureFlagItem, newValue: Boolean ->
                        viewModel.setFeatureFlagValue(item.name, newValue)
                    }
                    // popBackStack returns a Boolean, so the explicit Unit gives the callback a ()
                    // -> Unit type.
                    val onNavigateUp = {
                        navController.popBackStack()
                        Unit
                    }
                    FeatureFlagSettingScreen(
                        uiState = uiState,
                        onToggle = onToggle,
                        onNavigateUp = onNavigateUp,
                    )
                }
            }
        }
    }

    /**
     * Sets five screen tutorial flags to true, then runs the basic and animated-sticker resets.
     * The result is the union of all three groups.
     */
    fun resetAllFlags() = with(userPreference) {
        shouldShowHomeTutorial = true
        shouldShowGalleryTutorial = true
        shouldShowStickerListTutorial = true
        shouldShowStickerEditorTutorial = true
        shouldShowCameraTutorial = true
        resetBasicFlags()
        resetAnimatedStickerFlags()
    }

    /**
     * Sets only one flag. resetBasicFlags also writes this same preference.
     */
    fun resetFreeDownloadFlags() {
        userPreference.shouldShowRevenueChangeTopTutorial = true
    }

    /**
     * Sets seven tooltip, hint, dialog and tutorial flags for animated stickers back to true.
     */
    fun resetAnimatedStickerFlags() = with(userPreference) {
        shouldShowAnimatedStickerEditorReselectTimeRangeTooltip = true
        shouldShowAnimatedStickerSelectTimeRangeTooltip = true
        shouldShowCameraRecordWithObdeNexTooltip = true
        shouldShowVideoRangeSelectInteractionHint = true
        shouldShowColorDifferenceDialog = true
        shouldShowImageToAnimationTutorial = true
        shouldShowAnimatedStickerCreationGuideDialog = true
    }

    /**
     * Private, so it is reached only through resetAllFlags. Besides three tutorial flags, it sets
     * oaDialogLastShownTimestamp back to 0L.
     */
    private fun resetBasicFlags() = with(userPreference) {
        shouldShowTopTutorial = true
        shouldShowRevenueChangeTopTutorial = true
        shouldShowMainPageV2Tutorial = true
        oaDialogLastShownTimestamp = 0L
    }
}
