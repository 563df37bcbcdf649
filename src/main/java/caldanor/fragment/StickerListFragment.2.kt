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
import binding.bindLifecycle
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.DisplayableItem
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel
import com.linecorp.caldanor.model.viewmodel.StickerManipulationViewModel
import component.FullScreenLoading
import component.ImportProgressDialog
import editor.EditorNavigator
import effect.CollectEffect
import file.FileManager
import gallery.GalleryNavigator
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asFlow
import logging.Logger
import message.MessageHostState
import navigation.Navigator
import operation.StickerOperationHandler
import app.mediapermission.PermissionHost
import permission.PermissionRequester
import permission.PermissionStatus
import res.R
import scheduler.SchedulerProvider
import tracking.TrackingUtil
import tracking.event.TrackingEvent
import ui.PopupState
import app.stickerlist.StickerListScreen
import app.extension.FragmentAnimation
import util.SdkVersion
import util.handleError
import util.hideKeyboard
import util.pipe
import util.showDialogForResult
import util.showFragment
import util.showFragmentForResult
import util.startActivitySafely
import util.toLanguageCode
import validator.StickerMetaValidator
import java.util.Locale

/**
 * Hosts the sticker list screen in Compose and relays dialog and fragment results back into
 * StickerListViewModel. It also keeps the state needed to show a sticker's action sheet again
 * after a video permission prompt.
 */
class StickerListFragment : BaseFragment() {

    private val stickerListViewModel: StickerListViewModel by activityViewModels()

    lateinit var galleryNavigator: GalleryNavigator
    lateinit var navigator: Navigator
    lateinit var editorNavigator: EditorNavigator
    lateinit var fileManager: FileManager
    lateinit var stickerMetaValidatorFactory: StickerMetaValidator.Factory
    lateinit var trackingUtil: TrackingUtil

    private val stickerManipulationViewModel: StickerManipulationViewModel by viewModels()

    /**
     * Held as Compose state so that reading isVisibleToUser() inside the composable recomposes it
     * and restarts the ready-to-sell effect when visibility changes.
     */
    private val isVisibleState = mutableStateOf(false)

    /**
     * Computed once per instance. API 34+ also asks for READ_MEDIA_VISUAL_USER_SELECTED, API 33
     * asks only for READ_MEDIA_VIDEO, and older devices fall back to READ_EXTERNAL_STORAGE.
     */
    private val requiredPermissions = if (SdkVersion.isAtLeast34()) {
        arrayOf(
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
    } else if (SdkVersion.isAtLeast33()) {
        arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Created in the field initializer, so it exists before any lifecycle callback and can be used
     * from the first tap.
     */
    private val permissionRequester = PermissionRequester(
        PermissionHost.OfFragment(this),
        requiredPermissions
    )

    private val imageState = MessageHostState()

    /**
     * Cached in onCreate because the result handlers pass it to pipe and do not call
     * requireContext themselves.
     */
    private lateinit var ctx: Context

    /**
     * Set by the screen callback together with pendingStickerImage. The sheet is replayed on
     * resume only when both are set.
     */
    private var isActionSheetRequested: Boolean = false
    private var pendingStickerImage: StickerImage? = null

    /**
     * True only after the grant button triggered a permission request. Every fresh tap on a
     * sticker resets it.
     */
    private var isVideoPermissionRequested: Boolean = false

    private fun isVisibleToUser(): Boolean {
        return isVisibleState.value
    }

    private fun openStickerSelector(lanviLio: LanviLio, stickers: List<StickerImage>, stickerCount: Int) {

        navigator.packageNavigator().run {
            val intent = createIntent(
                lanviLio,
                ArrayList(stickers),
                stickerCount)

            startActivity(intent)
        }
    }

    private fun showStickerCollection(lanviLio: LanviLio, stickers: List<StickerImage>) {
        showFragmentForResult(
            MainStickerFragment.newInstance(lanviLio, ArrayList(stickers)),
            26,
            FragmentAnimation.OVERLAY_FADING_SLIDE_UP_IN)
    }

    private fun showCampaignList(campaigns: ArrayList<Campaign>, selectedCampaign: Campaign?) {
        val fragment = EditDialogFactory.createCampaignSelector(
            campaigns,
            selectedCampaign ?: stickerListViewModel.currentLanviLio.participatingCampaign,
            resources)

        showDialogForResult(fragment, 28)
    }

    private fun showNameEditor(lanviLio: LanviLio) {
        val fragment = EditDialogFactory.createNameEditor(lanviLio.name, resources)
        showDialogForResult(fragment, 4)

        // The validator follows the device's current default locale, so name rules depend on the
        // language at the time the editor opens.
        fragment.setValidator(stickerMetaValidatorFactory.create(
            StickerMetaValidator.Target.Name(toLanguageCode(Locale.getDefault()))
        ))
    }

    private fun showDescriptionEditor(lanviLio: LanviLio) {
        val fragment = EditDialogFactory.createDescriptionEditor(lanviLio.description, resources)
        showDialogForResult(fragment, 5)

        fragment.setValidator(stickerMetaValidatorFactory.create(
            StickerMetaValidator.Target.Description(toLanguageCode(Locale.getDefault()))
        ))
    }

    private fun handleCampaignSelectionResult(data: Intent?) {
        if (data == null) {
            return
        }

        // Before API 33 only the untyped getter exists, and the safe cast turns a wrong type into
        // null. On both paths a missing or mistyped extra returns without updating.
        val item = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            data.getParcelableExtra<Parcelable>("resultSelectedChoiceItem") as? DisplayableItem
        } else {
            data.getParcelableExtra(
                "resultSelectedChoiceItem",
                DisplayableItem::class.java)
        } ?: return

        // The cast requires item.data to be a Campaign and throws otherwise.
        updateLanviLio2(stickerListViewModel.currentLanviLio.copy(participatingCampaign = item.data as Campaign))
    }

    private fun handleStickerNameResult(data: Intent?) {
        if (data == null) {
            return
        }

        // A missing resultText leaves the group unchanged. Any returned string is stored as-is,
        // and checking is left to the editor's validator.
        data.getStringExtra("resultText")?.let { result ->
            updateLanviLio2(stickerListViewModel.currentLanviLio.copy(name = result))
        }
    }

    private fun handleStickerDescriptionResult(data: Intent?) {
        if (data == null) {
            return
        }

        data.getStringExtra("resultText")?.let { result ->
            updateLanviLio2(stickerListViewModel.currentLanviLio.copy(description = result))
        }
    }

    private fun handleMainStickerResult(data: Intent?) {
        if (data == null) {
            return
        }

        val sticker = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            data.getParcelableExtra<Parcelable>("selectedMainSticker") as? StickerImage
        } else {
            data.getParcelableExtra(
                "selectedMainSticker",
                StickerImage::class.java)
        } ?: return

        updateLanviLio2(stickerListViewModel.currentLanviLio.copy(mainSticker = sticker))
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

        // A missing list means no reorder is requested.
        if (stickerList != null) {
            // The subscription is bound to this fragment's lifecycle and observed on the main
            // scheduler. Failures go to logError only.
            bindLifecycle(stickerListViewModel.changeStickerSortOrder(stickerList), this)
                .observeOn(SchedulerProvider.main())
                .pipe(ctx) { logError(it) }
                .subscribe()
        }
    }

    private fun logError(error: Throwable) {
        Logger.e(error)
    }

    private fun openCampaignIntroduction(campaign: Campaign) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(campaign.introductionUrl))
        startActivitySafely(intent)
    }

    private fun showSeldaNexSheet(stickerImage: StickerImage) {
        // A direct tap always starts as "not requested by the grant button".
        isVideoPermissionRequested = false

        // Only animated stickers need the video permission.
        val videoPermissionState = if (stickerImage.stickerType == StickerType.ANIMATION) {
            permissionRequester.currentStatus()
        } else {
            PermissionStatus.Granted
        }

        stickerListViewModel.dispatch(
            StickerListViewModel.UiEvent.AttemptToShowSeldaNexSheet(stickerImage, videoPermissionState, false))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onCreateView, so ctx is set before any result handler can use it.
        ctx = requireContext()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Each new view starts its own subscription, scoped to that view's lifecycle.
        subscribeToLanviLioChange()

        return createComposeView()
    }

    override fun onResume() {
        super.onResume()

        // Skipped while hidden. Campaigns refresh, the pending sheet is replayed, and visibility
        // is marked true only for a shown fragment.
        if (isVisible) {
            stickerListViewModel.dispatch(StickerListViewModel.UiEvent.RefreshCampaignList)

            showPendingSeldaNexSheet()

            setVisibleState(true)
        }
    }

    override fun onStart() {
        super.onStart()

        // A screen view is tracked on every start while shown and again on every un-hide, so the
        // two paths together cover both ways the screen comes into view.
        if (!isHidden) {
            trackingUtil.track(TrackingEvent.screenView(stickerListViewModel.currentLanviLio.stickerType))
        }
    }

    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)

        if (!isHidden) {
            trackingUtil.track(TrackingEvent.screenView(stickerListViewModel.currentLanviLio.stickerType))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        Logger.d("UserVisibleHint is updated to $isVisibleToUser")

        // Feeds the same visibility state as onResume, for hosts that still drive the user-visible
        // hint.
        setVisibleState(isVisibleToUser)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled and failed results of every request code stop here, so the handlers below only
        // ever see RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            Logger.i("Cannot open image, reason: $resultCode")

            return
        }

        // These codes pair with the show* calls: 4 name, 5 description, 26 main sticker, 27 sort,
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
        hideKeyboard(requireActivity())
    }

    private fun openHelpPage() {
        val helpPageUrl = getString(R.string.help_page_url)
        val helpPage = Uri.parse(helpPageUrl)
        val intent = Intent(Intent.ACTION_VIEW, helpPage)
        startActivitySafely(intent)
    }

    // Shows the action sheet again for the sticker the screen marked as pending.
    private fun showPendingSeldaNexSheet() {
        val stickerImage = pendingStickerImage
        // The current permission status is read again here, so a grant made while the fragment was
        // paused is picked up.
        if (isActionSheetRequested && stickerImage != null) {
            stickerListViewModel.dispatch(
                StickerListViewModel.UiEvent.AttemptToShowSeldaNexSheet(
                    stickerImage, permissionRequester.currentStatus(), isVideoPermissionRequested)
            )
        }
    }

    private fun requestVideoPermissionThenShowSheet(stickerImage: StickerImage) {
        // Set before the request starts, so a resume during the prompt replays the sheet as
        // grant-button initiated.
        isVideoPermissionRequested = true

        // Launched in the view's scope, so if the view is destroyed while the prompt is open, no
        // sheet event is dispatched.
        viewLifecycleOwner.lifecycleScope.launch {
            val videoPermissionState = permissionRequester.request()

            stickerListViewModel.dispatch(
                StickerListViewModel.UiEvent.AttemptToShowSeldaNexSheet(stickerImage, videoPermissionState, true))
        }
    }

    private fun createComposeView(): View {
        return ComposeView(requireContext()).apply {
            // The third element is the sticker count, read below as refreshCount. The immutable
            // copy gives Compose a stable list.
            val uiEvent = stickerListViewModel.stickerListObservable
                .asFlow()
                .map { event -> Triple(event, event.stickers.toImmutableList(), event.stickers.size) }

            // Disposes the composition with the fragment's view rather than with the window, so it
            // never outlives the view.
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
        // Until the first emission the screen sees an empty list and a count of 0.
        val (_, stickers, refreshCount) = uiEvent.collectAsState(
            Triple(StickerListViewModel.Event.Refreshed(), persistentListOf(), 0)
        ).value
        val uiState by stickerListViewModel.uiState.collectAsStateWithLifecycle(StickerListViewModel.UiState())

        val permissionState = remember { PopupState() }
        // Remembered, so the handler is built once per composition and keeps the sticker group
        // read at that moment.
        val stickerOperation = remember {
            StickerOperationHandler(
                requireContext(),
                lifecycleScope,
                imageState,
                permissionState,
                stickerListViewModel.currentLanviLio,
                editorNavigator,
                navigator,
                stickerManipulationViewModel,
                trackingUtil
            ) { fragment, animation ->
                showFragment(fragment, animation)
            }
        }

        val lanviLio = uiState.lanviLio
        // Everything down to the dialogs is composed only once a group exists. The loading overlay
        // and navigation effect below run regardless.
        if (lanviLio != null) {
            val lanviLioType = lanviLio.stickerType
            val coroutineScope = rememberCoroutineScope()
            StickerListScreen(
                permissionState,
                imageState,
                uiState.campaigns,
                ::openCampaignIntroduction,
                {
                    trackingUtil.track(TrackingEvent.StickerList.Click.openCampaign(lanviLioType))
                    showCampaignList(
                        ArrayList(uiState.campaigns),
                        lanviLio.participatingCampaign)
                },
                lanviLio,
                stickers,
                uiState.packageCapacityCandidates,
                refreshCount,
                stickerListViewModel.uiEffect,
                stickerListViewModel.pendingImportImageUiEffectStateFlow,
                {
                    trackingUtil.track(TrackingEvent.StickerList.Click.openMainSticker(lanviLioType))
                    stickerListViewModel.dispatch(
                        StickerListViewModel.UiEvent.AttemptToNavigateToSelectMainSticker(lanviLio, stickers))
                },
                {
                    trackingUtil.track(TrackingEvent.StickerList.Click.editName(lanviLioType))
                    showNameEditor(lanviLio)
                },
                {
                    trackingUtil.track(TrackingEvent.StickerList.Click.editDescription(lanviLioType))
                    showDescriptionEditor(lanviLio)
                },
                { sticker: StickerImage ->
                    trackingUtil.track(TrackingEvent.StickerList.Click.editSticker(lanviLioType))
                    showSeldaNexSheet(sticker)
                },
                {
                    trackingUtil.track(TrackingEvent.StickerList.Click.addSticker(lanviLioType))
                    stickerListViewModel.dispatch(StickerListViewModel.UiEvent.AttemptToAddSticker)
                },
                {
                    stickerListViewModel.dispatch(StickerListViewModel.UiEvent.AttemptToPublish)
                    trackingUtil.track(TrackingEvent.StickerList.Click.publish(lanviLioType))
                },
                { stickerCount: Int ->
                    trackingUtil.track(TrackingEvent.PackageCapacity.Click.selectCapacity(lanviLioType, stickerCount))
                    openStickerSelector(
                        lanviLio,
                        stickers,
                        stickerCount)
                },
                {
                    trackingUtil.track(TrackingEvent.Menu.Click.sortStickers(lanviLioType))
                    showFragmentForResult(
                        EditStickerFragment.newInstance(ArrayList(stickers), stickers.size),
                        27,
                        FragmentAnimation.OVERLAY_FADING_SLIDE_UP_IN)
                },
                {
                    trackingUtil.track(TrackingEvent.Menu.Click.addAnimation(lanviLioType))
                    showFragment(AddAnimationFragment.newInstance(), FragmentAnimation.OVERLAY_FADING_SLIDE_UP_IN)
                },
                {
                    stickerListViewModel.dispatch(StickerListViewModel.UiEvent.DeleteLanviLio)
                },
                {
                    trackingUtil.track(TrackingEvent.StickerList.Click.back(lanviLioType))
                    // Routed through the dispatcher so the BackHandler and any other registered
                    // callbacks see it.
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                },
                { message: String ->
                    coroutineScope.launch {
                        imageState.showMessage(message)
                    }
                },
                stickerListViewModel::dispatch,
                lanviLio.stickerType,
                stickerOperation,
                ::requestVideoPermissionThenShowSheet,
                ::openHelpPage,
                { stickerImage: StickerImage, isVideoPermissionRequestedByGrantButton: Boolean ->
                    isActionSheetRequested = isVideoPermissionRequestedByGrantButton
                    pendingStickerImage = stickerImage
                },
                stickerManipulationViewModel.effect,
                { exception: Throwable ->
                    val context = requireContext()
                    handleError(
                        exception,
                        context,
                        onMessage = { message ->
                            coroutineScope.launch {
                                imageState.showMessage(message)
                            }
                        })
                },
                trackingUtil::track)

            val importingProgress by stickerListViewModel.importingImageProgressFlow.collectAsStateWithLifecycle(null)
            importingProgress?.let { progress ->
                ImportProgressDialog(progress)
            }
            // Back presses are swallowed while an import is in progress.
            BackHandler(importingProgress != null) {}

            // The keyboard is hidden each time the group instance changes, for example after an
            // edit is saved.
            LaunchedEffect(lanviLio) {
                hideSoftKeyboard()
            }

            // Re-runs when the group, visibility, count or loading flag changes, but checks
            // readiness only while visible and not loading.
            LaunchedEffect(lanviLio, isVisibleToUser(), refreshCount, uiState.isLoading) {
                if (isVisibleToUser() && !uiState.isLoading) {
                    stickerListViewModel.dispatch(StickerListViewModel.UiEvent.CheckReadyToSell(refreshCount))
                }
            }

            val shouldNotifyFirstStickerCreated by stickerListViewModel.shouldNotifyFirstStickerCreated
                .collectAsStateWithLifecycle(false)
            LaunchedEffect(shouldNotifyFirstStickerCreated) {
                if (shouldNotifyFirstStickerCreated) {
                    // Showing is followed by an acknowledgement so the view model clears the flag
                    // and the dialog is not shown again on recomposition.
                    permissionState.showFirstStickerCreated()
                    stickerListViewModel.dispatch(StickerListViewModel.UiEvent.FirstStickerCreationNotified)
                }
            }

            val readyToSellDialogState by stickerListViewModel.readyToSellDialogState.collectAsStateWithLifecycle(null)
            LaunchedEffect(readyToSellDialogState) {
                // The dialog state is consumed once. Dispatching HideReadyToSellDialog resets it
                // to null.
                readyToSellDialogState?.let { state ->
                    permissionState.showReadyToSell(state, lanviLio, lanviLioType)
                    stickerListViewModel.dispatch(StickerListViewModel.UiEvent.HideReadyToSellDialog)
                }
            }

            val showAiStickerSurveyDialog by stickerListViewModel.showAiStickerSurveyDialog
                .collectAsStateWithLifecycle(false)
            LaunchedEffect(showAiStickerSurveyDialog) {
                if (showAiStickerSurveyDialog) {
                    // The survey is shown once per true value, then dismissed in the view model so
                    // it does not reappear.
                    permissionState.showAiStickerSurvey()
                    stickerListViewModel.dispatch(StickerListViewModel.UiEvent.DismissAiStickerSurveyDialog)
                }
            }
        }

        if (uiState.isLoading) {
            FullScreenLoading()
        }

        // Only NavigateToSelectMainSticker is handled here. Other navigation effects are ignored
        // by this collector.
        CollectEffect(stickerListViewModel.navigationEffect) { effect ->
            if (effect is StickerListViewModel.NavigationEffect.NavigateToSelectMainSticker) {
                showStickerCollection(effect.lanviLio, effect.stickers)
            }
        }
    }

    private fun updateLanviLio2(lanviLio: LanviLio) {
        bindLifecycle(stickerListViewModel.updateLanviLio(lanviLio), this)
            .observeOn(SchedulerProvider.main())
            .pipe(ctx) {
                logUpdateError(it)
            }
            .subscribe()
    }

    private fun logUpdateError(error: Throwable) {
        Logger.e(error)
    }

    private fun subscribeToLanviLioChange() {
        viewLifecycleOwner.lifecycleScope.launch {
            var changeSubscriber: Job? = null
            // Collection pauses when the fragment falls below STARTED and resumes when it returns.
            val launchFlow = stickerListViewModel.lanviLioObservable.asFlow()
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            launchFlow.collect { lanviLio ->
                // Work started for the previous group is dropped when a new group arrives.
                changeSubscriber?.cancel()
                // A child of the view-scoped coroutine, so pending group-change work is also
                // cancelled when the view is destroyed.
                changeSubscriber = launch {
                    stickerListViewModel.onLanviLioChanged(lanviLio)
                }
            }
        }
    }

    companion object {
        fun newInstance() = StickerListFragment()
    }
}
