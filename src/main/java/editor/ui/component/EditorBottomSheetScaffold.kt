/*
 * Lays out an editor screen as a body with an optional top bar, a draggable bottom sheet and a
 * snackbar, stacked in one custom layout. The scaffold measures the available height and insets
 * and turns them into pixel anchors for three sheet positions. It passes those anchors, drag
 * thresholds and accessibility actions to the sheet state held by the scaffold state. The stack
 * places the sheet at whatever offset that state reports, so dragging or animating the state moves
 * the sheet. The remember functions create and persist that state, and a nested scroll connection
 * built from it turns leftover vertical drags and flings into sheet movement.
 */
package editor.ui.component

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.BottomSheetScaffoldDefaults
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FixedThreshold
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Surface
import androidx.compose.material.SwipeableDefaults
import androidx.compose.material.contentColorFor
import androidx.compose.material.rememberDrawerState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.launch
import compose.extension.dpToPx
import compose.extension.pxToDp
import kotlin.math.roundToInt

/**
 * Builds the screen from the box's measured height on every recomposition, so the anchors follow
 * size and inset changes as well as the allowFullyExpandable flag.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EditorBottomSheetScaffold(
    sheetContent: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
    scaffoldState: ScaffoldState = rememberEditorBottomSheetScaffoldState(),
    topBar: (@Composable () -> Unit)? = null,
    snackbarHost: @Composable (SnackbarHostState) -> Unit = { SnackbarHost(it) },
    sheetGesturesEnabled: Boolean = true,
    sheetShape: Shape = MaterialTheme.shapes.large,
    sheetElevation: Dp = BottomSheetScaffoldDefaults.SheetElevation,
    sheetBackgroundColor: Color = MaterialTheme.colors.surface,
    sheetContentColor: Color = contentColorFor(sheetBackgroundColor),
    sheetPeekHeight: Dp = BottomSheetScaffoldDefaults.SheetPeekHeight,
    sheetPartialExpandedFraction: Float = 0.5f,
    backgroundColor: Color = MaterialTheme.colors.background,
    contentColor: Color = contentColorFor(backgroundColor),
    contentWindowInsets: WindowInsets = ScaffoldDefaults.contentWindowInsets,
    content: @Composable (PaddingValues) -> Unit,
) {
    // The semantics actions are plain lambdas, so they need this scope to launch the suspending
    // show and collapse animations.
    val scope = rememberCoroutineScope()
    BoxWithConstraints(modifier) {
        val insets = contentWindowInsets.asPaddingValues()
        // All sheet geometry is kept in pixels because the swipeable anchors and the state offset
        // are pixel values.
        val topInsetPx = insets.calculateTopPadding().dpToPx()
        val bottomInsetPx = insets.calculateBottomPadding().dpToPx()
        val placementSpaceHeight = maxHeight.dpToPx()
        // With a 2000px box, a 100px top inset and a 50px bottom inset, the expanded height is
        // 1900px, and the partial height below is (1900 - 50) * 0.5 + 50 = 975px at the default
        // fraction.
        val expandedHeightPx = placementSpaceHeight - topInsetPx
        // Partial height is a fraction of the space between the bottom inset and the expanded height
        val partialExpandedHeightPx =
            (expandedHeightPx - bottomInsetPx) * sheetPartialExpandedFraction + bottomInsetPx
        val sheetPeekHeightPx = sheetPeekHeight.dpToPx()
        // The sheet's own height is fixed and only its offset moves; reading the flag here means
        // turning it off recomposes with a sheet no taller than the partial height.
        val sheetHeightPx = if (scaffoldState.bottomSheetState.allowFullyExpandable.value) {
            expandedHeightPx
        } else {
            partialExpandedHeightPx
        }

        var notNest: Modifier = Modifier
        // Nested scrolling from sheet content is wired only when gestures are on.
        if (sheetGesturesEnabled) {
            notNest = notNest.nestedScroll(
                connection = scaffoldState.bottomSheetState.anchoredDraggableState
            )
        } else {
            notNest = notNest
                .then(Modifier)
        }

        // Keys are y offsets of the sheet's top edge from the top of the box; with the numbers
        // above and a 150px peek, Collapsed sits at 1850, PartialExpanded at 1025 and Expanded at
        // 100. Two positions that compute to the same float share one map entry, and the later put
        // wins.
        val anchorsMap = buildMap<Float, SheetValue> {
            put(placementSpaceHeight - sheetPeekHeightPx, SheetValue.Collapsed)
            put(placementSpaceHeight - partialExpandedHeightPx, SheetValue.PartialExpanded)
            if (scaffoldState.bottomSheetState.allowFullyExpandable.value) {
                put(topInsetPx, SheetValue.Expanded)
            }
        }

        // With resistance null, a drag is clamped to the outermost anchors instead of overshooting
        // them.
        val swipeModifier = notNest.swipeable(
            state = scaffoldState.bottomSheetState,
            anchors = anchorsMap,
            orientation = Orientation.Vertical,
            enabled = sheetGesturesEnabled,
            thresholds = { from, to ->
                when {
                    // Moving down from PartialExpanded needs half the distance to Collapsed,
                    // leaving Expanded in either direction needs 128dp, and every other move needs
                    // 56dp.
                    from == SheetValue.PartialExpanded && to == SheetValue.Collapsed ->
                        FractionalThreshold(0.5f)
                    from == SheetValue.Expanded -> FixedThreshold(128.dp)
                    else -> FixedThreshold(56.dp)
                }
            },
            resistance = null
        )

        val sheetSemantics =
            swipeModifier.semantics {
                // Actions are exposed only when the sheet's height differs from the peek height,
                // so there is some size to expand into.
                if (sheetPeekHeightPx != sheetHeightPx) {
                    if (scaffoldState.bottomSheetState.isCollapsed()) {
                        // Asks confirmStateChange before launching the animation; the action
                        // returns true whether or not the change was confirmed.
                        expand {
                            if (scaffoldState.bottomSheetState.confirmStateChange(SheetValue.Expanded)) {
                                scope.launch { scaffoldState.bottomSheetState.show() }
                            }
                            true
                        }
                    } else {
                        // Same pattern as expand, offered whenever the state is not collapsed.
                        collapse {
                            if (scaffoldState.bottomSheetState.confirmStateChange(SheetValue.Collapsed)) {
                                scope.launch { scaffoldState.bottomSheetState.collapse() }
                            }
                            true
                        }
                    }
                }
            }

        // The stack relies on this slot order: body first, then sheet, then snackbar.
        BottomSheetScaffoldStack(
            body = {
                Surface(
                    color = backgroundColor,
                    contentColor = contentColor
                ) {
                    Column(Modifier.fillMaxSize()) {
                        topBar?.invoke()
                        // The body gets bottom padding equal to the peek height so it can keep its
                        // last content clear of the collapsed sheet.
                        content(PaddingValues(bottom = sheetPeekHeight))
                    }
                }
            },
            bottomSheet = {
                Surface(
                    modifier = sheetSemantics
                        .fillMaxWidth()
                        .height(sheetHeightPx.pxToDp()),
                    shape = sheetShape,
                    color = sheetBackgroundColor,
                    contentColor = sheetContentColor,
                    elevation = sheetElevation
                ) {
                    Column {
                        sheetContent()
                    }
                }
            },
            snackbarHost = {
                Box(Modifier.zIndex(Float.MAX_VALUE)) {
                    // The maximal zIndex on the enclosing box keeps the snackbar drawn above the
                    // sheet.
                    snackbarHost(scaffoldState.snackbarHostState)
                }
            },
            bottomSheetOffset = scaffoldState.bottomSheetState.offset
        )
    }
}

/**
 * Sizes itself to the body and overlays the sheet and snackbar, taking the sheet's vertical
 * position from the offset state instead of from measurement.
 */
@Composable
private fun BottomSheetScaffoldStack(
    body: @Composable () -> Unit,
    bottomSheet: @Composable () -> Unit,
    snackbarHost: @Composable () -> Unit,
    bottomSheetOffset: State<Float>
) {
    Layout(
        content = {
            body()
            bottomSheet()
            snackbarHost()
        }
    ) { measurables, constraints ->
        val placeable = measurables.first().measure(constraints)

        // The body is measured with the incoming constraints, and the whole layout takes its width
        // and height.
        layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)

            // Minimum sizes are cleared so the sheet and snackbar can be smaller than the box; the
            // destructuring expects exactly two measurables after the body.
            val (sheetPlaceable, snackbarPlaceable) =
                measurables.drop(1).map {
                    it.measure(constraints.copy(minWidth = 0, minHeight = 0))
                }

            // The offset is rounded to whole pixels, so an offset of 1024.6 puts the sheet's top
            // edge at y = 1025.
            sheetPlaceable.placeRelative(0, bottomSheetOffset.value.roundToInt())
            // Snackbar is centered horizontally at the bottom of the body
            snackbarPlaceable.placeRelative(
                (placeable.width - snackbarPlaceable.width) / 2,
                placeable.height - snackbarPlaceable.height
            )
        }
    }
}

/**
 * The scaffold state is rebuilt only when one of the three passed-in objects changes identity.
 */
@Composable
fun rememberEditorBottomSheetScaffoldState(
    drawerState: DrawerState = rememberDrawerState(DrawerValue.Closed),
    sheetState: SheetState = rememberEditorBottomSheetState(SheetValue.Collapsed),
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
): ScaffoldState {

    val bottomSheetScaffoldState = remember(drawerState, sheetState, snackbarHostState) {
        ScaffoldState(
            drawerState,
            sheetState,
            snackbarHostState
        )
    }
    return bottomSheetScaffoldState
}

/**
 * The flag, animation spec and confirm callback are handed to the saver rather than saved, so only
 * the sheet's position survives a restore.
 */
@Composable
fun rememberEditorBottomSheetState(
    initialValue: SheetValue,
    allowFullyExpandable: State<Boolean> = remember { mutableStateOf(true) },
    animationSpec: AnimationSpec<Float> = SwipeableDefaults.AnimationSpec,
    confirmStateChange: (SheetValue) -> Boolean = { true },
): SheetState {
    // A change of animationSpec discards the saved state and builds a new one from initialValue.
    return rememberSaveable(
        animationSpec,
        saver = SheetState.Saver(
            allowFullyExpandable,
            animationSpec,
            confirmStateChange
        )
    ) {
        SheetState(
            initialValue,
            allowFullyExpandable,
            animationSpec,
            confirmStateChange
        )
    }
}

/**
 * Translates nested scroll events from sheet content into sheet drags and flings, using only the
 * vertical axis.
 */
@OptIn(ExperimentalMaterialApi::class)
@Stable
internal fun nestedScrollConnection(state: SheetState
): NestedScrollConnection =
    object : NestedScrollConnection {
        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
            // Only touch drags move the sheet; other scroll sources leave the leftover unconsumed.
            // Since onPreScroll keeps its default, the child scrolls first and the sheet gets only
            // the remainder.
            if (source == NestedScrollSource.Drag) {
                return state.performDrag(available.toFloat()).toOffset()
            } else {
                return Offset.Zero
            }
        }

        // Flings the sheet with whatever vertical velocity the child left and reports all of it as
        // consumed, so outer parents receive none.
        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            state.performFling(velocity = Offset(available.x, available.y).toFloat())
            return available
        }

        // Returning zero lets the child fling before the sheet reacts.
        override suspend fun onPreFling(available: Velocity): Velocity {
            return Velocity.Zero
        }

        // Only the vertical axis is relevant for the sheet
        private fun Offset.toFloat(): Float = this.y

        // Puts the consumed amount back on the y axis, leaving x untouched.
        private fun Float.toOffset(): Offset = Offset(0f, this)
    }
