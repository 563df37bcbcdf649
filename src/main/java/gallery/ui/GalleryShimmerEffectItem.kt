/*
 * Fills in the default modifier and shape, then draws the gallery's shimmer tile by handing the
 * palette's shimmer background and foreground colors to EditorShimmerEffectItem, with trace events
 * around it while tracing runs.
 */
package gallery.ui

import a2.g_2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import app.theme.PaletteColors

import o3.c2_2

import editor.ui.component.EditorShimmerEffectItem

/**
 * Shimmer placeholder tile for the gallery.
 *
 * Bits of [default]: 1 uses the default modifier, 2 the default 4 dp rounded shape.
 */
fun GalleryShimmerEffectItem(
    modifier: Modifier?,
    shape: c2_2?,
    composer: Composer,
    changed: Int,
    default: Int,
) {
    // With default = 3 both passed arguments are ignored; with 0 both are used as given, even when
    // null.
    val currentModifier = if ((default and 1) != 0) Modifier else modifier
    val currentShape = if ((default and 2) != 0) g_2.c(c5.h_2.k(4f)) else shape
    if (isTraceInProgress()) {
        traceEventStart(1782924297, changed, -1,
                "com.example.caldanor.gallery.ui.GalleryShimmerEffectItem (GalleryShimmerEffectItem.kt:21)")
    }
    EditorShimmerEffectItem(
            PaletteColors.shimmerBackground(),
            PaletteColors.shimmerForeground(),
        currentModifier,
        currentShape,
        composer,
        (changed shl 6) and 0x1f80,
        0,
    )
    // Closes the trace section opened above; each guard calls isTraceInProgress on its own.
    if (isTraceInProgress()) {
        traceEventEnd()
    }
}
