/*
 * Computes a pixel bounding box for a list of brush strokes and renders the strokes into a Bitmap
 * through an offscreen BrushView sized from that box. computeBounds takes the extent of all
 * non-eraser points, then getInsetBounds widens it by the largest stroke size times the largest
 * scale mapping output and rounds it outward. renderBitmap depends on getInsetBounds returning
 * null for an empty list, and can copy the result into a bitmap of a requested size.
 */
package app.brush.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import brush.model.Brush
import brush.model.BrushPath
import brush.model.InputConfig2
import brush.model.MappingPoint
import com.linecorp.caldanor.brush.core.model.BrushSetting
import brush.touch.BrushDataProvider
import drawtool.BrushView
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * 브러시 획의 바운딩 박스 (브러시 폭/scale 포함).
 * 지우개 획은 영역 계산에서 제외.
 */
fun List<BrushPath>.getInsetBounds(
    brushDataProvider: BrushDataProvider
): Rect? {
    // An empty list has no bounds, so this returns null and renderBitmap then returns null as
    // well.
    if (isEmpty()) return null
    val bounds = computeBounds(this)
    val size = maxBrushSize()
    val scale = maxBrushScale(this, brushDataProvider)
    // A negative inset grows every side: with x from 10 to 50, size 4 and scale 1.5, the box grows
    // by 6 per side to span 4 to 56.
    bounds.inset(-size * scale, -size * scale)
    // Rounding is outward, floor for left and top and ceil for right and bottom, so a fractional
    // edge is never clipped: 3.2 becomes 3 and 55.1 becomes 56.
    return Rect(floor(bounds.left).toInt(), floor(bounds.top).toInt(), ceil(bounds.right).toInt(), ceil(bounds.bottom).toInt())
}

/**
 * 획들을 BrushView 로 렌더해 Bitmap 을 만든다.
 * bitmapSize 가 유효하면 그 크기의 새 Bitmap 에 옮겨 그린다.
 */
fun List<BrushPath>.renderBitmap(
    context: Context,
    brushDataProvider: BrushDataProvider,
    bitmapSize: Size?
): Bitmap? {
    val bounds = getInsetBounds(brushDataProvider) ?: return null
    // The right and bottom edges are used rather than the box width and height, so the view spans
    // from 0,0 to the far edge and strokes keep their absolute coordinates.
    val width = bounds.right
    val height = bounds.bottom
    val brushView = BrushView(context = context, brushDataProvider = brushDataProvider)
    // The view is measured EXACTLY and laid out before the paths are replaced, so it already has a
    // size when it renders.
    brushView.measure(
        android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY)
    )
    brushView.layout(0, 0, brushView.measuredWidth, brushView.measuredHeight)
    brushView.brushOperationManager.replacePaths(this)
    val bitmap = brushView.renderBitmap(brushDataProvider, this)?.bitmap

    // A missing bitmap, or one with a zero dimension, counts as no result.
    if (bitmap == null || bitmap.width == 0 || bitmap.height == 0) return null

    // The copy happens only for a positive requested size; the source is drawn unscaled at 0,0, so
    // it is cropped if the target is smaller and leaves untouched pixels if the target is larger.
    if (bitmapSize != null && bitmapSize.width > 0 && bitmapSize.height > 0) {
        val newBitmap = Bitmap.createBitmap(bitmapSize.width, bitmapSize.height, Bitmap.Config.ARGB_8888)
        Canvas(newBitmap).drawBitmap(bitmap, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        // The source is recycled after the copy, so only the new bitmap is handed back.
        bitmap.recycle()
        return newBitmap
    }
    return bitmap
}

private fun computeBounds(brushPaths: List<BrushPath>): RectF {
    val visible = brushPaths.filterNot { it.setting is BrushSetting.Eraser }
    val points = visible.flatMap { it.points }
    // Extreme starting values ensure the first point sets all four edges.
    var minX = Float.MAX_VALUE
    var maxX = -Float.MAX_VALUE
    var minY = Float.MAX_VALUE
    var maxY = -Float.MAX_VALUE
    points.forEach { point ->
        if (point.x < minX) minX = point.x
        if (point.x > maxX) maxX = point.x
        if (point.y < minY) minY = point.y
        if (point.y > maxY) maxY = point.y
    }
    return RectF(minX, minY, maxX, maxY)
}

private fun maxBrushScale(
    brushPaths: List<BrushPath>,
    brushDataProvider: BrushDataProvider
): Float {
    // The fold starts at 1f, so the scale is never below 1; paths whose brush cannot be found are
    // skipped.
    return brushPaths
        .asSequence()
        .mapNotNull { path -> path.findBrushSetting(brushDataProvider) }
        .flatMap { brush -> brush.getPoints() }
        .flatMap { point -> point.getElements() }
        .fold(1f) { maxScale, mappingPoint -> max(mappingPoint.output, maxScale) }
}

private fun BrushPath.findBrushSetting(brushDataProvider: BrushDataProvider): Brush? {
    return brushDataProvider.findBrush(brushId)
}

private fun Brush.getPoints(): List<InputConfig2> {
    return scaleInputConfigs
}

private fun InputConfig2.getElements(): List<MappingPoint> {
    return mappingPoints
}

private fun List<BrushPath>.maxBrushSize(): Float {
    var max = 0f
    // Unlike computeBounds, this counts eraser paths as well; the result is 0 only if every size
    // is 0 or below.
    forEach { brushPath -> max = Math.max(brushPath.setting.sizePx, max) }
    return max
}
