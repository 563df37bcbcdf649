/*
 * Shows the image-trimming top screen and sends each trimming mode's next and back actions to
 * analytics and to the bottom-bar callbacks. TrimmingTopScreen collects the navigator's
 * screenState and passes the current ImageState.InitialState to TrimmingTopScreenContent. That
 * function draws a tiled background and picks one content composable for each state variant. The
 * private on* helpers connect those contents to the outside: the eraser, shape, trace and auto
 * handlers log their event first and then forward it. All of them forward to BottomBarCallbacks
 * except onAutoNext, which changes the navigator's state directly.
 */
package app.sticker.screen

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.Size
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import analytics2.AnalyticsEvent
import app.trimming2.StateChanger
import app.trimming2.TrimmingNavigator
import com.linecorp.caldanor.model.viewmodel.ViewStateStore
import com.linecorp.caldanor.ui.widget.imageEdit.ImageEraserView
import com.linecorp.caldanor.ui.widget.imageEdit.LassoImageEditView
import com.linecorp.caldanor.ui.widget.imageEdit.TrimmingImageView
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.TileImage
import app.ui.component.ToolBarTextButton
import app.extension.fitBitmapToView
import flags.isEnabled
import resources.R
import app.solvetec.ShapeStyle
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import app.mask.ImageState
import app.screen.TrimmingScreen
import app.trimming.BottomBarCallbacks
import app.trimming.MatrixActions

/**
 * The lint suppression covers reading screenState.value during composition, which supplies the
 * initial value for the collector.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun TrimmingTopScreen(
    trimmingStateNavigator: StateChanger,
    viewStateStore: ViewStateStore,
    isLoading: Boolean,
    actionHandler: BottomBarCallbacks,
    logEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier) {

    // The initial value comes from the flow's current value, so the first frame shows the real
    // state rather than a placeholder. Collection runs only while the lifecycle is at least
    // STARTED, and each new emission recomposes with a new state branch.
    val screenState by trimmingStateNavigator.screenState.collectAsStateWithLifecycle(
        initialValue = trimmingStateNavigator.screenState.value
    )

    TrimmingTopScreenContent(
        state = screenState,
        trimStateStore = viewStateStore,
        bottomBarActions = actionHandler,
        navigator = trimmingStateNavigator,
        logEvent = logEvent,
        modifier = modifier,
        isLoading = isLoading
    )
}

/**
 * Looks up the mask drawable, wraps it in a DrawableMask tied to the view's context, and assigns
 * it to the view.
 */
private fun applyTrimmingMask(
    view: TrimmingImageView,
    maskResId: Int
) {
    // If the drawable lookup yields null, the function returns early and the view keeps whatever
    // mask it already had.
    val drawable: Drawable = ContextCompat.getDrawable(view.context, maskResId) ?: return
    val maskDrawable = TrimmingImageView.DrawableMask(drawable, view.context)
    view.trimmingMask = maskDrawable
}

/**
 * 画像切り抜きトップ画面コンテンツ。
 *
 * @param state 画像切り抜き画面の状態
 * @param trimStateStore 切り抜き状態ストア
 * @param bottomBarActions 切り抜きボトムバーアクション
 * @param navigator トリミング画面用ナビゲータ
 * @param logEvent ログイベント送信
 * @param modifier モディファイア
 * @param isLoading 読み込み中フラグ
 * @param snackbarHostState スナックバーホストステート
 */
@Composable
private fun TrimmingTopScreenContent(
    state: ImageState.InitialState,
    trimStateStore: ViewStateStore,
    bottomBarActions: BottomBarCallbacks,
    navigator: StateChanger,
    logEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
) {
    // The Box stacks the tile background under the content for the current state, and both fill
    // the same bounds.
    Box(modifier = modifier) {
        // 背景のタイル画像
        TileImage(ImageBitmap.imageResource(R.drawable.trimming_background_tile), Modifier.matchParentSize())
        // EmptyState, InitialOnlyState and IdleState share the selection phase, and isSelected is
        // true only for EmptyState. In the eraser and shape branches, requireNotNull sits inside
        // the lambda handed on as the provider. It therefore runs only when the provider is
        // invoked, and throws IllegalArgumentException at that moment if the view returned null.
        // TutorialState is the only branch whose next action goes through the navigator instead of
        // bottomBarActions.
        when (state) {
            is ImageState.InitialState.EmptyState,
            is ImageState.InitialState.InitialOnlyState,
            is ImageState.InitialState.IdleState -> {
                // カット領域選択フェーズ
                TrimmingTopContent(
                    bitmap = state.bitmap,
                    onSkipClick = bottomBarActions.onSkipClick,
                    onBackClick = { onTopBack(bottomBarActions, state) },
                    bottomBarActions = bottomBarActions.bottomBarHandler,
                    isLoading = isLoading,
                    isSelected = state is ImageState.InitialState.EmptyState,
                    snackbarHostState = snackbarHostState
                )
            }
            is ImageState.InitialState.MatrixState -> {
                // 消しゴムでトリミング
                EraserTrimmingContent(
                    bitmap = state.bitmap,
                    baseMatrix = state.baseMatrix,
                    viewStateStore = trimStateStore,
                    isLoading = isLoading,
                    onNextClick = { get -> onEraserNext(logEvent, bottomBarActions) { requireNotNull(get()) } },
                    onBackClick = { onEraserBack(logEvent, bottomBarActions, state, it) }
                )
            }
            is ImageState.InitialState.PlaceholderState -> {
                // 形状でトリミング
                ShapeTrimmingContent(
                    basicImage = state.bitmap,
                    displayMatrix = state.values,
                    isLoading = isLoading,
                    onCrop = { get -> onShapeNext(logEvent, { bottomBarActions.onNextClick(it) }) { requireNotNull(get()) } },
                    onBackClick = { onShapeBack(logEvent, bottomBarActions, state, it) },
                    onShapeMaskOption = { view, maskStyle -> onShapeMaskSelected(logEvent, view, maskStyle) }
                )
            }
            is ImageState.InitialState.ShowTutorialState -> {
                // トレースでトリミング
                TraceTrimmingContent(
                    bitmap = state.bitmap,
                    baseMatrix = state.baseMatrix,
                    isLoading = isLoading,
                    showTutorial = state.showTutorial,
                    onNextClick = { onTraceNext(logEvent, bottomBarActions, it) },
                    onBackClick = { onTraceBack(logEvent, bottomBarActions, state, it) }
                )
            }
            is ImageState.InitialState.TutorialState -> {
                // 自動トリミング
                AutoTrimmingTopContent(
                    bitmap = state.bitmap,
                    baseMatrix = state.baseMatrix,
                    isLoading = isLoading,
                    showTutorial = state.showTutorial,
                    onNextClick = { onAutoNext(logEvent, navigator, state, it) },
                    onBackClick = { onAutoBack(logEvent, bottomBarActions, state, it) }
                )
            }
        }
    }
}

// ---- Callbacks passed to the trimming contents ----
private fun onTopBack(
    bottomBarActions: BottomBarCallbacks,
    state: ImageState.InitialState
) {
    // The selection phase has no editing view, so null is passed in its place. No analytics event
    // is logged for this back action.
    bottomBarActions.onBack(state, null)
}

/**
 * The callback receives the provider, not a bitmap, so cropping happens only if and when the
 * callback invokes it. At the call site, the callback is bottomBarActions.onNextClick.
 */
private fun onShapeNext(
    logEvent: (AnalyticsEvent) -> Unit,
    callback: (() -> Bitmap) -> Unit,
    croppedImageProvider: () -> Bitmap,
) {
    logEvent(TrimmingScreen.ShapeScreen.ShapeActions.nextAction())
    callback(croppedImageProvider)
}

private fun onShapeBack(
    logEvent: (AnalyticsEvent) -> Unit,
    bottomBarActions: BottomBarCallbacks,
    state: ImageState.InitialState,
    shapeTrimmingView: TrimmingImageView
) {
    logEvent(TrimmingScreen.ShapeScreen.ShapeActions.backAction())
    bottomBarActions.onBack(state, shapeTrimmingView)
}

/**
 * Logs the chosen shape first, then swaps the view's mask. If the mask drawable can't be resolved,
 * the event is still logged.
 */
private fun onShapeMaskSelected(
    logEvent: (AnalyticsEvent) -> Unit,
    shapeTrimmingView: TrimmingImageView,
    shapeMaskOption: ShapeStyle
) {
    logEvent(toShapeMaskEvent(shapeMaskOption))
    applyTrimmingMask(shapeTrimmingView, shapeMaskOption.mask)
}

/**
 * Each of the ten ShapeStyle values maps to its own click event. The when has no else branch, so
 * adding a style means adding a branch here before this code compiles.
 */
private fun toShapeMaskEvent(
    shapeMaskOption: ShapeStyle
): AnalyticsEvent.Click {
    return when (shapeMaskOption) {
        ShapeStyle.CIRCLE -> TrimmingScreen.ShapeScreen.ShapeActions.circleAction()
        ShapeStyle.CIRCLE2 -> TrimmingScreen.ShapeScreen.ShapeActions.circle2Action()
        ShapeStyle.RECTANGLE -> TrimmingScreen.ShapeScreen.ShapeActions.rectangleAction()
        ShapeStyle.RECTANGLE2 -> TrimmingScreen.ShapeScreen.ShapeActions.rectangle2Action()
        ShapeStyle.SQUARE -> TrimmingScreen.ShapeScreen.ShapeActions.squareAction()
        ShapeStyle.SQUARE2 -> TrimmingScreen.ShapeScreen.ShapeActions.square2Action()
        ShapeStyle.HEART -> TrimmingScreen.ShapeScreen.ShapeActions.heartAction()
        ShapeStyle.HEART2 -> TrimmingScreen.ShapeScreen.ShapeActions.heart2Action()
        ShapeStyle.STAR -> TrimmingScreen.ShapeScreen.ShapeActions.starAction()
        ShapeStyle.JAGGY -> TrimmingScreen.ShapeScreen.ShapeActions.jaggyAction()
    }
}

/**
 * This function requires navigator to be a TrimmingNavigator and state to be a TutorialState;
 * otherwise a cast fails. The state cast holds because only the TutorialState branch wires this
 * function in.
 */
private fun onAutoNext(
    logEvent: (AnalyticsEvent) -> Unit,
    navigator: StateChanger,
    state: ImageState.InitialState,
    lassoTrimmingView: LassoImageEditView,
) {
    logEvent(TrimmingScreen.GrabCutScreen.GrabCutActions.nextAction())
    // The masked image and its mask are computed right away, unlike the eraser and trace paths,
    // which hand on a provider for later.
    val (croppedImage, iconImage) = lassoTrimmingView.getMaskedImageAndMask()
    (navigator as TrimmingNavigator).changeToMaskedState(
        (state as ImageState.InitialState.TutorialState).baseMatrix,
        croppedImage,
        iconImage
    )
}

private fun onAutoBack(
    logEvent: (AnalyticsEvent) -> Unit,
    bottomBarActions: BottomBarCallbacks,
    state: ImageState.InitialState,
    autoTrimmingView: LassoImageEditView,
) {
    logEvent(TrimmingScreen.GrabCutScreen.GrabCutActions.backAction())
    bottomBarActions.onBack(state, autoTrimmingView)
}

private fun onTraceNext(
    logEvent: (AnalyticsEvent) -> Unit,
    bottomBarActions: BottomBarCallbacks,
    lassoTrimmingView: LassoImageEditView,
) {
    logEvent(TrimmingScreen.TraceScreen.TraceActions.nextAction())
    // The lambda defers getCroppedImage until onNextClick calls it.
    bottomBarActions.onNextClick { lassoTrimmingView.getCroppedImage() }
}

private fun onTraceBack(
    logEvent: (AnalyticsEvent) -> Unit,
    bottomBarActions: BottomBarCallbacks,
    state: ImageState.InitialState,
    traceTrimmingView: LassoImageEditView,
) {
    logEvent(TrimmingScreen.TraceScreen.TraceActions.backAction())
    bottomBarActions.onBack(state, traceTrimmingView)
}

/**
 * The provider is passed through without being invoked, so the eraser view produces its image only
 * when onNextClick asks for it.
 */
private fun onEraserNext(
    logEvent: (AnalyticsEvent) -> Unit,
    bottomBarActions: BottomBarCallbacks,
    croppedImageProvider: () -> Bitmap,
) {
    logEvent(TrimmingScreen.EraserScreen.EraserScreenActions.nextAction())
    bottomBarActions.onNextClick(croppedImageProvider)
}

private fun onEraserBack(
    logEvent: (AnalyticsEvent) -> Unit,
    bottomBarActions: BottomBarCallbacks,
    state: ImageState.InitialState,
    eraserTrimmingView: ImageEraserView,
) {
    logEvent(TrimmingScreen.EraserScreen.EraserScreenActions.backAction())
    bottomBarActions.onBack(state, eraserTrimmingView)
}

/**
 * The layout is a column: the app bar on top, then an image area that takes the remaining height
 * through weight(1f), then the bottom bar. The remembered Matrix links the image area's layout to
 * the bottom-bar actions.
 */
@Composable
private fun BoxScope.TrimmingTopContent(
    bitmap: Bitmap?,
    bottomBarActions: MatrixActions,
    snackbarHostState: SnackbarHostState,
    isLoading: Boolean = false,
    isSelected: Boolean = false,
    contentColor: Color = Color.Unspecified,
    onSkipClick: () -> Unit = {},
    onBackClick: () -> Unit = {}
) {
    val context = LocalContext.current

    // System back is disabled while loading. The app-bar back button below calls the same
    // onBackClick without that check.
    BackHandler(
        enabled = !isLoading,
        onBack = onBackClick
    )

    Column(modifier = Modifier.matchParentSize()) {
        LcsAppBar(
            windowInsets = TopAppBarDefaults.windowInsets,
            modifier = Modifier.fillMaxWidth(fraction = 1f),
            backgroundColor = Color.Black.copy(alpha = 0.5f),
            navigationIcon = {
                LcsAppBarBackButton(
                    onClick = onBackClick,
                    tint = contentColor
                )
            },
            actions = {
                if (!isEnabled) {
                    // The done button appears only when isEnabled is false. It calls onSkipClick
                    // rather than onBackClick.
                    ToolBarTextButton(
                        text = stringResource(R.string.trimming_done),
                        color = contentColor,
                        onClick = onSkipClick
                    )
                }
            }
        )

        // The same Matrix instance is kept across recompositions. The state holder is never
        // reassigned, so only the instance itself carries changes, and those changes do not
        // trigger recomposition.
        val matrix by remember {
            mutableStateOf(Matrix())
        }
        // After each layout pass, the box's pixel size is given to fitBitmapToView on the shared
        // matrix; for example, a 1080 by 1600 px box gives Size(1080, 1600). Nothing happens while
        // bitmap is null.
        Box(modifier = Modifier
            .fillMaxWidth(fraction = 1f)
            .weight(1f)
            .onGloballyPositioned { coordinates ->
                bitmap?.let {
                    matrix.fitBitmapToView(
                        it,
                        Size(
                            coordinates.size.width,
                            coordinates.size.height
                        )
                    )
                }
            }) {
            // The image fills the weighted box, so its bounds match the size used for fitting the
            // matrix.
            SourceImageView(
                isLoading = isLoading,
                bitmap = bitmap,
                modifier = Modifier.fillMaxSize()
            )
            // The snackbar host is declared after the image, so it draws on top of it at the
            // bottom of the image area, above the bottom bar.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
            )
        }

        // BottomBar receives the same matrix instance that onGloballyPositioned updates.
        BottomBar(
            bottomBarHandler = bottomBarActions,
            matrix = matrix
        )
    }

    // This is a plain copy of isSelected, so the check below behaves as isSelected || bitmap !=
    // null.
    val success = isSelected
    // The effect restarts when bitmap or isSelected changes, and a restart cancels a snackbar that
    // is still waiting.
    LaunchedEffect(bitmap, isSelected) {
        // If isSelected is true, the success message shows even with no bitmap. If isSelected is
        // false and a bitmap exists, the failure message shows. If isSelected is false and the
        // bitmap is null, nothing shows.
        if (success || bitmap != null) {
            val message = if (isSelected) {
                context.resources.getString(R.string.trimming_save_success)
            } else {
                context.resources.getString(R.string.trimming_save_failure)
            }

            snackbarHostState.showSnackbar(
                message = message,
                duration = SnackbarDuration.Short
            )
        }
    }
}

/**
 * Draws nothing while loading, and nothing when the bitmap is null. Otherwise it shows the bitmap
 * scaled into the given modifier's bounds.
 */
@Composable
private fun SourceImageView(
    isLoading: Boolean,
    bitmap: Bitmap?,
    modifier: Modifier = Modifier
) {
    if (!isLoading) {
        val imageBitmap = bitmap?.asImageBitmap()

        if (imageBitmap == null) {
            // 未設定
        } else {
            // 設定済み
            Image(
                bitmap = imageBitmap,
                contentDescription = null,
                modifier = modifier
            )
        }
    }
}

/**
 * Three buttons are centered with 16dp gaps, and each click passes the shared matrix to one
 * MatrixActions method. The padding comes before height, so the navigation-bar inset is added on
 * top of the resource height rather than taken from it.
 */
@Composable
private fun BottomBar(
    bottomBarHandler: MatrixActions,
    matrix: Matrix
) {
    Row(
        modifier = Modifier
            .fillMaxWidth(fraction = 1f)
            .background(Color.Black.copy(alpha = 0.5f))
            .navigationBarsPadding()
            .height(dimensionResource(R.dimen.trimming_bottom_bar_height)),
        horizontalArrangement = Arrangement.spacedBy(
            space = 16.dp,
            alignment = Alignment.CenterHorizontally,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {

        // The first button calls onApply with the current matrix.
        TrimmingBottomBarButton(
            iconResId = R.drawable.ic_trimming_first,
            label = stringResource(R.string.trimming_first_label),
            onClick = { bottomBarHandler.onApply(matrix) }
        )

        // The second button calls onCancel and uses a narrower 29 by 32 dp icon instead of the
        // default 32 by 32 dp.
        TrimmingBottomBarButton(
            iconResId = R.drawable.ic_trimming_second,
            label = stringResource(R.string.trimming_second_label),
            iconSize = DpSize(29.dp, 32.dp),
            onClick = { bottomBarHandler.onCancel(matrix) }
        )

        // The third button calls onReset. Its explicit isSelected = false matches the default, so
        // none of the three buttons is ever tinted.
        TrimmingBottomBarButton(
            iconResId = R.drawable.ic_trimming_third,
            label = stringResource(R.string.trimming_third_label),
            isSelected = false,
            onClick = { bottomBarHandler.onReset(matrix) }
        )
    }
}

/**
 * When isSelected is true, the icon is tinted and the label uses the selected color. When it is
 * false, the icon keeps its own colors and the label uses the unselected color.
 */
@Composable
private fun TrimmingBottomBarButton(
    iconResId: Int,
    label: String,
    iconSize: DpSize = DpSize(32.dp, 32.dp),
    isSelected: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The click target is the whole column, including the 12dp padding around the icon and the
    // label below it.
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val selectedColor = colorResource(R.color.trimming_text_selected)
        Image(
            painter = painterResource(iconResId),
            contentDescription = null,
            modifier = Modifier
                .padding(12.dp)
                .size(iconSize),
            colorFilter = if (isSelected) ColorFilter.tint(selectedColor) else null
        )
        // The label uses a fixed 9sp font size.
        Text(
            text = label,
            modifier = Modifier,
            style = TextStyle(
                color = if (isSelected) selectedColor else colorResource(R.color.trimming_text_unselected),
                fontSize = 9.sp
            ),
        )
    }
}
