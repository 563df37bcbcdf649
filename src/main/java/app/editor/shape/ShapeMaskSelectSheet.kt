/*
 * Shows a grid of shape masks, led by a deselect cell, that reflects and changes the mask of a
 * ShapeMaskActionHandler. A local selectedState drives the highlighting, and each tap writes it
 * first and then calls the handler. Whenever the handler is not locked, the selection is reloaded
 * from it, and an empty mask is replaced by the circle.
 */
package app.editor.shape

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.compose.layout.useTabletLayout
import app.mask2.MaskState
import app.solvetec.ShapeKind
import compose.extension.rippleClickable
import editor.ui.component.DeselectItem

/**
 * Order here is the grid order after the deselect cell.
 */
private val shapes = listOf(
    ShapeKind.CIRCLE,
    ShapeKind.CIRCLE2,
    ShapeKind.RECTANGLE,
    ShapeKind.RECTANGLE2,
    ShapeKind.SQUARE,
    ShapeKind.SQUARE2,
    ShapeKind.HEART,
    ShapeKind.HEART2,
    ShapeKind.STAR,
    ShapeKind.JAGGY
)

@Composable
private fun ShapeMaskItem(
    painter: Painter,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .rippleClickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Inside
        )
    }
}

@Composable
fun ShapeMaskSelectSheet(
    actionHandler: ShapeMaskActionHandler,
    modifier: Modifier = Modifier,
    enabled: Boolean = false,
    isTablet: Boolean = useTabletLayout()
) {
    // Read from the handler only on first composition, and later resyncs happen in the
    // LaunchedEffect below.
    val selectedState = remember { mutableStateOf(actionHandler.getSelection()) }
    // Columns, width cap, paddings and spacing come from this receiver, chosen by the enabled and
    // tablet flags.
    with(ShapeMaskDesigns.fromCurrentWindowAdaptiveInfo(enabled, isTablet)) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = modifier.then(
                maxWidth?.let {
                    // A non-null maxWidth fixes the grid width, and otherwise it fills the
                    // available width.
                    Modifier.width(it)
                } ?: Modifier.fillMaxWidth()
            ),
            contentPadding = PaddingValues(
                start = bottomPadding,
                end = bottomPadding,
                top = 0.dp,
                bottom = sheetMargin
            ),
            verticalArrangement = Arrangement.spacedBy(spacing),
            horizontalArrangement = Arrangement.spacedBy(topPadding)
        ) {
            // Updates local state before clearing in the handler so the deselect cell highlights
            // at once.
            fun onNoneClick() {
                selectedState.value = MaskState.Unapplied
                actionHandler.clearSelection()
            }
            item {
                // Shown as selected only when no mask is applied and the selection is not locked.
                DeselectItem(
                    selectedState.value.isUnapplied() && !actionHandler.isSelectionLocked(),
                    ::onNoneClick
                )
            }
            items(shapes) { shape ->
                val selected = selectedState.value.isShapeMaskApplied(shape)
                // A selected shape shows its selected icon and is disabled, so tapping it again
                // does not call selectShape a second time.
                ShapeMaskItem(
                    painter = painterResource(
                        if (selected) shape.selectedIcon else shape.icon,
                    ),
                    onClick = remember(shape, actionHandler) {
                        {
                            selectedState.value = MaskState.ShapeApplied(shape)
                            actionHandler.selectShape(shape)
                        }
                    },
                    enabled = !selected
                )
            }
        }
    }
    // Reruns on first composition and whenever the value returned by isSelectionLocked changes
    // between compositions.
    LaunchedEffect(actionHandler.isSelectionLocked()) {
        if (actionHandler.isSelectionLocked()) return@LaunchedEffect
        // Once unlocked, the handler's selection overrides the local one.
        selectedState.value = actionHandler.getSelection()
        // With no mask applied yet, start from the circle shape
        if (selectedState.value == MaskState.Unapplied) {
            selectedState.value = MaskState.ShapeApplied(ShapeKind.CIRCLE)
            // The handler is told too, so an empty mask becomes a circle mask on its side as well.
            actionHandler.selectShape(ShapeKind.CIRCLE)
        }
    }
}
