/*
 * A single colored rectangle with value equality over color, top-left offset and size. draw paints
 * it into whatever DrawScope the caller passes.
 */
package editor.ui.component

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class DrawingTile(
    val color: Color,
    val topLeft: Offset,
    val size: Size
) {
    /**
     * The rectangle is filled with the stored color, and the scope's current transform applies.
     */
    fun draw(drawScope: DrawScope) {
        drawScope.drawRect(
            color = color,
            topLeft = topLeft,
            size = size,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DrawingTile) return false

        if (color != other.color) return false
        if (topLeft != other.topLeft) return false
        if (size != other.size) return false

        return true
    }

    /**
     * Hashes the same three fields that equals compares, so equal tiles get equal hashes.
     */
    override fun hashCode(): Int {
        var result = color.hashCode()
        result = 31 * result + topLeft.hashCode()
        result = 31 * result + size.hashCode()
        return result
    }

    override fun toString(): String {
        return "DrawingTile(color=$color, topLeft=$topLeft, size=$size)"
    }
}
