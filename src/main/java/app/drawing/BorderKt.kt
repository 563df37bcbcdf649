/*
 * Compose modifiers that draw thin lines along chosen edges of a component, on top of its content.
 * Both the border modifier and the grid-divider modifier go through drawWithCache and
 * onDrawWithContent. Each computes a whole-pixel stroke that never exceeds half the smaller side,
 * draws the content first, then calls the shared per-edge helpers. Those helpers inset every line
 * by half its stroke so the line stays inside the bounds.
 */
package app.drawing

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import app.theme.PaletteColors
import kotlin.math.ceil

private val DefaultColor: Color = PaletteColors.borderColor

fun Modifier.border(
    width: Dp = Dp.Hairline,
    borderSides: Set<BorderSide>,
    color: Color = DefaultColor
) = then(
    Modifier.drawWithCache {
        drawBorderWithCache(width, borderSides, color)
    }
)

/**
 * Single-side form; it wraps the side in a one-element set and delegates to the set version.
 */
fun Modifier.border(
    width: Dp = Dp.Hairline,
    borderSide: BorderSide,
    color: Color = DefaultColor
) : Modifier = this.border(width, setOf(borderSide), color)

private fun CacheDrawScope.drawBorderWithCache(
    width: Dp,
    borderSides: Set<BorderSide>,
    color: Color
) = onDrawWithContent {
    drawBorderContent(width, borderSides, color)
}

private fun ContentDrawScope.drawBorderContent(
    width: Dp,
    borderSides: Set<BorderSide>,
    color: Color
) {
    val strokeWidth = width.toPx()
    val minDimension = size.minDimension
    // A negative stroke or an empty size skips the border but still draws the content.
    if (strokeWidth < 0f || minDimension <= 0) {
        drawContent()
        return
    }
    // Hairline draws a single pixel; the stroke never exceeds half of the smaller side
    val actualStrokeWidth = run {
        // Example: a width of 3.4px rounds up to 4, but in a box 5px tall the cap is ceil(2.5) =
        // 3, so the stroke is 3.
        val lineWidth = if (width == Dp.Hairline) 1f else ceil(strokeWidth)
        val middle = ceil(minDimension / 2)
        minOf(lineWidth, middle)
    }

    // Content is drawn before the lines so the border is painted over it.
    drawContent()
    // Each side is drawn on its own, so where two sides meet the corner square is painted twice.
    borderSides.forEach {
        when (it) {
            BorderSide.Top -> drawTopBorder(actualStrokeWidth, color)
            BorderSide.Bottom -> drawBottomBorder(actualStrokeWidth, color)
            BorderSide.Start -> drawStartBorder(actualStrokeWidth, color)
            BorderSide.End -> drawEndBorder(actualStrokeWidth, color)
        }
    }
}

private fun DrawScope.drawBottomBorder(
    borderSize: Float,
    color: Color
) {
    // The line is centred half a stroke above the bottom, so the stroke ends exactly at the
    // height.
    val y = size.height - borderSize / 2
    drawLine(
        color,
        Offset(0f, y),
        Offset(size.width, y),
        borderSize
    )
}

fun Modifier.drawContentWithVerticalGridDivider(
    index: Int,
    rowCount: Int,
    width: Dp = Dp.Hairline,
    color: Color = DefaultColor
) = then(
    Modifier.drawWithCache {
        drawGridDividerWithCache(width, index, rowCount, color)
    }
)

private fun CacheDrawScope.drawGridDividerWithCache(
    width: Dp,
    index: Int,
    rowCount: Int,
    color: Color
) = onDrawWithContent {
    drawGridDividerContent(
        width = width,
        index = index,
        rowCount = rowCount,
        color = color
    )
}

private fun ContentDrawScope.drawGridDividerContent(
    width: Dp,
    index: Int,
    rowCount: Int,
    color: Color
) {
    val strokeWidth = width.toPx()
    val minDimension = size.minDimension
    if (strokeWidth < 0f || minDimension <= 0 || index < 0) {
        drawContent()
        return
    }

    // A rowCount below one would break the modulo below, so only the content is drawn.
    if (rowCount < 1) {
        drawContent()
        return
    }

    // This is the position within a row of rowCount cells. With rowCount 3, index 5 gives column
    // 2, the last column, so no end line is drawn; index 3 gives column 0, so the start line is
    // skipped.
    val column = index % rowCount
    val isStart = column == 0
    val isEnd = column == rowCount - 1
    val itemBorderStrokeWidth = run {
        val lineWidth = if (width == Dp.Hairline) 1f else ceil(strokeWidth)
        val middle = ceil(minDimension / 2)
        minOf(lineWidth, middle)
    }

    drawContent()
    // Every cell gets a top and a bottom line; only the vertical sides depend on the column, so
    // the outer left and right edges of the grid get no side line.
    drawTopBorder(itemBorderStrokeWidth, color)
    drawBottomBorder(itemBorderStrokeWidth, color)
    if (!isStart) drawStartBorder(itemBorderStrokeWidth, color)
    if (!isEnd) drawEndBorder(itemBorderStrokeWidth, color)
}

private fun DrawScope.drawEndBorder(
    borderSize: Float,
    color: Color
) {
    val x = size.width - borderSize / 2
    drawLine(
        color,
        Offset(x, 0f),
        Offset(x, size.height),
        borderSize
    )
}

private fun DrawScope.drawStartBorder(
    borderSize: Float,
    color: Color
) {
    // The half-stroke inset keeps the line inside the left edge; Start is always the left side
    // here, whatever the layout direction.
    val x = borderSize / 2
    drawLine(
        color,
        Offset(x, 0f),
        Offset(x, size.height),
        borderSize
    )
}

private fun DrawScope.drawTopBorder(
    borderSize: Float,
    color: Color
) {
    val y = borderSize / 2
    drawLine(
        color,
        Offset(0f, y),
        Offset(size.width, y),
        borderSize
    )
}
