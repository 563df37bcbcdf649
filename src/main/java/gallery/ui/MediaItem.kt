package gallery.ui

import androidx.compose.foundation.b_2
import androidx.compose.foundation.layout.c_2
import androidx.compose.foundation.layout.e0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.e3_2
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.m5_2
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.n1_2

import c5.x_2

import com.linecorp.caldanor.gallery.R

import h3.e_2

import l3.g_2

import n1.o0_2

import o2.y3_2

import o3.c2_2
import o3.h0
import o3.r1_2
import o3.z_2

import app.mediapicker.MediaModels
import app.theme.PaletteColors

import u4.a0_2

/**
 * Renders a single media item in the gallery grid.
 *
 * Bits of [default] select the default for an optional parameter: 2 modifier, 4 isSelected (true),
 * 8 showSelectionCircle (false), 16 selectionNumber (null), 32 shape (rectangle).
 *
 * @param item MediaItem to render (ImageItem or VideoItem)
 * @param modifier Modifier for the item (apply onClick here)
 * @param isSelected When false, the item is covered by an overlay; when true and a selection number is set, a border is drawn
 * @param showSelectionCircle Show circular selection indicator
 * @param selectionNumber Number to display for selection order (1, 2, 3...)
 * @param shape Shape the item is clipped to
 */
fun MediaItem(
    item: MediaModels.MediaItem,
    modifier: Modifier?,
        isSelected: Boolean,
    showSelectionCircle: Boolean,
        selectionNumber: Int?,
        shape: c2_2?,
    composer: Composer,
    changed: Int,
    default: Int,
) {
    var dirty = changed
    val itemComposer = composer.startRestartGroup(-362743469)
    if ((changed and 6) == 0) {
        val itemChanged = if ((changed and 8) == 0) itemComposer.changed(item) else itemComposer.changedInstance(item)
        dirty = (if (itemChanged) 4 else 2) or changed
    }
    val modifierDefault = default and 2
    var currentModifier = modifier
    if (modifierDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or (if (itemComposer.changed(modifier)) 32 else 16)
    }
    val selectedDefault = default and 4
    var selected = isSelected
    if (selectedDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (itemComposer.changed(isSelected)) 256 else 128)
    }
    val circleDefault = default and 8
    var showCircle = showSelectionCircle
    if (circleDefault != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (itemComposer.changed(showSelectionCircle)) 2048 else 1024)
    }
    val numberDefault = default and 0x10
    var currentNumber = selectionNumber
    if (numberDefault != 0) {
        dirty = dirty or 0x6000
    } else if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (itemComposer.changed(selectionNumber)) 16384 else 8192)
    }
    val shapeDefault = default and 0x20
    var currentShape = shape
    if (shapeDefault != 0) {
        dirty = dirty or 0x30000
    } else if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (itemComposer.changed(shape)) 131072 else 65536)
    }
    if (itemComposer.shouldExecute((dirty and 0x12493) != 74898, dirty and 1)) {
        if (modifierDefault != 0) {
            currentModifier = Modifier
        }
        if (selectedDefault != 0) {
            selected = true
        }
        if (circleDefault != 0) {
            showCircle = false
        }
        if (numberDefault != 0) {
            currentNumber = null
        }
        if (shapeDefault != 0) {
            currentShape = r1_2.a()
        }
        if (isTraceInProgress()) {
            traceEventStart(-362743469, dirty, -1, "com.example.caldanor.gallery.ui.MediaItem (MediaItem.kt:60)")
        }
        val tileModifier = g_2.a(c_2.b(currentModifier, 1.0f, false, 2, null), currentShape)
        val alignments = e_2.a
        // Outer box holding the thumbnail and its overlays
        val tilePolicy = androidx.compose.foundation.layout.h_2.i(alignments.o(), false)
        val tileKeyHash = androidx.compose.runtime.h_2.b(itemComposer, 0).hashCode()
        val tileLocals = itemComposer.currentCompositionLocalMap
        val tileMaterialized = androidx.compose.ui.c_2.e(itemComposer, tileModifier)
        val nodes = g4.g_2.n
        val tileFactory = nodes.a()
        if (itemComposer.applier == null) {
            androidx.compose.runtime.h_2.d()
        }
        itemComposer.startReusableNode()
        if (itemComposer.inserting) {
            itemComposer.createNode(tileFactory)
        } else {
            itemComposer.useNode()
        }
        val tileUpdater = m5_2.b(itemComposer)
        m5_2.e(tileUpdater, tilePolicy, nodes.c())
        m5_2.e(tileUpdater, tileLocals, nodes.e())
        val tileSetKeyHash = nodes.b()
        if (tileUpdater.inserting || tileUpdater.rememberedValue() != tileKeyHash) {
            tileUpdater.updateRememberedValue(tileKeyHash)
            tileUpdater.apply(tileKeyHash, tileSetKeyHash)
        }
        m5_2.e(tileUpdater, tileMaterialized, nodes.d())
        val boxScope = androidx.compose.foundation.layout.m_2.a
        MediaThumbnail(item, null, itemComposer, dirty and 0xe, 2)

        // Show duration overlay for video items
        if (item is MediaModels.MediaItem.VideoItem) {
            itemComposer.startReplaceGroup(601635905)
            val gradientModifier = boxScope.i(Modifier)
            val brushes = z_2.b
            val colors = h0.b
            val gradientColors = listOf(
                h0.k(colors.g()),
                h0.k(h0.o(PaletteColors.gradientColor(), 0.0f, 0.0f, 0.0f, 0.0f, 14, null)),
                h0.k(h0.o(colors.a(), 0.5f, 0.0f, 0.0f, 0.0f, 14, null)),
            )
            androidx.compose.foundation.layout.h_2.b(b_2.b(gradientModifier,
                    z_2.a_2.m(brushes, gradientColors, 0.0f, 0.0f, 0, 14, null), null, 0.0f, 6, null), itemComposer, 0)
            val gap = 4f
            val rowModifier = boxScope.g(e0_2.h(androidx.compose.foundation.layout.z_2.n(Modifier, c5.h_2.k(gap)), 0.0f, 1, null),
                    alignments.d())
            val rowAlignment = alignments.i()
            val rowPolicy = t1.c2_2.b(t1.h_2.a.r(c5.h_2.k(gap)), rowAlignment, itemComposer, 54)
            val rowKeyHash = androidx.compose.runtime.h_2.b(itemComposer, 0).hashCode()
            val rowLocals = itemComposer.currentCompositionLocalMap
            val rowMaterialized = androidx.compose.ui.c_2.e(itemComposer, rowModifier)
            val rowFactory = nodes.a()
            if (itemComposer.applier == null) {
                androidx.compose.runtime.h_2.d()
            }
            itemComposer.startReusableNode()
            if (itemComposer.inserting) {
                itemComposer.createNode(rowFactory)
            } else {
                itemComposer.useNode()
            }
            val rowUpdater = m5_2.b(itemComposer)
            m5_2.e(rowUpdater, rowPolicy, nodes.c())
            m5_2.e(rowUpdater, rowLocals, nodes.e())
            val rowSetKeyHash = nodes.b()
            if (rowUpdater.inserting || rowUpdater.rememberedValue() != rowKeyHash) {
                rowUpdater.updateRememberedValue(rowKeyHash)
                rowUpdater.apply(rowKeyHash, rowSetKeyHash)
            }
            m5_2.e(rowUpdater, rowMaterialized, nodes.d())
            o0_2.c(l4.d_2.c(R.drawable.ic_video, itemComposer, 0), null, e0_2.r(Modifier, c5.h_2.k(24f)), null, null, 0.0f,
                    null, itemComposer, 432, 120)
            val duration = item.getFormattedDuration()
            val durationSize = x_2.g(10)
            y3_2.b(duration, null, colors.i(), durationSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    itemComposer, 3456, 0, 131058)
            itemComposer.endNode()
            itemComposer.endReplaceGroup()
        } else {
            itemComposer.startReplaceGroup(602965929)
            itemComposer.endReplaceGroup()
        }

        // Selection circle with the selection order number
        if (showCircle) {
            itemComposer.startReplaceGroup(603055302)
            val hasNumber = currentNumber != null && currentNumber > 0
            if (hasNumber && selected) {
                itemComposer.startReplaceGroup(603241457)
                androidx.compose.foundation.layout.h_2.b(b_2.c(n1.j_2.h(boxScope.i(Modifier), c5.h_2.k(2f), PaletteColors.accent(),
                        currentShape), h0.o(PaletteColors.accent(), 0.15f, 0.0f, 0.0f, 0.0f, 14, null), currentShape), itemComposer, 0)
                itemComposer.endReplaceGroup()
            } else {
                itemComposer.startReplaceGroup(603572041)
                itemComposer.endReplaceGroup()
            }
            val circleSize = itemComposer.consume(n1_2.g()).e0(x_2.g(24))
            val circleModifier = boxScope.g(b_2.c(n1.j_2.h(e0_2.v(androidx.compose.foundation.layout.z_2.n(Modifier, c5.h_2.k(8f)),
                    circleSize, circleSize, 0.0f, 0.0f, 12, null), c5.h_2.k(1f), if (hasNumber) PaletteColors.accent() else h0.b.i(),
                    a2.g_2.f()), if (hasNumber) PaletteColors.accent() else PaletteColors.circleBackground(), a2.g_2.f()),
                    alignments.n())
            val circlePolicy = androidx.compose.foundation.layout.h_2.i(alignments.e(), false)
            val circleKeyHash = androidx.compose.runtime.h_2.b(itemComposer, 0).hashCode()
            val circleLocals = itemComposer.currentCompositionLocalMap
            val circleMaterialized = androidx.compose.ui.c_2.e(itemComposer, circleModifier)
            val circleFactory = nodes.a()
            if (itemComposer.applier == null) {
                androidx.compose.runtime.h_2.d()
            }
            itemComposer.startReusableNode()
            if (itemComposer.inserting) {
                itemComposer.createNode(circleFactory)
            } else {
                itemComposer.useNode()
            }
            val circleUpdater = m5_2.b(itemComposer)
            m5_2.e(circleUpdater, circlePolicy, nodes.c())
            m5_2.e(circleUpdater, circleLocals, nodes.e())
            val circleSetKeyHash = nodes.b()
            if (circleUpdater.inserting || circleUpdater.rememberedValue() != circleKeyHash) {
                circleUpdater.updateRememberedValue(circleKeyHash)
                circleUpdater.apply(circleKeyHash, circleSetKeyHash)
            }
            m5_2.e(circleUpdater, circleMaterialized, nodes.d())
            val numberModifier = androidx.compose.foundation.layout.z_2.p(Modifier, c5.h_2.k(4f), 0.0f, 2, null)
            val numberText = if (hasNumber) currentNumber.toString() else ""
            val numberSize = x_2.g(11)
            val numberLineHeight = x_2.g(11)
            val numberWeight = a0_2.x.j()
            y3_2.b(numberText, numberModifier, h0.b.i(), numberSize, null, numberWeight, null, 0L, null, null, numberLineHeight,
                    0, false, 1, 0, null, null, itemComposer, 200112, 3078, 121808)
            itemComposer.endNode()
            itemComposer.endReplaceGroup()
        } else {
            itemComposer.startReplaceGroup(604780297)
            itemComposer.endReplaceGroup()
        }

        // Overlay when isSelected is false
        if (!selected) {
            itemComposer.startReplaceGroup(604810305)
            androidx.compose.foundation.layout.h_2.b(b_2.d(boxScope.i(Modifier), PaletteColors.dimOverlay(), null, 2, null),
                    itemComposer, 0)
            itemComposer.endReplaceGroup()
        } else {
            itemComposer.startReplaceGroup(605002505)
            itemComposer.endReplaceGroup()
        }
        itemComposer.endNode()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    } else {
        itemComposer.skipToGroupEnd()
    }
    val scope = itemComposer.endRestartGroup()
    if (scope != null) {
        val finalModifier = currentModifier
        val finalSelected = selected
        val finalShowCircle = showCircle
        val finalNumber = currentNumber
        val finalShape = currentShape
        scope.updateScope { nextComposer, _ ->
            MediaItem(item, finalModifier, finalSelected, finalShowCircle, finalNumber, finalShape, nextComposer,
                    e3_2.a(changed or 1), default)
        }
    }
}
