/*
 * Shows one sticker package (a LanviLio) with its stickers, and routes every edit from that
 * screen. Compose content reads the activity-scoped listViewModel: its uiState, and its sticker
 * stream mapped into a triple that adds the count of stickers whose image exists. Name,
 * description, main sticker, sort order and campaign edits open child fragments through
 * setTargetAndNavigate with request codes. Their results come back in onActivityResult and are
 * written back through updateLanviLio or the sort call. Visibility is kept in Compose state set
 * from onResume and setUserVisibleHint, which restarts the ready-to-sell check. The lateinit
 * collaborators must be assigned before the view is created.
 */
package caldanor.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import analytics.AnalyticsTracker
import app.caldanor.routing.RouteNavigator
import app.extension.FragmentAnimation
import app.imageutil.hideKeyboard
import app.extension.navigateTo
import app.extension.setTargetAndNavigate
import app.extension.startActivitySafely
import app.extension.toAppLanguageTag
import app.extension.handleError
import app.mediapermission.PermissionHost
import app.mediapermission.PermissionLauncher
import app.mediapermission.PermissionResult
import app.screen.StickerFolderScreen
import app.seldanex.DefaultSeldaNexHandler
import app.sticker.tempfile.StickerMakerStore
import app.sticker.validation.CompositeTextValidator.ValidationTarget
import app.sticker.validation.StickerMetaValidator
import app.stickerlist.StickerListAlertDialogState
import app.stickerlist.StickerListScreen
import app.ui.component.FullLoadingDialog
import app.ui.component.ImportStickerProgress
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.DisplayableItem
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.diffCampaignFrameWith
import com.linecorp.caldanor.model.isImageExist
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel
import com.linecorp.caldanor.model.viewmodel.StickerManipulationViewModel
import editornav.EditorNavigator
import effect.FlowCollectEffect
import kotlin.jvm.internal.Ref
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import logging.Logger2
import melravan.GalleryLauncher
import res.R
import java.util.Locale

class StickerListFragment : BaseFragment() {

    /**
     * Shared by every fragment of the activity; the result handlers read currentLanviLio from it
     * as the base for each copy they write back.
     */
    internal val listViewModel: StickerListViewModel by activityViewModels()

    /**
     * These lateinit collaborators are read from onStart, the Compose content and the click
     * handlers, and throw UninitializedPropertyAccessException if those run before assignment.
     */
    lateinit var galleryNavigator: GalleryLauncher
    lateinit var navigator: RouteNavigator
    lateinit var editorNavigator: EditorNavigator
    lateinit var fileManager: StickerMakerStore
    lateinit var stickerMetaValidatorFactory: StickerMetaValidator.StickerMetaValidatorFactory
    lateinit var trackingUtil: AnalyticsTracker

    /**
     * Scoped to this fragment, unlike listViewModel; its effect flow and instance go to the screen
     * and to DefaultSeldaNexHandler.
     */
    private val stickerManipulationViewModel: StickerManipulationViewModel by viewModels()

    /**
     * Held as Compose state so that reading isVisibleToUser inside the composable recomposes it
     * and restarts the ready-to-sell effect when visibility changes.
     */
    private val isVisibleState = mutableStateOf(false)

    /**
     * On API 34 and newer it asks for video plus user-selected visual media, on 33 for video only,
     * and below that for external storage read.
     */
    private val requiredPermissions = if (Build.VERSION.SDK_INT >= 34) {
        arrayOf(
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
    } else if (Build.VERSION.SDK_INT >= 33) {
        arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private val permissionRequester = PermissionLauncher(
        PermissionHost.FragmentHost(this),
        requiredPermissions
    )

    /**
     * One snackbar host shared by the screen, the campaign-change collector and the error handler,
     * so their messages queue in one place.
     */
    private val imageState = SnackbarHostState()

    /**
     * Written together by the screen's pending-sheet callback and read on resume by
     * showPendingSeldaNexSheet to show the sheet again.
     */
    private var isActionSheetRequested: Boolean = false
    private var pendingStickerImage: StickerImage? = null

    /**
     * False for sheets opened by a tap, true once requestAccessVideoPermission has run; passed as
     * the third flag of AttemptToShowSeldaNexSheet on resume.
     */
    private var isVideoPermissionRequested: Boolean = false

    /**
     * Reading this inside a composable reads the Compose state, so the caller recomposes when
     * visibility changes.
     */
    internal val isVisibleToUser: Boolean
        get() = isVisibleState.value

    /**
     * Opens an activity, not a target fragment, so no result returns through onActivityResult.
     */
    private fun openStickerSelector(lanviLio: LanviLio, stickers: List<StickerImage>, stickerCount: Int) {
        val intent = navigator.stickerListIntentFactory.createStickerListIntent(
            lanviLio,
            ArrayList(stickers),
            stickerCount)

        startActivity(intent)
    }

    /**
     * Code 26 brings the pick back through handleMainStickerResult.
     */
    internal fun openSelectMainSticker(lanviLio: LanviLio, stickers: List<StickerImage>) {
        setTargetAndNavigate(
            MainStickerSelectingFragment.newInstance(lanviLio, ArrayList(stickers)),
            26,
            FragmentAnimation.OVERLAY_FADING_SLIDE_UP_IN)
    }

    /**
     * A null selection falls back to the campaign the current package already takes part in, so
     * the list opens with that entry marked.
     */
    private fun showCampaignList(campaigns: ArrayList<Campaign>, selectedCampaign: Campaign?) {
        val fragment = CampaignInputFactory.createCampaignSelectFragment(
            campaigns,
            selectedCampaign ?: listViewModel.currentLanviLio.participatingCampaign,
            resources)

        setTargetAndNavigate(fragment, 28)
    }

    /**
     * The validator checks the title with the short-language rule for the device locale's app tag;
     * code 4 returns the text as "resultText".
     */
    private fun showNameEditor(lanviLio: LanviLio) {
        val fragment = CampaignInputFactory.createTitleInput(lanviLio.name, resources)
        fragment.setResultListener(stickerMetaValidatorFactory.create(
            ValidationTarget.ShortLanguageTarget(Locale.getDefault().toAppLanguageTag()), false
        ))
        setTargetAndNavigate(fragment, 4)
    }

    /**
     * Same flow as the name editor but with the long-language rule, returning through code 5.
     */
    private fun showDescriptionEditor(lanviLio: LanviLio) {
        val fragment = CampaignInputFactory.createDescriptionInput(lanviLio.description, resources)
        fragment.setResultListener(stickerMetaValidatorFactory.create(
            ValidationTarget.LongLanguageTarget(Locale.getDefault().toAppLanguageTag()), false
        ))
        setTargetAndNavigate(fragment, 5)
    }

    private fun handleCampaignSelectionResult(data: Intent?) {
        if (data == null) {
            return
        }

        // On older APIs the safe cast turns a missing or wrongly typed extra into null, which,
        // like the typed getter's null, ends the handler with no change.
        val item = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            data.getParcelableExtra<Parcelable>("resultSelectedChoiceItem") as? DisplayableItem<*>
        } else {
            data.getParcelableExtra(
                "resultSelectedChoiceItem",
                DisplayableItem::class.java)
        } ?: return

        // The "none" choice carries no campaign and leaves the campaign.
        updateLanviLio(listViewModel.currentLanviLio.copy(participatingCampaign = item.data as Campaign?))
    }

    /**
     * A missing "resultText" leaves the name unchanged rather than clearing it.
     */
    private fun handleStickerNameResult(data: Intent?) {
        if (data == null) {
            return
        }

        data.getStringExtra("resultText")?.let { result ->
            updateLanviLio(listViewModel.currentLanviLio.copy(name = result))
        }
    }

    private fun handleStickerDescriptionResult(data: Intent?) {
        if (data == null) {
            return
        }

        data.getStringExtra("resultText")?.let { result ->
            updateLanviLio(listViewModel.currentLanviLio.copy(description = result))
        }
    }

    private fun handleMainStickerResult(data: Intent?) {
        if (data == null) {
            return
        }

        // Same compat read as for the campaign; a missing sticker leaves the main sticker
        // unchanged.
        val sticker = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            data.getParcelableExtra<Parcelable>("selectedMainSticker") as? StickerImage
        } else {
            data.getParcelableExtra(
                "selectedMainSticker",
                StickerImage::class.java)
        } ?: return

        updateLanviLio(listViewModel.currentLanviLio.copy(mainStickerImage = sticker))
    }

    private fun handleStickerSortResult(data: Intent?) {
        if (data == null) {
            return
        }

        val stickerList = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            data.getParcelableArrayListExtra<StickerImage>("stickerList")
        } else {
            data.getParcelableArrayListExtra(
                "stickerList",
                StickerImage::class.java)
        }

        // A missing list changes nothing; an empty list is still sent to the view model.
        if (stickerList != null) {
            // The work is bound to this fragment's lifecycle. Failures go to logError only.
            lifecycleScope.launch {
                runCatching { listViewModel.changeStickerSortOrder(stickerList).await() }
                    .onFailure { logError(it) }
            }
        }
    }

    private fun logError(error: Throwable) {
        Logger2.e(error)
    }

    internal fun onClickCampaignPromotionHeaderBar(campaign: Campaign) {
        // The campaign's introduction URL opens in an external viewer; startActivitySafely is used
        // for the launch.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(campaign.introductionUrl))
        requireContext().startActivitySafely(intent)
    }

    private fun showSeldaNexSheet(stickerImage: StickerImage) {
        // Each tap-started attempt resets the flag, so a later resume does not report an earlier
        // grant-button request.
        isVideoPermissionRequested = false

        // Only animated stickers need the video permission.
        val videoPermissionState = if (stickerImage.stickerType == StickerType.ANIMATION) {
            permissionRequester.checkPermissions()
        } else {
            PermissionResult.Allowed
        }

        // False marks this as a tap, not a grant-button retry.
        listViewModel.dispatch(
            StickerListViewModel.UiEvent.AttemptToShowSeldaNexSheet(stickerImage, videoPermissionState, false))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Subscribing here uses the view lifecycle, so each new view gets its own collector and
        // its own last-seen package.
        subscribeToLanviLioChange()

        return createComposeView()
    }

    override fun onResume() {
        super.onResume()

        // Hidden fragments skip all three steps. Visibility only turns false through
        // setUserVisibleHint.
        if (!isHidden) {
            listViewModel.dispatch(StickerListViewModel.UiEvent.RefreshCampaignList)

            showPendingSeldaNexSheet()

            setVisibleState(true)
        }
    }

    override fun onStart() {
        super.onStart()

        // Logs the screen route only once a current package exists; onHiddenChanged logs without
        // this check.
        if (!isHidden && listViewModel.isCurrentLanviLioInitialized()) {
            trackingUtil.logEvent(StickerFolderScreen.routeFor(listViewModel.currentLanviLio.stickerType))
        }
    }

    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)

        if (!isHidden) {
            trackingUtil.logEvent(StickerFolderScreen.routeFor(listViewModel.currentLanviLio.stickerType))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        Logger2.d("UserVisibleHint is updated to $isVisibleToUser")

        setVisibleState(isVisibleToUser)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK code, cancel included, is logged and dropped before the request code is
        // looked at.
        if (resultCode != Activity.RESULT_OK) {
            Logger2.i("Cannot open image, reason: $resultCode")

            return
        }

        // These codes pair with the editor calls: 4 name, 5 description, 26 main sticker, 27 sort,
        // 28 campaign. Changing one side alone makes the result fall through unhandled.
        when (requestCode) {
            4 -> {
                handleStickerNameResult(data)
            }
            5 -> {
                handleStickerDescriptionResult(data)
            }
            26 -> {
                handleMainStickerResult(data)
            }
            27 -> {
                handleStickerSortResult(data)
            }
            28 -> {
                handleCampaignSelectionResult(data)
            }
        }
    }

    private fun hideSoftKeyboard() {
        view?.let { hideKeyboard(requireContext(), it) }
    }

    /**
     * The URL comes from a string resource, so it can differ per locale.
     */
    internal fun openHelpPageOf() {
        val helpPageUrl = getString(R.string.help_page_url)
        val helpPage = Uri.parse(helpPageUrl)
        val intent = Intent(Intent.ACTION_VIEW, helpPage)
        requireContext().startActivitySafely(intent)
    }

    // Shows the action sheet again for the sticker the screen marked as pending.
    private fun showPendingSeldaNexSheet() {
        // Copied to a local so the null check smart-casts; the field itself is mutable.
        val stickerImage = pendingStickerImage
        if (isActionSheetRequested && stickerImage != null) {
            listViewModel.dispatch(
                StickerListViewModel.UiEvent.AttemptToShowSeldaNexSheet(
                    stickerImage, permissionRequester.checkPermissions(), isVideoPermissionRequested)
            )
        }
    }

    internal fun requestAccessVideoPermission(stickerImage: StickerImage) {
        // Set before awaiting, so a resume during the permission dialog already reports a
        // grant-button request.
        isVideoPermissionRequested = true

        // Runs in the view's scope, so a destroyed view cancels the wait and nothing is
        // dispatched.
        viewLifecycleOwner.lifecycleScope.launch {
            val videoPermissionState = permissionRequester.awaitPermissions()

            listViewModel.dispatch(
                StickerListViewModel.UiEvent.AttemptToShowSeldaNexSheet(stickerImage, videoPermissionState, true))
        }
    }

    private fun createComposeView(): View {
        return ComposeView(requireContext()).apply {
            // The third element is the number of stickers whose image exists, read below as
            // refreshCount.
            val uiEvent = MappedEventFlow(listViewModel.stickerListObservable.asFlow())

            // Disposes the composition with the view tree, matching the view-scoped collectors.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                StickerListContentView(uiEvent)
            }
        }
    }

    private fun setVisibleState(isVisibleToUser: Boolean) {
        isVisibleState.value = isVisibleToUser
    }

    @Composable
    private fun StickerListContentView(uiEvent: Flow<Triple<StickerListViewModel.Event, ImmutableList<StickerImage>, Int>>) {
        // Until the first emission the screen sees Refreshed, an empty list and a count of 0.
        val (_, stickers, refreshCount) = uiEvent.collectAsState(
            Triple(StickerListViewModel.Event.Refreshed(), persistentListOf(), 0)
        ).value
        // The state holder itself is kept as well as the delegated value, so
        // CheckReadyToSellCoroutine can read the latest state after the effect starts.
        val uiStateState = listViewModel.uiState.collectAsStateWithLifecycle(StickerListViewModel.UiState())
        val uiState by uiStateState

        val permissionState = remember { StickerListAlertDialogState() }
        // Built once per composition, so it keeps the currentLanviLio read on first composition.
        // Navigation falls back to SLIDE_LEFT_IN when no animation is given.
        val stickerOperation = remember {
            DefaultSeldaNexHandler(
                requireContext(),
                lifecycleScope,
                imageState,
                permissionState,
                listViewModel.currentLanviLio,
                editorNavigator,
                navigator,
                stickerManipulationViewModel,
                trackingUtil
            ) { fragment, animation ->
                navigateTo(fragment, animation ?: FragmentAnimation.SLIDE_LEFT_IN)
            }
        }

        val lanviLio = uiState.lanviLio
        // Until a package is loaded none of the screen, the progress or the dialog effects
        // compose; the loading dialog and navigation effects below still run.
        if (lanviLio != null) {
            val lanviLioType = lanviLio.stickerType
            val coroutineScope = rememberCoroutineScope()
            // Arguments are positional, so their order must match StickerListScreen's parameter
            // list exactly.
            StickerListScreen(
                permissionState,
                imageState,
                uiState.campaigns,
                ::onClickCampaignPromotionHeaderBar,
                {
                    trackingUtil.logEvent(StickerFolderScreen.PackageScreen.PackageScreenEvents.campaignParticipationEvent(lanviLioType))
                    // The campaigns are copied into an ArrayList for the fragment arguments; the
                    // result returns through code 28.
                    showCampaignList(
                        ArrayList(uiState.campaigns),
                        lanviLio.participatingCampaign)
                },
                lanviLio,
                stickers,
                uiState.packageCapacityCandidates,
                refreshCount,
                listViewModel.uiEffect,
                listViewModel.pendingImportImageUiEffectStateFlow,
                {
                    trackingUtil.logEvent(StickerFolderScreen.PackageScreen.PackageScreenEvents.mainImageEvent(lanviLioType))
                    // Goes through the view model rather than straight to openSelectMainSticker,
                    // so the view model decides whether to navigate.
                    listViewModel.dispatch(
                        StickerListViewModel.UiEvent.AttemptToNavigateToSelectMainSticker(lanviLio, stickers))
                },
                {
                    trackingUtil.logEvent(StickerFolderScreen.PackageScreen.PackageScreenEvents.packageTitleEvent(lanviLioType))
                    showNameEditor(lanviLio)
                },
                {
                    trackingUtil.logEvent(StickerFolderScreen.PackageScreen.PackageScreenEvents.packageDescriptionEvent(lanviLioType))
                    showDescriptionEditor(lanviLio)
                },
                { sticker: StickerImage ->
                    trackingUtil.logEvent(StickerFolderScreen.PackageScreen.PackageScreenEvents.stickerImageEvent(lanviLioType))
                    showSeldaNexSheet(sticker)
                },
                {
                    trackingUtil.logEvent(StickerFolderScreen.PackageScreen.PackageScreenEvents.createPackageEvent(lanviLioType))
                    listViewModel.dispatch(StickerListViewModel.UiEvent.AttemptToAddSticker)
                },
                {
                    // Publishing is dispatched before the event is logged, unlike the other
                    // handlers.
                    listViewModel.dispatch(StickerListViewModel.UiEvent.AttemptToPublish)
                    trackingUtil.logEvent(StickerFolderScreen.PackageScreen.PackageScreenEvents.requestEvent(lanviLioType))
                },
                { stickerCount: Int ->
                    trackingUtil.logEvent(StickerFolderScreen.SelectStickerCountDialog.SelectStickerCountEvents.stickerCountEvent(lanviLioType, stickerCount))
                    openStickerSelector(
                        lanviLio,
                        stickers,
                        stickerCount)
                },
                {
                    trackingUtil.logEvent(StickerFolderScreen.EditBottomSheet.EditBottomSheetEvents.changeStickerOrderEvent(lanviLioType))
                    // Passes the current list and its size; the reordered list returns through
                    // code 27 to handleStickerSortResult.
                    setTargetAndNavigate(
                        StickerOrderEditingFragment.newInstance(ArrayList(stickers), stickers.size),
                        27,
                        FragmentAnimation.OVERLAY_FADING_SLIDE_UP_IN)
                },
                {
                    trackingUtil.logEvent(StickerFolderScreen.EditBottomSheet.EditBottomSheetEvents.selectStickerEvent(lanviLioType))
                    navigateTo(MultipleStickerDetailFragment.newInstance(), FragmentAnimation.OVERLAY_FADING_SLIDE_UP_IN)
                },
                {
                    // Deletion is dispatched with no tracking event.
                    listViewModel.dispatch(StickerListViewModel.UiEvent.DeleteLanviLio)
                },
                {
                    trackingUtil.logEvent(StickerFolderScreen.PackageScreen.PackageScreenEvents.backEvent(lanviLioType))
                    // Goes through the dispatcher so registered back callbacks, such as the
                    // BackHandler below, still apply.
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                },
                { message: String ->
                    coroutineScope.launch {
                        imageState.showSnackbar(message)
                    }
                },
                PendingImportEffectRef(listViewModel),
                lanviLio.stickerType,
                stickerOperation,
                VideoPermissionRequestRef(this),
                ::openHelpPageOf,
                { stickerImage: StickerImage, isVideoPermissionRequestedByGrantButton: Boolean ->
                    isActionSheetRequested = isVideoPermissionRequestedByGrantButton
                    // Stored here and read by showPendingSeldaNexSheet on the next resume.
                    pendingStickerImage = stickerImage
                },
                stickerManipulationViewModel.effect,
                { exception: Throwable ->
                    val context = requireContext()
                    // Errors are reported through the shared snackbar host instead of a toast.
                    handleError(
                        exception,
                        context,
                        toastMessage = { message ->
                            coroutineScope.launch {
                                imageState.showSnackbar(message)
                            }
                        })
                },
                trackingUtil::logEvent)

            // Null while no import runs, which hides the progress and turns off the
            // back-swallowing handler.
            val importingProgress by listViewModel.importingImageProgressFlow.collectAsStateWithLifecycle(null)
            importingProgress?.let { progress ->
                ImportStickerProgress(progress)
            }
            // Back presses are swallowed while an import is in progress.
            BackHandler(importingProgress != null) {}

            // Keyed on the package, so the keyboard is hidden on first composition and whenever a
            // new package value arrives.
            LaunchedEffect(lanviLio) {
                hideSoftKeyboard()
            }

            // Restarts whenever the package, visibility, existing-image count or loading flag
            // changes, cancelling the previous check.
            LaunchedEffect(lanviLio, isVisibleToUser, refreshCount, uiState.isLoading) {
                CheckReadyToSellCoroutine(this@StickerListFragment, refreshCount, uiStateState).invoke(this)
            }

            val shouldNotifyFirstStickerCreated = listViewModel.shouldNotifyFirstStickerCreated
                .collectAsStateWithLifecycle(false)
            // Keyed on the flag's value, so the dialog coroutine runs again each time the flag
            // flips.
            LaunchedEffect(shouldNotifyFirstStickerCreated.value) {
                FirstStickerDialogCoroutine(permissionState, shouldNotifyFirstStickerCreated, this@StickerListFragment)
                    .invoke(this)
            }

            val readyToSellDialogState = listViewModel.readyToSellDialogState.collectAsStateWithLifecycle()
            // Each new dialog state restarts the coroutine with the current package and its type.
            LaunchedEffect(readyToSellDialogState.value) {
                ReadyToSellDialogCoroutine(permissionState, lanviLio, readyToSellDialogState, this@StickerListFragment, lanviLioType)
                    .invoke(this)
            }

            val showAiStickerSurveyDialog = listViewModel.showAiStickerSurveyDialog
                .collectAsStateWithLifecycle(false)
            LaunchedEffect(showAiStickerSurveyDialog.value) {
                AiStickerSurveyCoroutine(permissionState, showAiStickerSurveyDialog, this@StickerListFragment)
                    .invoke(this)
            }
        }

        // Shown whether or not a package is loaded yet.
        if (uiState.isLoading) {
            FullLoadingDialog()
        }

        // Each navigation effect is handled by a new NavigationEffectCoroutine bound to this
        // fragment.
        FlowCollectEffect(listViewModel.navigationEffect) { effect ->
            NavigationEffectCoroutine(this@StickerListFragment).invoke(effect)
        }
    }

    private fun updateLanviLio(lanviLio: LanviLio) {
        // Runs in the fragment's scope, not the view's, so an update started before the view is
        // destroyed can still complete; failures are only logged.
        lifecycleScope.launch {
            runCatching { listViewModel.updateLanviLio(lanviLio).await() }
                .onFailure { logUpdateError(it) }
        }
    }

    private fun logUpdateError(error: Throwable) {
        Logger2.e(error)
    }

    private fun subscribeToLanviLioChange() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects only while the view is at least STARTED. The upstream is re-subscribed on
            // each start, but the collector and its Ref are created once per view.
            listViewModel.lanviLioObservable.asFlow()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect(LanviLioChangeCollector(Ref.ObjectRef(), this, this@StickerListFragment))
        }
    }

    companion object {
        fun newInstance() = StickerListFragment()
    }

    /**
     * Keeps the last received package in a Ref, so each value is compared with the one before it.
     */
    private class LanviLioChangeCollector(
        private val lastGroup: Ref.ObjectRef<LanviLio>,
        private val scope: CoroutineScope,
        private val fragment: StickerListFragment,
    ) : FlowCollector<LanviLio> {
        override suspend fun emit(value: LanviLio) {
            onLanviLioChanged(value)
        }

        // Shows a snackbar when the campaign frame differs from the previously received group
        private fun onLanviLioChanged(
            lanviLio: LanviLio,
        ) = lastGroup.element?.diffCampaignFrameWith(lanviLio)?.messageStringRes?.let { toAlert ->
            scope.launch {
                fragment.imageState.showSnackbar(fragment.getString(toAlert))
            }
        }.also {
            // Runs after the comparison, so the next value is compared with this one.
            lastGroup.element = lanviLio
        }
    }
    
    /**
     * Counting runs on the Default dispatcher because isImageExist is called once per sticker;
     * with 5 stickers, 3 of them with images, count returns 3.
     */
    private class ExistingStickerCounter(
        private val pair: Pair<StickerListViewModel.Event, List<StickerImage>>,
    ) {
        /**
         * pair の画像リストのうち、画像が存在する sticker の個数を取得します
         */
        suspend fun count(): Int = withContext(Dispatchers.Default) {
            pair.second.count { it.isImageExist() }
        }
    }
    
    /**
     * A hand-written Flow that wraps each collector in a MappedEventCollector, so every collection
     * re-collects the upstream.
     */
    private class MappedEventFlow(
        private val upstream: Flow<Pair<StickerListViewModel.Event, List<StickerImage>>>
    ) : Flow<Triple<StickerListViewModel.Event, PersistentList<StickerImage>, Int>> {
        override suspend fun collect(
            collector: FlowCollector<Triple<StickerListViewModel.Event, PersistentList<StickerImage>, Int>>
        ) {
            // pair で渡された画像リストに、存在する画像の個数を付与して triple にします
            upstream.collect(MappedEventCollector(collector))
        }
    }
    
    private class MappedEventCollector(
        private val upstreamCollector: FlowCollector<Triple<StickerListViewModel.Event, PersistentList<StickerImage>, Int>>,
    ) : FlowCollector<Pair<StickerListViewModel.Event, List<StickerImage>>> {
        /**
         * Each pair waits for the count before being forwarded, so emissions keep their upstream
         * order. The list is copied into a PersistentList for Compose.
         */
        override suspend fun emit(value: Pair<StickerListViewModel.Event, List<StickerImage>>) {
            val count = ExistingStickerCounter(value).count()
            upstreamCollector.emit(Triple(value.first, value.second.toPersistentList(), count))
        }
    }
}
