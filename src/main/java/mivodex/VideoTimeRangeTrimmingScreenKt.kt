/*
 * Builds the video trim screen: a top bar with back and confirm buttons, a video preview with an
 * optional overlay and play/pause controls, and, once the video is ready, duration options, a
 * thumbnail trim slider and a one-off interaction hint. VideoTimeRangeTrimmingScreen creates all
 * shared state as remembered MutableStates and passes it down. The VideoPlayerListener attached in
 * createVideoPlayerView is what moves loadState from Loading to Ready or Error and sets the first
 * trimRange. The Ready branch then shows the editing controls, and their edits set the
 * durationChanged and rangeChanged flags. Back asks for confirmation once either flag is set,
 * while confirm hands back the current trimRange.
 */
package mivodex

import android.content.Context
import android.net.Uri
import android.util.Size
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.material.AppBarDefaults
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieAnimationState
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.linecorp.caldanor.video.model.TimeRange
import app.editor2.EditorLog
import app.ui.component.DismissState
import app.compose.layout.useTabletLayout as isTabletDevice
import editor.ui.R
import media.formatPlaybackTime
import media.microsToDuration
import kotlin.time.Duration.Companion.milliseconds
import videoplayer.PositionListener
import videoplayer.VideoPlayerView
import app.video.VideoThumbnailProvider
import editor.ui.component.EditorConfirmDiscardDialog as DiscardChangesDialog
import editor.ui.component.EditorTopBarContent
import analytics2.AnalyticsEvent as LogEvent
import durationpicker.DurationOptions
import durationpicker.VideoTrimSlider
import durationpicker.VideoTrimSliderConfig
import com.linecorp.caldanor.video.viewmodel.PlayVideoViewModel as ThumbnailViewModel
import obdenex.ui.widget.OverlayView
import screens.CommonLoadingScreen

/**
 * This is the height of the time-label and play/pause row, and it is also subtracted from the
 * space the preview may use. For example, a 400 dp area leaves at most 352 dp for the video.
 */
private val controlsHeight = 48.dp

// Leaves directly unless the duration or the range was changed; otherwise asks first.
private fun handleBackPress(
    onBack: () -> Unit,
    durationChanged: MutableState<Boolean>,
    rangeChanged: MutableState<Boolean>,
    discardDialogShown: MutableState<Boolean>,
) {
    // In this file both flags are only ever set to true, by onDurationSelected and onRangeChanged,
    // so after any edit every back press opens the dialog.
    if (!isDurationChanged(durationChanged) && !isRangeChanged(rangeChanged)) {
        onBack()
    } else {
        // The dialog's first action only closes it again, while its second calls onBack.
        setDiscardDialogShown(discardDialogShown, true)
    }
}

/**
 * positionState holds the playback position in microseconds, written by onPlaybackPositionChanged.
 */
private fun readPosition(state: MutableLongState): Long = state.longValue

private fun writePosition(state: MutableLongState, value: Long) {
    state.longValue = value
}

private fun getLoadState(state: MutableState<ThumbnailState>): ThumbnailState = state.value

private fun setTrimRange(state: MutableState<TimeRange?>, value: TimeRange?) {
    state.value = value
}

private fun isPlayButtonShown(state: MutableState<Boolean>): Boolean = state.value

/**
 * Builds the top bar. The onBack it receives is the guarded handler from
 * VideoTimeRangeTrimmingScreen, so the arrow follows the same discard check as the system back
 * button.
 */
@Composable
private fun TrimmingScreenContent(
    onBack: () -> Unit,
    onConfirm: (TimeRange?) -> Unit,
    loadState: MutableState<ThumbnailState>,
    trimRange: MutableState<TimeRange?>,
) {
    EditorTopBarContent(
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        navigationIcon = { BackButton(onBack = onBack) },
        actions = {
            ConfirmButton(
                onConfirm = onConfirm,
                loadState = loadState,
                trimRange = trimRange,
            )
        },
    )
}

@Composable
private fun BackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        modifier = Modifier.padding(start = 16.dp),
    ) {
        Icon(painter = painterResource(R.drawable.editor_top_back), contentDescription = null)
    }
}

@Composable
private fun ConfirmButton(
    onConfirm: (TimeRange?) -> Unit,
    loadState: MutableState<ThumbnailState>,
    trimRange: MutableState<TimeRange?>,
) {
    // The check button appears only in Ready. By then VideoPlayerListener has set trimRange to the
    // incoming range or to the default, so onConfirm gets a non-null range.
    if (getLoadState(loadState) is ThumbnailState.Ready) {
        IconButton(
            onClick = { confirmRange(onConfirm, trimRange) },
            modifier = Modifier.padding(end = 16.dp),
        ) {
            Icon(painter = painterResource(R.drawable.editor_check), contentDescription = null)
        }
    }
}

/**
 * The range is read when the button is clicked, so the latest slider edit is included.
 */
private fun confirmRange(
    onConfirm: (TimeRange?) -> Unit,
    trimRange: MutableState<TimeRange?>,
) {
    onConfirm(getRangeValue(trimRange))
}

/**
 * Lays out the screen body. The preview box takes whatever height is left, and what appears below
 * it depends on loadState.
 */
@Composable
private fun TrimmingContent(
    scaffoldState: ScaffoldState,
    context: Context,
    sliderConfig: VideoTrimSliderConfig,
    range: TimeRange?,
    durationOptionTooltipState: DismissState,
    overlayView: OverlayView?,
    videoPlayerView: VideoPlayerView,
    uri: Uri,
    onVideoReady: () -> Unit,
    loadState: MutableState<ThumbnailState>,
    trimRange: MutableState<TimeRange?>,
    playButtonShown: MutableState<Boolean>,
    positionState: MutableLongState,
    log: (LogEvent) -> Unit,
    durationChanged: MutableState<Boolean>,
    thumbnailsState: ThumbnailViewModel.ThumbnailsState,
    extractThumbnails: (Int, Int, Size, VideoThumbnailProvider) -> Unit,
    rangeChanged: MutableState<Boolean>,
    playing: Boolean,
    disableInteractionHint: () -> Unit,
    paddingValues: PaddingValues,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValues),
    ) {
        // weight(1f) gives the preview all the space the lower controls leave. BoxWithConstraints
        // passes that space on as boxScope, which VideoPreviewContent uses to size the player.
        BoxWithConstraints(
            modifier = Modifier.padding(top = 24.dp).fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            VideoPreviewContent(
                videoPlayerView = videoPlayerView,
                sliderConfig = sliderConfig,
                range = range,
                context = context,
                uri = uri,
                onVideoReady = onVideoReady,
                overlayView = overlayView,
                loadState = loadState,
                trimRange = trimRange,
                playButtonShown = playButtonShown,
                positionState = positionState,
                log = log,
                boxScope = this,
            )
        }
        when (val state = getLoadState(loadState)) {
            ThumbnailState.Loading -> {
                // A fixed 160 dp gap is kept below the preview while loading, so the weighted box
                // does not take the full height.
                Spacer(modifier = Modifier.fillMaxWidth().height(160.dp))
            }
            is ThumbnailState.Error -> {
                // Keyed on Unit, so the snackbar is launched once each time this branch enters
                // composition. Nothing else is drawn below the preview on error.
                LaunchedEffect(Unit) {
                    ErrorSnackbarCoroutine(scaffoldState, context, state)()
                }
            }
            is ThumbnailState.Ready -> {
                // This is the source duration capped at sliderConfig.maxDurationUs, as
                // VideoPlayerListener computes it, so the default range and the duration options
                // agree. For example, a 40 s source with a 4 s cap gives 4 s (in microseconds).
                val maxDuration = microsToDuration(
                    state.sourceVideoDuration.coerceAtMost(sliderConfig.maxDurationUs),
                ).inWholeMicroseconds
                // Remembered so that a pick survives recomposition. It starts from the incoming
                // range's length, or else from the capped maximum; for a 40 s source with a 4 s
                // cap and no range, that is 4_000_000.
                val selectedDuration = remember {
                    mutableLongStateOf(range?.durationUs ?: maxDuration)
                }
                // A chosen option goes through onDurationSelected, which marks durationChanged and
                // updates selectedDuration; the slider below receives that value.
                DurationOptions(
                    maxDuration,
                    { onDurationSelected(durationChanged, selectedDuration, it) },
                    durationOptionTooltipState,
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                    range?.durationUs,
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp)
                        .navigationBarsPadding(),
                ) {
                    // Slider callbacks write the new range to state and to the player, forward
                    // thumbnail requests with this Ready state's provider, and read the playback
                    // position from positionState.
                    VideoTrimSlider(
                        thumbnailsState.thumbnailsStateList,
                        state.sourceVideoDuration,
                        { onRangeChanged(videoPlayerView, trimRange, rangeChanged, it) },
                        { width, height, size ->
                            onThumbnailsExtracted(extractThumbnails, state, width, height, size)
                        },
                        { currentPositionSupplier(positionState) },
                        readSelectedDuration(selectedDuration),
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
                            .height(72.dp),
                        sliderConfig,
                        range,
                    )
                    // Starts from playing as it is on first composition of this branch.
                    // HintDismissCoroutine later sets it to false, which fades the hint out.
                    val hintShown = remember { mutableStateOf(playing) }
                    Crossfade(
                        targetState = isInteractionHintShown(hintShown),
                        modifier = Modifier.align(Alignment.TopCenter),
                        label = "interactionHint",
                    ) { visible ->
                        InteractionHint(
                            onDismiss = disableInteractionHint,
                            hintShown = hintShown,
                            visible = visible,
                        )
                    }
                }
                // Keyed on Unit, this releases the provider of the captured Ready state when the
                // branch leaves composition, for example on a switch to Error or when the screen
                // goes away.
                DisposableEffect(Unit) {
                    createRangeDisposable(state)
                }
                // Every change of playButtonShown restarts the effect, so the overlay pauses when
                // playback stops and resumes when it plays.
                LaunchedEffect(isPlayButtonShown(playButtonShown)) {
                    PlaybackToggleCoroutine(overlayView, playButtonShown)()
                }
            }
        }
    }
}

/**
 * Builds the player area, with the overlay on top, the position/duration label, and a play or
 * pause button. While loading it shows only the loading screen over the player.
 */
@Composable
private fun VideoPreviewContent(
    videoPlayerView: VideoPlayerView,
    sliderConfig: VideoTrimSliderConfig,
    range: TimeRange?,
    context: Context,
    uri: Uri,
    onVideoReady: () -> Unit,
    overlayView: OverlayView?,
    loadState: MutableState<ThumbnailState>,
    trimRange: MutableState<TimeRange?>,
    playButtonShown: MutableState<Boolean>,
    positionState: MutableLongState,
    log: (LogEvent) -> Unit,
    boxScope: BoxWithConstraintsScope,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Subtracting controlsHeight keeps the label row in view, and 150 dp is the floor. For
        // example, a maxHeight of 500 dp gives 452 dp, while 180 dp would give 132 dp, which is
        // raised to 150 dp.
        Box(
            modifier = Modifier
                .heightIn(max = (boxScope.maxHeight - controlsHeight).coerceAtLeast(150.dp))
                .padding(bottom = 8.dp),
        ) {
            // The factory runs only when this AndroidView is first created. That is when the
            // listener, position callback and URI are attached to the passed player view.
            AndroidView(
                factory = {
                    createVideoPlayerView(
                        videoPlayerView = videoPlayerView,
                        uri = uri,
                        sliderConfig = sliderConfig,
                        range = range,
                        context = context,
                        onVideoReady = onVideoReady,
                        loadState = loadState,
                        trimRange = trimRange,
                        playButtonShown = playButtonShown,
                        overlayView = overlayView,
                        positionState = positionState,
                    )
                },
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .clip(RoundedCornerShape(8.dp)),
            )
            if (overlayView != null) {
                // The overlay is placed over the video's top edge at a fixed aspect ratio. The
                // same instance is returned whatever context the factory gets.
                AndroidView(
                    factory = { provideOverlayView(overlayView, it) },
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .aspectRatio(0.5625f),
                )
            }
        }
        val state = getLoadState(loadState)
        if (state is ThumbnailState.Ready) {
            // The label reads positionState inside derivedStateOf, so it updates as playback
            // moves. Both the position and the source duration are in microseconds.
            val label = remember {
                derivedStateOf {
                    formatPlaybackTime(readPosition(positionState), context) + " / " +
                        formatPlaybackTime(state.sourceVideoDuration, context)
                }
            }
            Box(modifier = Modifier.fillMaxWidth().height(controlsHeight)) {
                Text(
                    text = getLabelText(label),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .align(Alignment.CenterStart),
                    color = Color.White,
                    fontSize = 10.sp,
                )
                // playButtonShown comes from the listener's onEvents. Play shows while the video
                // is stopped, and each click also logs an analytics event.
                if (isPlayButtonShown(playButtonShown)) {
                    IconButton(
                        onClick = { playVideo(videoPlayerView, log) },
                        modifier = Modifier.align(Alignment.Center),
                    ) {
                        Icon(painter = painterResource(R.drawable.editor_play), contentDescription = null)
                    }
                } else {
                    IconButton(
                        onClick = { pauseVideo(videoPlayerView, log) },
                        modifier = Modifier.align(Alignment.Center),
                    ) {
                        Icon(painter = painterResource(R.drawable.editor_pause), contentDescription = null)
                    }
                }
            }
        }
    }
    // This is drawn after the Column, so the loading screen covers the preview until the listener
    // leaves Loading.
    if (getLoadState(loadState) is ThumbnailState.Loading) {
        CommonLoadingScreen()
    }
}

/**
 * Wires the controller of the passed player view and returns that same view. The listener and the
 * position callback are added before setVideoUri, so they are in place before the URI starts
 * loading.
 */
private fun createVideoPlayerView(
    videoPlayerView: VideoPlayerView,
    uri: Uri,
    sliderConfig: VideoTrimSliderConfig,
    range: TimeRange?,
    context: Context,
    onVideoReady: () -> Unit,
    loadState: MutableState<ThumbnailState>,
    trimRange: MutableState<TimeRange?>,
    playButtonShown: MutableState<Boolean>,
    overlayView: OverlayView?,
    positionState: MutableLongState,
): VideoPlayerView {
    // Shared with the listener so that a playback error is retried only once.
    val hasRetried = booleanArrayOf(false)
    val player = videoPlayerView.videoPlayerController
    player.addPlayerListener(
        VideoPlayerListener(
            hasRetried,
            player,
            sliderConfig,
            range,
            context,
            uri,
            onVideoReady,
            loadState,
            trimRange,
            playButtonShown,
        )
    )
    // The controller reports positions in milliseconds, which are stored as microseconds; for
    // example, 1_500 becomes 1_500_000.
    player.positionListener = object : PositionListener {
        override fun onPositionChanged(currentPosition: Long, isStartPosition: Boolean) =
            onPlaybackPositionChanged(overlayView, positionState, currentPosition.milliseconds.inWholeMicroseconds, isStartPosition)
    }
    player.setVideoUri(uri)
    return videoPlayerView
}

/**
 * Always stores the position. When the player flags a start position, which arrives here as
 * interrupted, it also resumes the overlay.
 */
private fun onPlaybackPositionChanged(
    overlayView: OverlayView?,
    positionState: MutableLongState,
    pos: Long,
    interrupted: Boolean,
) {
    writePosition(positionState, pos)
    if (interrupted) {
        overlayView?.resume()
    }
}

/**
 * The context argument is ignored; the caller's overlay is returned unchanged.
 */
private fun provideOverlayView(overlayView: OverlayView, context: Context): OverlayView {
    return overlayView
}

private fun getLabelText(text: State<String>): String = text.value

/**
 * Starts playback on the controller and logs a play event.
 */
private fun playVideo(
    videoPlayerView: VideoPlayerView,
    log: (LogEvent) -> Unit,
) {
    videoPlayerView.videoPlayerController.play()
    log(EditorLog.MivoDex.PlaybackButton.play())
}

/**
 * Pauses the controller and logs a pause event.
 */
private fun pauseVideo(
    videoPlayerView: VideoPlayerView,
    log: (LogEvent) -> Unit,
) {
    videoPlayerView.videoPlayerController.pause()
    log(EditorLog.MivoDex.PlaybackButton.pause())
}

private fun readSelectedDuration(state: MutableLongState): Long = state.longValue

private fun writeSelectedDuration(state: MutableLongState, value: Long) {
    state.longValue = value
}

/**
 * Marks durationChanged first, so back now asks before leaving, and then stores the pick that the
 * slider reads.
 */
private fun onDurationSelected(
    durationChanged: MutableState<Boolean>,
    state: MutableLongState,
    duration: Long,
) {
    setDurationChanged(durationChanged, true)
    writeSelectedDuration(state, duration)
}

/**
 * Updates the range state used by confirm, sets the flag that back checks, and moves the player's
 * playback window to the new range.
 */
private fun onRangeChanged(
    videoPlayerView: VideoPlayerView,
    range: MutableState<TimeRange?>,
    rangeChanged: MutableState<Boolean>,
    newRange: TimeRange,
) {
    setTrimRange(range, newRange)
    setRangeChanged(rangeChanged, true)
    videoPlayerView.videoPlayerController.setTimeRange(newRange)
}

/**
 * The slider that calls this exists only inside the Ready branch, which passes in its own Ready
 * state, so the cast is only reached with that state.
 */
private fun onThumbnailsExtracted(
    extractThumbnails: (Int, Int, Size, VideoThumbnailProvider) -> Unit,
    loadState: ThumbnailState,
    width: Int,
    height: Int,
    size: Size,
) {
    val ready = loadState as ThumbnailState.Ready
    extractThumbnails(width, height, size, ready.videoThumbnailProvider)
}

private fun currentPositionSupplier(state: MutableLongState): Long = readPosition(state)

private fun isInteractionHintShown(state: MutableState<Boolean>): Boolean = state.value

/**
 * Builds the hint animation only when it is visible. The Lottie resource plays without restarting
 * on replay, and hiding and onDismiss are left to HintDismissCoroutine.
 */
@Composable
private fun InteractionHint(
    onDismiss: () -> Unit,
    hintShown: MutableState<Boolean>,
    visible: Boolean,
) {
    if (visible) {
        val compositionResult = rememberLottieComposition(
            LottieCompositionSpec.RawRes(R.raw.interaction_hint),
        )
        val animationState = animateLottieCompositionAsState(
            composition = compositionResult.value,
            restartOnPlay = false,
        )
        LottieAnimation(
            composition = compositionResult.value,
            progress = { getLottieProgress(animationState) },
            modifier = Modifier.padding(top = 20.dp),
        )
        // Keyed on isAtEnd, so the check runs again when the animation reaches its end. The
        // coroutine then also needs the composition to be complete before it hides the hint.
        LaunchedEffect(animationState.isAtEnd) {
            HintDismissCoroutine(animationState, compositionResult, onDismiss, hintShown)()
        }
    }
}

private fun getLottieProgress(animationState: LottieAnimationState): Float = animationState.progress

/**
 * Wraps the Ready state so the DisposableEffect releases its thumbnail provider on dispose.
 */
private fun createRangeDisposable(
    loadState: ThumbnailState,
): DisposableEffectResult {
    return ThumbnailDisposable(state = loadState)
}

/**
 * Only closes the dialog, leaving the edits and the change flags in place.
 */
private fun dismissRangeEditor(discardDialogShown: MutableState<Boolean>) {
    setDiscardDialogShown(discardDialogShown, false)
}

private fun isDurationChanged(state: MutableState<Boolean>): Boolean = state.value

private fun setDurationChanged(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isRangeChanged(state: MutableState<Boolean>): Boolean = state.value

private fun setRangeChanged(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Entry point of the screen. On a tablet the default slider config uses 18 thumbnails, and
 * otherwise 8. onConfirm receives the edited range, while onBack leaves without it.
 */
@Composable
fun VideoTimeRangeTrimmingScreen(
    videoUri: Uri,
    range: TimeRange?,
    videoPlayerView: VideoPlayerView,
    onBack: () -> Unit,
    onConfirm: (TimeRange?) -> Unit,
    thumbnailsState: ThumbnailViewModel.ThumbnailsState,
    extractThumbnails: (Int, Int, Size, VideoThumbnailProvider) -> Unit,
    durationOptionTooltipState: DismissState,
    playing: Boolean,
    disableInteractionHint: () -> Unit,
    overlayView: OverlayView?,
    onVideoReady: () -> Unit,
    isTablet: Boolean = isTabletDevice(),
    sliderConfig: VideoTrimSliderConfig = VideoTrimSliderConfig(thumbnailCount = if (isTablet) 18 else 8),
    log: (LogEvent) -> Unit,
) {
    // This starts as the incoming range, which may be null, until the listener fills it on the
    // first READY.
    val trimRange = remember { mutableStateOf(range) }
    val durationChanged = remember { mutableStateOf(false) }
    val rangeChanged = remember { mutableStateOf(false) }
    val discardDialogShown = remember { mutableStateOf(false) }
    val onBackPressed: () -> Unit = {
        handleBackPress(onBack, durationChanged, rangeChanged, discardDialogShown)
    }
    // The system back button takes the same discard check as the top-bar arrow.
    BackHandler(onBack = onBackPressed)
    val positionState = remember { mutableLongStateOf(0L) }
    val context = LocalContext.current
    // Starts as Loading; only VideoPlayerListener changes it, to Ready or Error.
    val loadState = remember { mutableStateOf<ThumbnailState>(ThumbnailState.Loading) }
    val playButtonShown = remember { mutableStateOf(false) }
    val scaffoldState = rememberScaffoldState()
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            TrimmingScreenContent(
                onBack = onBackPressed,
                onConfirm = onConfirm,
                loadState = loadState,
                trimRange = trimRange,
            )
        },
    ) { paddingValues ->
        TrimmingContent(
            scaffoldState = scaffoldState,
            context = context,
            sliderConfig = sliderConfig,
            range = range,
            durationOptionTooltipState = durationOptionTooltipState,
            overlayView = overlayView,
            videoPlayerView = videoPlayerView,
            uri = videoUri,
            onVideoReady = onVideoReady,
            loadState = loadState,
            trimRange = trimRange,
            playButtonShown = playButtonShown,
            positionState = positionState,
            log = log,
            durationChanged = durationChanged,
            thumbnailsState = thumbnailsState,
            extractThumbnails = extractThumbnails,
            rangeChanged = rangeChanged,
            playing = playing,
            disableInteractionHint = disableInteractionHint,
            paddingValues = paddingValues,
        )
    }
    // The dialog is drawn over the scaffold. Its first callback closes it, and its second calls
    // onBack, leaving without confirming.
    if (isDiscardDialogShown(discardDialogShown)) {
        DiscardChangesDialog({ dismissRangeEditor(discardDialogShown) }, onBack)
    }
}

/**
 * Returns whatever range is stored at call time, which may be null before the first READY.
 */
private fun getRangeValue(state: MutableState<TimeRange?>): TimeRange? = state.value

private fun isDiscardDialogShown(state: MutableState<Boolean>): Boolean = state.value

private fun setDiscardDialogShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
