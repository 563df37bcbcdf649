/*
 * Maps a brush id to its DrawingTool, or to null for any id not listed.
 */
package app.editor.flow

import app.editor2.DrawingTool
import brush.model.Brush
import drawtool.ToolType2

internal fun Brush.toEditorBrushType(): DrawingTool? = when (id) {
    ToolType2.Eraser.id -> DrawingTool.ERASER
    ToolType2.Pen.id -> DrawingTool.PEN
    // SoftPen also maps to PEN, so the two are reported alike.
    ToolType2.SoftPen.id -> DrawingTool.PEN
    ToolType2.Marker.id -> DrawingTool.MARKER
    ToolType2.Heart.id -> DrawingTool.HEART
    ToolType2.Star.id -> DrawingTool.STAR
    ToolType2.Music.id -> DrawingTool.MUSIC
    ToolType2.Flower.id -> DrawingTool.FLOWER
    else -> null
}
