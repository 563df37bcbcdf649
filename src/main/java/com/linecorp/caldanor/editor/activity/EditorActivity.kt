/*
 * Runs the sticker editor: the activity reads its project description from the launch intent,
 * builds one EditorProjectController around the editing area and the view models, and renders the
 * Compose editor UI with remembered action handlers that send their work through that controller.
 * Commands from EditorViewModel reach the controller through a lifecycle-bound flow, and lifecycle
 * callbacks pause and resume playback, reload stickers and colours, and save the project JSON when
 * stopping without finishing. The activity attaches listeners to the project's base view (video,
 * multi-image or single image), launches the crop, gallery and time-range pickers, and applies
 * their results to the controller. Export picks a static or animated path from the project's
 * output kind, builds a composition through the controller and collects the encoder's status flow.
 * editArea and editorProjectController are lateinit and assigned in onCreate, so other members
 * that use them depend on onCreate having run first.
 */
package com.linecorp.caldanor.editor.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import animated.AnimatedEditorViewModel
import color.ColorViewModel
import com.linecorp.caldanor.activity.CropImageInput
import com.linecorp.caldanor.activity.EditImageContract
import com.linecorp.caldanor.activity.IntentExtraDelegate as ExtraDelegate
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import com.linecorp.caldanor.editor.element.project.SingleImageBaseElement
import com.linecorp.caldanor.editor.element.project.VideoBaseElement
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.editor.model.project.outputKind
import com.linecorp.caldanor.editor.model.project.toToolState
import com.linecorp.caldanor.extension.LongWrapper
import com.linecorp.caldanor.gallery.PickGalleryMediaContract
import com.linecorp.caldanor.gallery.PickGalleryMediaResult
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import app.camera.FeatureFlags
import app.editor.flow.FilterAdjustmentPresenter as AdjustActionHandler
import editoractions.AnimationActionHandler
import app.editor.flow.BrushTouchHandler as BrushActionHandler
import app.editor.flow.TutorialActionHandler
import editoractions.DrawActionHandler
import app.editor.flow.EditorExitPresenter
import app.editor.flow.GalleryPickerActionHandler
import editoractions.ImageEditActionHandler
import app.editor.flow.OutputSettingsPresenter
import app.editor.flow.DecoStickerPresenter as StickerActionHandler
import app.editor.flow.TextEditPresenter as TextActionHandler
import app.editor.flow.FilterActionHandlerImpl
import app.editor.flow.ShapeMaskPresenter
import app.editor.flow.rememberStickerColorChangeActionHandler
import app.editor.flow.TutorialRecordActionHandler
import editoractions.rememberDecoFrameActionHandler
import app.editor.project.AnimatedCompositionInput
import app.editor.project.EditorAreaGestureOverlay as BoundingBoxOverlay
import app.editor.project.BoundingBoxGestureHandler
import app.editor.project.ElementBoundingBoxView as EditorAreaHost
import app.editor.project.EditorProjectController
import app.editor.project.ImageCompositionInput
import editor.ui.BoundingRectState
import editor.ui.EditorUi
import editor.ui.isEditorStateEmpty
import editor.ui.isSheetHiddenFocus
import editorres.R
import app.editor3.EditorViewModel
import app.editor.EditorAreaToolBarState
import app.editor.EditorFocus
import app.editor.ImageFocusUiState
import app.editor.ImageFrameState
import app.editor.project.ImagesBaseElementState
import app.editor.MediaFocus
import app.editor.OutputKind
import app.editor.Selectable
import app.editor.brush.BrushState
import app.editor.brush.BrushHistoryViewModel
import effects.CollectEffect
import logging.CompositeLogger as ErrorReporter
import logging.LogTag
import app.encode2.MediaEncoder
import app.encode2.EncodeError as GenerateOutputError
import app.encode2.EncodeProgress as GenerateOutputStatus
import app.encode2.StaticStickerEncoder
import brush.touch.TouchEventDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import editornav.EditorNavigator
import app.prefs.AppPreferences as UserPreferences
import editor.ui.component.SheetValue
import editor.ui.component.rememberEditorBottomSheetScaffoldState as rememberEditorScaffoldState
import editor.ui.component.rememberEditorBottomSheetState as rememberEditorSheetState
import app.dialog.EditorTopDialogState
import app.dialog.EditorTopDialogHost
import app.dialog.DialogState
import caldanor.decosticker.viewmodel.EditorStickerViewModel as StickerDataViewModel
import drawtool.BrushView
import app.editor.brush.BrushViewFactory
import app.extension.applySystemBarStyle
import editor.EditorTheme
import editor.filter.FilterViewModel
import analytics.AnalyticsTracker as AppCoreTrackingUtil
import app.editor2.EditorTop as EditorViewEvent
import app.editor.mapping.toPlaybackMode as toTrackingCategory
import app.editor.mapping.toMediaKind as toTrackingMediaType
import videoplayer.toPlayerError
import windowsize.WindowWidthClass
import windowsize.isWindowWidthAtLeast
import com.linecorp.caldanor.brush.core.model.BrushSetting
import com.linecorp.caldanor.editor.activity.SelectTimeRangeRequest
import javax.inject.Inject
import timber.log.Timber
import ui.tutorial.EditorUiBoundingRectStateForTutorial

class EditorActivity : InjectableEditorActivity() {

    /**
     * Its stickerType drives several choices below: the brush size passed to BrushState (288 for
     * ANIMATION, 350 otherwise), whether stickers load as static on resume, and the sticker type
     * handed to the animated view model.
     */
    private val lanviLio: LanviLio by ExtraDelegate("KEY_STICKER_GROUP")

    /**
     * Used to select tools, handlers and tracking values throughout; an Empty type also sets the
     * default tool when the activity is first created.
     */
    private val projectBaseType: ProjectBaseType by ExtraDelegate("KEY_PROJECT_BASE_TYPE")

    /**
     * Nullable; passed to the controller's initialize and to both encoders.
     */
    private val editingStickerImage: StickerImage? by ExtraDelegate("KEY_STICKER_IMAGE")

    /**
     * Nullable; handed unchanged to editorProjectController.initialize.
     */
    private val projectFileString: String? by ExtraDelegate("KEY_PROJECT_FILE_URL_STRING")

    /**
     * Nullable; handed unchanged to editorProjectController.initialize.
     */
    private val initialObdeNexIdWrapper: LongWrapper? by ExtraDelegate("KEY_DECO_FRAME_ID")

    @Inject
    lateinit var trackingUtil: AppCoreTrackingUtil

    private lateinit var editArea: EditorAreaHost

    private lateinit var editorProjectController: EditorProjectController

    /**
     * Allows one player reload per run of errors: the first error sets it and reloads, and only
     * reaching Player.STATE_READY clears it again.
     */
    private var isVideoRetryPending = false

    private var isExporting = false

    @Inject
    lateinit var animatedEditorExternal: MediaEncoder

    @Inject
    lateinit var staticEditorExternal: StaticStickerEncoder

    @Inject
    lateinit var editorNavigator: EditorNavigator

    @Inject
    lateinit var userPreferences: UserPreferences

    private lateinit var editorDialogHelper: EditorDialogHelper

    private val editorViewModel: EditorViewModel by viewModels()

    private val animatedEditorViewModel: AnimatedEditorViewModel by viewModels()

    private val stickerDataViewModel: StickerDataViewModel by viewModels()

    private val colorViewModel: ColorViewModel by viewModels()

    private val brushViewModel: BrushHistoryViewModel by viewModels()

    private val filterViewModel: FilterViewModel by viewModels()

    /**
     * Launchers are registered as field initializers because registerForActivityResult has to be
     * called before the activity is started.
     */
    private val selectTimeRangeLauncher = registerForActivityResult(
        VideoTimeRangeSelectionContract()
    ) {
        handleTimeRangeResult(it)
    }

    /**
     * The crop result goes to onImageUriPicked, which ignores a null Uri.
     */
    private val imagePickerLauncher = registerForActivityResult(EditImageContract()) { imageUri ->
        onImageUriPicked(imageUri)
    }

    /**
     * Also returned by getImagePickerLauncher, so code outside this class can launch the same
     * gallery picker.
     */
    private val pickGalleryLauncher = registerForActivityResult(
        PickGalleryMediaContract()) {
        handleGalleryResult(it)
    }

    /**
     * Shared with the GeneratingSticker dialog: reset to 0 before each animated export and then
     * updated with each InProgress percent.
     */
    private val progressFlow = MutableStateFlow(0f)

    /**
     * The one dialog state for the screen: EditorDialogHelper shows dialogs into it,
     * EditorTopDialogHost renders it, and the export paths add and remove the generating dialog
     * here.
     */
    val snackbarHelper = EditorTopDialogState()

    // Cleared after a gallery result so that resuming does not restart playback
    private var isPaused = true

    /**
     * One dispatcher per activity instance, shared by brush views and the brush handler.
     */
    private val touchEventDispatcher = TouchEventDispatcher()

    private fun EditorFocus.isBlockingState(): Boolean {
        return this is EditorFocus.AllImagesFocus ||
            this is EditorFocus.ToolbarFocus ||
            this is Selectable ||
            this == EditorFocus.Idle ||
            this == EditorFocus.ShareFocus
    }

    private fun EditorFocus.isLoadingState(): Boolean {
        return this is EditorFocus.ImageFocus
    }

    private fun EditorFocus.isDiscardableState(): Boolean {
        return (this is EditorFocus.RootFocus && !this.retainTargetView) ||
            this is Selectable ||
            this is EditorFocus.ThumbnailFocus ||
            this is EditorFocus.Idle ||
            this is EditorFocus.ShareFocus
    }

    private fun EditorFocus.isNotMediaState(): Boolean {
        return !isEditorStateEmpty() && this !is MediaFocus
    }

    /**
     * Checks run in order, so a focus that matches both the blocking and the loading test becomes
     * Blocking. The flag is true for AllImagesFocus, ToolbarFocus and Selectable, and false for
     * Idle and ShareFocus; for example ShareFocus maps to Blocking(false).
     */
    private fun EditorFocus.toImageFocusUiState(): ImageFocusUiState {
        if (isBlockingState()) {
            return ImageFocusUiState.Blocking(
                this is EditorFocus.AllImagesFocus || this is EditorFocus.ToolbarFocus || this is Selectable
            )
        }
        if (isLoadingState()) {
            return ImageFocusUiState.Loading
        }
        return ImageFocusUiState.Normal
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(false)
        super.onCreate(savedInstanceState)

        // editArea has to exist before the controller because the controller is built around it,
        // and setupProjectView below needs both.
        editArea = EditorAreaHost(this, projectBaseType)
        val editorBoundingRectState = BoundingRectState()

        editorProjectController = EditorProjectController(
            editArea,
            editorBoundingRectState,
            editorViewModel,
            animatedEditorViewModel,
            colorViewModel,
            brushViewModel,
            filterViewModel,
            userPreferences,
            trackingUtil,
            lanviLio.stickerType,
            lifecycleScope
        )

        // Shares snackbarHelper, so the size-limit and error dialogs it shows go through the same
        // host as the generating dialog.
        editorDialogHelper = EditorDialogHelper(snackbarHelper, editorViewModel, projectBaseType, trackingUtil)

        // Undo and redo on the editing-area toolbar are bound directly to the view model.
        val editorAreaToolBarState = EditorAreaToolBarState(
            editorViewModel::undo,
            editorViewModel::redo
        )

        // Wires the toolbar and player listeners for whichever base view the project has; this
        // runs once for each activity instance.
        editArea.setupProjectView(editorAreaToolBarState, editorProjectController)

        // Only on a fresh launch: when the activity is recreated, savedInstanceState is non-null,
        // and the restored focus is not overwritten by the default tool.
        if (savedInstanceState == null && projectBaseType is ProjectBaseType.Empty) {
            // The explicit cast is needed because projectBaseType is a delegated property, and
            // Kotlin does not smart-cast delegated properties.
            editorViewModel.updateState(
                (projectBaseType as ProjectBaseType.Empty).defaultSelectedTool.toToolState()
            )
        }

        val exitHandler = EditorExitPresenter(editorViewModel, this, trackingUtil, projectBaseType)

        setContent {
            if (FeatureFlags.SUPPORT_ORIENTATION_CHANGE) {
                val orientation = LocalConfiguration.current.orientation
                // Keyed on orientation, so it runs on first composition and again after every
                // orientation change.
                LaunchedEffect(orientation) {
                    editorProjectController.onOrientationChanged()
                }
            }

            val isExpanded = isWindowWidthAtLeast(WindowWidthClass.EXPANDED)
            // derivedStateOf lets readers recompose only when the hidden-sheet result flips, not
            // on every editor state change.
            val isSheetEnabled = remember {
                derivedStateOf { !editorViewModel.getEditorState().isSheetHiddenFocus() }
            }
            val scaffoldState = rememberEditorScaffoldState(
                sheetState = rememberEditorSheetState(
                    SheetValue.Collapsed,
                    isSheetEnabled,
                    confirmStateChange = { value ->
                        if (value == SheetValue.Collapsed) {
                            // Any move of the sheet to Collapsed sends focus back to RootFocus;
                            // the lambda always returns true, so no sheet change is ever vetoed.
                            editorViewModel.updateState(EditorFocus.RootFocus())
                        }
                        true
                    }
                )
            )

            // Focus requests from handlers are dropped while the scaffold is not interactive.
            // Keyed on scaffoldState and the view model so a new scaffold state produces a new
            // callback.
            val onFocusChange: (EditorFocus) -> Unit = remember(scaffoldState, editorViewModel) {
                { targetState ->
                    if (scaffoldState.isInteractive()) {
                        editorViewModel.updateState(targetState)
                    }
                }
            }

            // These handlers are remembered without keys, so each is built once per composition
            // and keeps the controller, view models and projectBaseType it was given.
            val shapeMaskPresenter = remember {
                ShapeMaskPresenter(editorProjectController, projectBaseType, trackingUtil::logEvent)
            }
            val animationActionHandler = remember {
                AnimationActionHandler(
                    applicationContext,
                    editorProjectController,
                    editorViewModel,
                    animatedEditorViewModel,
                    lifecycleScope,
                    projectBaseType,
                    trackingUtil::logEvent,
                    lanviLio.stickerType
                )
            }
            val textActionHandler = remember {
                TextActionHandler(editorProjectController, projectBaseType, editorViewModel, trackingUtil::logEvent)
            }
            val outputSettingsPresenter = remember {
                OutputSettingsPresenter(editorProjectController, onFocusChange, projectBaseType, trackingUtil::logEvent)
            }
            val adjustActionHandler = remember {
                AdjustActionHandler(editorProjectController, projectBaseType, trackingUtil::logEvent)
            }
            val filterActionHandler = remember {
                FilterActionHandlerImpl(editorProjectController, filterViewModel, projectBaseType, trackingUtil::logEvent)
            }
            val drawActionHandler = remember {
                DrawActionHandler(editorProjectController, editorViewModel, projectBaseType, trackingUtil::logEvent)
            }

            // Only multi-image projects have an ImageProjectView, so for any other project the
            // frame actions, frame state and gallery handler are null and EditorUi receives nulls.
            val imageView = getProjectView()
            val imageFrameActions = if (imageView != null) {
                remember { ImageFrameActions(this@EditorActivity, imageView) }
            } else {
                null
            }
            val imageFrameState = if (imageView != null) {
                remember { ImageFrameState() }
            } else {
                null
            }
            if (imageFrameState != null) {
                // Restarts whenever the editor state or the selection flag changes, pushing both
                // into imageFrameState.
                LaunchedEffect(editorViewModel.getEditorState(), editorProjectController.isElementSelected()) {
                    imageFrameState.update(editorViewModel.getEditorState(), editorProjectController.isElementSelected())
                }
            }
            val galleryPickerActionHandler = if (imageView != null) {
                remember {
                    GalleryPickerActionHandler(
                        lanviLio,
                        editorProjectController,
                        imageView,
                        editorViewModel,
                        pickGalleryLauncher,
                        trackingUtil::logEvent
                    )
                }
            } else {
                null
            }

            // True while an element is selected, text input is active, or an element is being
            // dragged; the derived state recomposes readers only when that combined result
            // changes.
            val isElementActive by remember {
                derivedStateOf {
                    editorProjectController.isElementSelected() ||
                        editorViewModel.isTextInputActive() ||
                        editorProjectController.isElementDragging()
                }
            }

            // The edit callback does something only for a SingleImage project, where it opens the
            // crop screen on the current image Uri; for any other project type it does nothing.
            val imageEditActionHandler = remember {
                ImageEditActionHandler(trackingUtil, projectBaseType, onFocusChange) {
                    val uri = (projectBaseType as? ProjectBaseType.Image.SingleImage)?.imageUri
                    if (uri != null) {
                        imagePickerLauncher.launch(CropImageInput(lanviLio, uri))
                    }
                }
            }
            // A picked sticker is applied only while the scaffold is interactive: it is added to
            // the canvas, focus moves to ConfirmFocus and the usage is recorded for lanviLio.
            // Otherwise the pick is ignored.
            val seldaNexHandler = remember {
                StickerActionHandler(
                    lanviLio,
                    stickerDataViewModel,
                    projectBaseType,
                    { stickerData ->
                        if (scaffoldState.isInteractive()) {
                            editorProjectController.addSticker(stickerData)
                            editorViewModel.updateState(EditorFocus.ConfirmFocus)
                            stickerDataViewModel.recordStickerUsage(stickerData, lanviLio)
                        }
                    },
                    trackingUtil::logEvent
                )
            }
            val obdeNexActionHandler = rememberDecoFrameActionHandler(
                editorProjectController,
                projectBaseType,
                trackingUtil::logEvent
            )
            val frameToolsTutorialActionHandler = remember {
                TutorialActionHandler(
                    editorProjectController,
                    editorViewModel,
                    userPreferences,
                    trackingUtil,
                    projectBaseType
                )
            }
            val tutorialActionHandler = remember {
                TutorialRecordActionHandler(editorViewModel, userPreferences, trackingUtil, projectBaseType)
            }
            // One gesture handler is shared by the brush handler and the bounding-box overlay, so
            // both work on the same editorBoundingRectState.
            val boundingBoxGestureHandler = remember { BoundingBoxGestureHandler(editorBoundingRectState) }
            // Receives the same touchEventDispatcher that createBrushView gives to every
            // BrushView.
            val brushActionHandler = remember {
                BrushActionHandler(
                    brushViewModel,
                    editorViewModel,
                    editorProjectController,
                    trackingUtil,
                    touchEventDispatcher,
                    boundingBoxGestureHandler,
                    projectBaseType
                )
            }

            // FORCE_STATIC_STICKER_TYPE overrides the sticker group's type when choosing the brush
            // map and brush item.
            val brushStickerType = if (FeatureFlags.FORCE_STATIC_STICKER_TYPE) {
                StickerType.STATIC
            } else {
                lanviLio.stickerType
            }
            // BLACK when the project has no background image and WHITE otherwise; the value is
            // read only when brushStateFactory builds a state.
            val backgroundColor = if (editorProjectController.backgroundImage() == null) {
                Color.BLACK
            } else {
                Color.WHITE
            }

            // Builds a BrushState either fresh (both arguments null) or from a selected sticker id
            // and per-sticker settings restored by the saver. The size argument is 288 for
            // ANIMATION stickers and 350 for all others.
            val brushStateFactory: (String?, Map<String, BrushSetting>?) -> BrushState =
                { selectedStickerId, stickerLocalPaths ->
                    val displayMetrics = resources.displayMetrics
                    BrushState(
                        displayMetrics,
                        brushViewModel.getBrushMapFor(brushStickerType),
                        userPreferences.shouldShowBrushZoomTutorial,
                        { userPreferences.shouldShowBrushZoomTutorial = false },
                        brushViewModel.getBrushItemFor(brushStickerType),
                        {
                            // Supplies the current editor height, or null before a rect exists;
                            // for example top 100 and bottom 900 give 800.
                            val bounds = editorBoundingRectState.getEditorRect()
                            bounds?.let { it.bottom - it.top }
                        },
                        if (lanviLio.stickerType == StickerType.ANIMATION) 288 else 350,
                        backgroundColor,
                        stickerLocalPaths,
                        selectedStickerId
                    )
                }
            // rememberSaveable keeps the brush state across activity recreation through
            // stateSaver, which rebuilds it through the same factory.
            val brushState = rememberSaveable(saver = BrushState.stateSaver(brushStateFactory)) {
                brushStateFactory(null, null)
            }

            EditorTheme {
                // Receives every handler and state built above; the trailing content lambda is
                // drawn inside the editor UI.
                EditorUi(
                    lanviLio,
                    scaffoldState,
                    editorViewModel.getEditorState(),
                    editorBoundingRectState,
                    editorViewModel.getUiBlocked(),
                    isElementActive,
                    editArea,
                    exitHandler,
                    shapeMaskPresenter,
                    animationActionHandler,
                    editorProjectController.undoRedoState(),
                    textActionHandler,
                    adjustActionHandler,
                    editorProjectController.toolbarUiState(),
                    filterActionHandler,
                    outputSettingsPresenter,
                    seldaNexHandler,
                    obdeNexActionHandler,
                    rememberStickerColorChangeActionHandler(editorProjectController, projectBaseType, trackingUtil::logEvent),
                    BrushViewFactory(::createBrushView),
                    brushActionHandler,
                    brushState,
                    brushViewModel,
                    onFocusChange,
                    imageFrameActions,
                    imageFrameState,
                    galleryPickerActionHandler,
                    frameToolsTutorialActionHandler,
                    tutorialActionHandler,
                    imageEditActionHandler,
                    drawActionHandler,
                    editorProjectController.bottomBarState(),
                    getProjectView()?.state,
                    editorAreaToolBarState,
                    isExpanded,
                    projectBaseType.outputKind(),
                    editorProjectController.canvasState(),
                    Modifier.fillMaxSize(),
                    false,
                    FeatureFlags.SHOW_EDITOR_DEBUG_INFO
                ) {
                    // The gesture overlay is composed only while the bounding rect is visible, so
                    // it receives no touches otherwise.
                    if (editorBoundingRectState.isVisible()) {
                        BoundingBoxOverlay(
                            boundingBoxGestureHandler,
                            editorBoundingRectState,
                            Modifier.fillMaxSize()
                        )
                    }
                }
            }

            // Each editor state change is passed to the toolbar state together with the scaffold.
            LaunchedEffect(editorViewModel.getEditorState()) {
                editorAreaToolBarState.onFocusChanged(editorViewModel.getEditorState(), scaffoldState)
            }

            val context = LocalContext.current
            // Keyed on Unit, so it runs once when this content enters composition. It passes
            // savedInstanceState so the controller can restore, plus a brush view created with the
            // composition's context.
            LaunchedEffect(Unit) {
                editorProjectController.initialize(
                    projectFileString,
                    editingStickerImage,
                    initialObdeNexIdWrapper,
                    savedInstanceState,
                    createBrushView(context),
                    scaffoldState
                )
            }

            // Passes each change of the controller's loading flag to the view model.
            LaunchedEffect(editorProjectController.isLoading()) {
                editorViewModel.onProjectLoadingChanged(editorProjectController.isLoading())
            }

            // The static editor's first-use tutorial starts on the loaded editor once what it points
            // at is laid out; skipping or finishing it marks it shown.
            LaunchedEffect(editorViewModel.getUiBlocked()) {
                // The wait on snapshotFlow suspends until a tutorial rect can be created. Because
                // the effect is keyed on getUiBlocked, a change of that value cancels the wait,
                // and the panel opens only if focus is still RootFocus when the wait ends.
                if (editorViewModel.getUiBlocked() && userPreferences.shouldShowStaticEditorTutorial && projectBaseType.outputKind() is OutputKind.Static) {
                    snapshotFlow { EditorUiBoundingRectStateForTutorial.create(editorBoundingRectState) }.first { it != null }
                    if (editorViewModel.getEditorState() is EditorFocus.RootFocus) editorViewModel.updateState(EditorFocus.Panel.ScrollToolbarPanel)
                }
                // The animated editor's frame tools' tutorial starts on a loaded photos project, its playback paused.
                val isPhotosProject = projectBaseType is ProjectBaseType.Image.PlayableImages
                // This check runs after the block above in the same effect, so it waits for that
                // block's rect wait to finish. If that block has already switched focus to
                // ScrollToolbarPanel, the RootFocus check fails and this tutorial is skipped.
                if (editorViewModel.getUiBlocked() && userPreferences.shouldShowImageToAnimationTutorial && isPhotosProject && editorViewModel.getEditorState() is EditorFocus.RootFocus) {
                    editorProjectController.setVideoPlaying(false)
                    editorViewModel.updateState(EditorFocus.Tool.ChangeDurationTool)
                }
            }

            // Keeps the toolbar's toast state in step with the view model's dismiss flag.
            LaunchedEffect(editorViewModel.getDismissShown()) {
                editorAreaToolBarState.onToastStateChanged(editorViewModel.getDismissShown())
            }

            // Effects from the editor view model go to the scaffold; effects from the animated
            // view model go to the controller.
            CollectEffect(editorViewModel.effect) { effect ->
                scaffoldState.handleEffect(effect)
            }

            CollectEffect(animatedEditorViewModel.effect) { effect ->
                editorProjectController.handleAnimatedEffect(effect)
            }

            // Renders the dialogs queued in snackbarHelper, including the GeneratingSticker dialog
            // shown during animated export.
            EditorTopDialogHost(snackbarHelper, isExpanded)

            // Keeps the toolbar's alert state in step with the controller's alert state.
            LaunchedEffect(editorProjectController.alertState()) {
                editorAreaToolBarState.onAlertStateChanged(editorProjectController.alertState())
            }

            // The element-state effect is composed only while the base view is an
            // ImageProjectView.
            val currentImageView = getProjectView()
            if (currentImageView != null) {
                ImagesBaseElementStateChangeEffect(currentImageView)
            }
        }

        // Controller commands are collected only while the lifecycle is at least STARTED, which is
        // the flowWithLifecycle default, and collection restarts on each return to that state.
        editorViewModel.getCommandFlow()
            .flowWithLifecycle(lifecycle)
            .onEach { event -> editorProjectController.onEditorEvent(event) }
            .launchIn(lifecycleScope)

        // Gives the animated view model the sticker group's type, which brushStickerType's flag
        // does not override.
        syncStickerType()
    }

    /**
     * Brush history is cleared only when the activity is finishing, so a configuration change
     * keeps it; the controller is released in both cases.
     */
    override fun onDestroy() {
        if (isFinishing) {
            brushViewModel.clearHistory()
        }
        editorProjectController.release()
        super.onDestroy()
    }

    /**
     * Playback is paused on every pause, and isPaused is set so the next resume restarts it.
     */
    override fun onPause() {
        super.onPause()
        editorProjectController.pausePlayback()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()

        // The preview is re-rendered before playback resumes. If a gallery result has cleared
        // isPaused since the last pause, playback is left stopped.
        lifecycleScope.launch {
            editArea.projectBaseView?.renderPreview()

            if (isPaused) {
                editorProjectController.resumePlayback()
            }
        }

        // Stickers and colours reload on every resume; the second argument is true only for STATIC
        // sticker groups.
        stickerDataViewModel.loadEditorStickers(lanviLio, lanviLio.stickerType == StickerType.STATIC)
        colorViewModel.refresh()
    }

    /**
     * An editor view event is logged on every start, including returns from other screens.
     */
    override fun onStart() {
        super.onStart()
        trackingUtil.logEvent(
            EditorViewEvent.withMedia(
                projectBaseType.toTrackingMediaType(),
                projectBaseType.toTrackingCategory()
            )
        )
    }

    override fun onStop() {
        super.onStop()
        // A finishing activity deletes its temp folder and saves nothing. Otherwise the project
        // JSON is saved only if the canvas has been laid out; a canvas of width 0, for example
        // before the first layout, skips the save.
        when {
            isFinishing -> {
                editorViewModel.deleteEditorTempFolder()
            }

            editorProjectController.canvasView().width > 0 && editorProjectController.canvasView().height > 0 -> {
                editorViewModel.saveCompositionToFile(
                    editorProjectController.exportProjectJson()
                )
            }
        }
    }

    /**
     * Exports the current project JSON and hands it to the navigator together with this activity.
     */
    fun openNavigatorWithProject() {
        val projectFile = editorProjectController.exportProjectJson()
        editorNavigator.openWithProject(this, projectFile)
    }

    /**
     * Static output kinds go through the base-media check below. Every other kind needs
     * canOutputAnimated to pass; if it fails, the state is reset and an error snackbar is shown.
     */
    fun onExportClicked() {
        when (val outputKind = projectBaseType.outputKind()) {
            is OutputKind.Static -> {
                handleMissingMedia(outputKind.hasBaseMedia)
            }

            else -> {
                if (editorProjectController.canOutputAnimated(applicationContext)) {
                    outputAnimatedStickerProject()
                } else {
                    editorViewModel.resetState()
                    editorViewModel.dispatchSnackbarEvent(getString(R.string.error_cannot_output))
                }
            }
        }
    }

    /**
     * Static export continues when there is base media or at least one element. An empty project
     * with neither resets the state and shows the no-base-media error.
     */
    private fun handleMissingMedia(hasBaseMedia: Boolean) {
        if (hasBaseMedia) {
            outputStaticStickerProject()
        } else if (editorProjectController.hasAnyElement()) {
            outputStaticStickerProject()
        } else {
            editorViewModel.resetState()
            editorViewModel.dispatchSnackbarEvent(getString(R.string.error_no_base_media))
        }
    }

    /**
     * Returns early when the host has no base view. A base view of a type not matched below gets
     * no listener and no toolbar wiring.
     */
    private fun EditorAreaHost.setupProjectView(
        editorAreaToolBarState: EditorAreaToolBarState,
        editorProjectController: EditorProjectController
    ) {
        val baseView = projectBaseView ?: return

        when (baseView) {
            is VideoBaseElement -> {
                attachVideoPlayerListener(baseView)
                // For video projects the time-range button opens the picker, and the cutout badge
                // follows a stored preference; dismissing it clears the preference so it stays
                // hidden on later launches.
                editorAreaToolBarState.setOnTimeRangeClick { launchTimeRangeSelect() }
                editorAreaToolBarState.setCutoutBadgeVisible(userPreferences.shouldShowVideoCutoutBadge)
                editorAreaToolBarState.setOnCutoutBadgeDismiss {
                    userPreferences.shouldShowVideoCutoutBadge = false
                    editorAreaToolBarState.setCutoutBadgeVisible(false)
                }
            }

            is ImageProjectView -> {
                attachImagePlayerListener(baseView)
                editorAreaToolBarState.setTimeRangeVisible(false)
                // Multi-image projects hide the time range and route previous and next to the
                // controller's image navigation.
                editorAreaToolBarState.onPreviousClick = editorProjectController::showPreviousImage
                editorAreaToolBarState.onNextClick = editorProjectController::showNextImage
            }

            is SingleImageBaseElement -> {
                // A single image only needs load-error handling; there is no time range to show.
                attachImageLoadErrorListener(baseView)
                editorAreaToolBarState.setTimeRangeVisible(false)
            }
        }
    }

    private fun attachImagePlayerListener(imageProjectView: ImageProjectView) {
        // The listener receives this activity and the view model along with the view.
        imageProjectView.imagePlayer.listeners
            .add(
                ProjectElementStateListener(
                    imageProjectView,
                    this@EditorActivity,
                    editorViewModel
                )
            )
    }

    private fun attachImageLoadErrorListener(baseView: SingleImageBaseElement) {
        // The failing Uri is ignored; any load failure shows the same snackbar and disables the
        // editor.
        baseView.onImageLoadErrorListener = { _: Uri ->
            editorViewModel.dispatchSnackbarEvent(getString(R.string.error_image_load_failed))
            editorViewModel.setEnabled(false)
        }
    }

    private fun attachVideoPlayerListener(baseView: VideoBaseElement) {
        // Trace: an error sets isVideoRetryPending and reloads; if the player then reaches READY,
        // the flag clears and a later error gets another reload. A second error before READY logs
        // it, shows the mapped player error and disables the editor.
        baseView.videoPlayerController.addPlayerListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    isVideoRetryPending = false
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                if (!isVideoRetryPending) {
                    Timber.w(error, "Video playback error. Retrying to reset player...")
                    baseView.videoPlayerController.reload()
                    isVideoRetryPending = true
                    return
                }
                Timber.e(error)
                editorViewModel.dispatchSnackbarEvent(getString(error.toPlayerError()))
                editorViewModel.setEnabled(false)
            }
        })
    }

    /**
     * The effects are keyed on different values, so each reacts only to its own change. The last
     * one hands imageView both the previous and the current element state.
     */
    @Composable
    private fun ImagesBaseElementStateChangeEffect(imageView: ImageProjectView) {
        // Derived so that the effect below restarts only when the mapped UI state changes, not on
        // every focus change that maps to the same value.
        val focusUiState by remember {
            derivedStateOf { editorViewModel.getEditorState().toImageFocusUiState() }
        }
        LaunchedEffect(focusUiState) {
            imageView.applyFocusUiState(focusUiState)
        }

        val elementState = editorProjectController.imagesBaseElementState()
        // Keyed on the nullable playing flag; while there is no element state, nothing is
        // forwarded.
        LaunchedEffect(elementState?.isPlaying()) {
            if (elementState != null) {
                editorProjectController.onImagesBasePlayingChanged(elementState.isPlaying())
            }
        }

        LaunchedEffect(elementState?.isEditing()) {
            // When editing starts, the current focus UI state is applied again, even if it has not
            // changed.
            if (elementState?.isEditing() == true) {
                imageView.applyFocusUiState(focusUiState)
            }
        }

        // Losing the element state pauses playback; gaining one does nothing here.
        LaunchedEffect(elementState == null) {
            if (elementState == null) {
                editorProjectController.pausePlayback()
            }
        }

        // Holds the last state passed in; on the first run the previous state is null.
        var previousElementState by remember { mutableStateOf<ImagesBaseElementState?>(null) }
        LaunchedEffect(elementState) {
            imageView.onElementStateChanged(previousElementState, elementState)
            previousElementState = elementState
        }
    }

    private fun syncStickerType() {
        animatedEditorViewModel.stickerType = lanviLio.stickerType
    }

    /**
     * Works only when the base view is a video with a known Uri. Playback is paused before the
     * picker opens, and the current time range is sent with the request.
     */
    private fun launchTimeRangeSelect() {
        val videoBaseView = (editArea.projectBaseView as? VideoBaseElement) ?: return
        val playerController = videoBaseView.videoPlayerController
        val uri = playerController.videoUri ?: return
        playerController.pause()
        selectTimeRangeLauncher.launch(
            SelectTimeRangeRequest(
                uri,
                playerController.timeRange
            )
        )
    }

    // What the frame strip's listener (TimelineEventListener) reaches.
    internal fun getEditorProjectController() = editorProjectController
    internal fun getEditorViewModelOf() = editorViewModel
    internal fun getImagePickerLauncher() = pickGalleryLauncher
    internal fun getLanviLioOf() = lanviLio
    internal fun setExportingFlag(exporting: Boolean) {
        isExporting = exporting
    }

    /**
     * A null result, or a result without a selected range, changes nothing.
     */
    private fun handleTimeRangeResult(result: SelectTimeRangeResult?) {
        val range = result?.selectedTimeRange ?: return
        editorProjectController.applyTimeRange(range)
    }

    /**
     * Any non-null result clears isPaused, including the unexpected AI-photo result that is only
     * logged, so the next onResume does not restart playback.
     */
    private fun handleGalleryResult(result: PickGalleryMediaResult?) {
        if (result == null) return
        when (result) {
            is PickGalleryMediaResult.ReplaceSinglePhoto -> {
                // Replacing the photo runs in a coroutine on lifecycleScope; adding photos is
                // called directly.
                lifecycleScope.launch {
                    editorProjectController.replaceSinglePhoto(result.selectedImageUri)
                }
            }

            is PickGalleryMediaResult.AddMultiplePhotos -> {
                editorProjectController.addPhotos(result.selectedImageList)
            }

            is PickGalleryMediaResult.SelectSinglePhotoForGoogleAI -> {
                Timber.i("Unexpected picker result in EditorActivity: $result")
            }
        }
        isPaused = false
    }

    /**
     * A null Uri is ignored; otherwise the base image is replaced in a coroutine on
     * lifecycleScope.
     */
    private fun onImageUriPicked(imageUri: Uri?) {
        if (imageUri == null) return
        lifecycleScope.launch {
            editorProjectController.replaceBaseImage(imageUri)
        }
    }

    /**
     * Null for every base view that is not an ImageProjectView, including when the host has none.
     */
    private fun getProjectView(): ImageProjectView? {
        return editArea.projectBaseView as? ImageProjectView
    }

    /**
     * Every brush view shares touchEventDispatcher with the brush handler.
     */
    private fun createBrushView(context: Context): BrushView {
        // Used both for the brush view passed to initialize and for BrushViewFactory in the UI, so
        // every brush view gets the same data provider and dispatcher.
        return BrushView(
            context = context,
            brushDataProvider = brushViewModel.brushDataProvider,
            touchEventDispatcher = touchEventDispatcher
        )
    }

    /** Process animated sticker generation status */
    private suspend fun handleOutputStatus(generateOutputStatus: GenerateOutputStatus) {
        // Error resumes playback, shows a dialog chosen by error type, then clears the save event
        // and the generating dialog. Success only clears the event and the dialog and does not
        // resume playback here.
        when (generateOutputStatus) {
            is GenerateOutputStatus.InProgress -> {
                // The dialog shown with progressFlow reads this value.
                progressFlow.emit(generateOutputStatus.percent)
            }

            is GenerateOutputStatus.Error -> {
                editorProjectController.resumePlayback()

                when (generateOutputStatus.error) {
                    is GenerateOutputError.FileTooLargeError -> {
                        editorDialogHelper.showSizeLimitDialog()
                    }

                    is GenerateOutputError.EncodingError -> {
                        editorDialogHelper.showErrorDialog()
                    }
                }

                editorViewModel.removeInFlightEvent(EditorViewModel.EditorEvent.SaveEvent)
                snackbarHelper.removeDialogs(DialogState.GeneratingSticker::class.java)
            }

            is GenerateOutputStatus.Success -> {
                editorViewModel.removeInFlightEvent(EditorViewModel.EditorEvent.SaveEvent)
                snackbarHelper.removeDialogs(DialogState.GeneratingSticker::class.java)
            }
        }
    }

    /** Process static sticker generation status */
    private fun handleOutputStatusSync(generateOutputStatus: GenerateOutputStatus) {
        // Static output tracks progress only through the controller's generating flag. On Error,
        // only an EncodingError is logged and reported and shows a dialog; a FileTooLargeError
        // just clears the flag and the save event.
        when (generateOutputStatus) {
            is GenerateOutputStatus.InProgress -> {
                editorProjectController.setGenerating(true)
            }

            is GenerateOutputStatus.Error -> {
                editorProjectController.setGenerating(false)
                val error = generateOutputStatus.error
                if (error is GenerateOutputError.EncodingError) {
                    Timber.e(error.error)
                    ErrorReporter.error(
                        error.error,
                        LogTag.STATIC_STICKER_GENERATION_ERROR,
                        "Error during generating static sticker"
                    )
                    editorDialogHelper.showErrorDialog()
                }
                editorViewModel.removeInFlightEvent(EditorViewModel.EditorEvent.SaveEvent)
            }

            is GenerateOutputStatus.Success -> {
                editorViewModel.removeInFlightEvent(EditorViewModel.EditorEvent.SaveEvent)
                editorProjectController.setGenerating(false)
            }
        }
    }

    private fun outputAnimatedStickerProject() {
        // A video base is paused right away, before the readiness check runs in the coroutine.
        val projectBaseView = editArea.projectBaseView
        if (projectBaseView is VideoBaseElement) {
            projectBaseView.videoPlayerController.pause()
        }
        lifecycleScope.launch {
            val ready = editorProjectController.isReadyToOutput()
            // A project that is not ready shows a snackbar and never registers a save event or
            // shows a dialog.
            if (!ready) {
                editorViewModel.dispatchSnackbarEvent(getString(R.string.error_project_not_ready))
                return@launch
            }
            editorProjectController.pausePlayback()
            // From here on, the null-project branch below and the Success and Error statuses
            // remove the save event and the generating dialog again.
            editorViewModel.addInFlightEvent(EditorViewModel.EditorEvent.SaveEvent)
            // Progress resets to 0 so the new dialog does not start at the previous export's
            // percent.
            progressFlow.emit(0f)
            snackbarHelper.show(
                DialogState.GeneratingSticker(progressFlow)
            )
            val project = editorProjectController.buildStickerProject(projectBaseType)
            // A null project undoes the steps above: playback resumes, the save event is removed
            // and the dialog is closed.
            if (project == null) {
                editorProjectController.resumePlayback()
                editorViewModel.removeInFlightEvent(EditorViewModel.EditorEvent.SaveEvent)
                snackbarHelper.removeDialogs(DialogState.GeneratingSticker::class.java)
                return@launch
            }
            // For non-static output kinds, buildStickerProject must return an
            // AnimatedCompositionInput, otherwise this throws inside the coroutine.
            val animatedProject = project as? AnimatedCompositionInput
                ?: throw IllegalStateException("Expected AnimatedStickerProject but got ${project.javaClass.name}")
            // The project JSON is exported and passed to the encoder along with the composition.
            val projectJson = editorProjectController.exportProjectJson()
            // collect suspends until the encoder's flow completes, handling each status in turn.
            animatedEditorExternal.encode(
                this@EditorActivity,
                animatedProject,
                lanviLio,
                projectJson,
                editingStickerImage
            ).collect { status ->
                handleOutputStatus(status)
            }
        }
    }

    /**
     * Unlike the animated path, this one does not pause playback, add a save event or show a
     * progress dialog before encoding.
     */
    private fun outputStaticStickerProject() {
        lifecycleScope.launch {
            val ready = editorProjectController.isReadyToOutput()
            if (!ready) {
                editorViewModel.dispatchSnackbarEvent(getString(R.string.error_project_not_ready))
                return@launch
            }
            // A null project ends export with no message.
            val project = editorProjectController.buildStickerProject(projectBaseType) ?: return@launch
            // For static output, buildStickerProject must return an ImageCompositionInput, otherwise
            // this throws.
            val staticProject = project as? ImageCompositionInput
                ?: throw IllegalStateException(
                    "Expected StaticStickerProject but got ${project.javaClass.name}"
                )
            // The UI is made usable again (startProcessing) after generation completes, throws or is
            // cancelled, so "next" works on the way back from the result. It does not run for the
            // earlier not-ready or null-project returns.
            try {
                // State is reset before encoding starts, and the finally block below restores
                // processing afterwards.
                editorViewModel.resetState()
                staticEditorExternal.encode(
                    this@EditorActivity,
                    staticProject,
                    editorProjectController.exportProjectJson(),
                    lanviLio,
                    editingStickerImage
                ).collect { status ->
                    handleOutputStatusSync(status)
                }
            } finally {
                editorViewModel.startProcessing()
            }
        }
    }
}
