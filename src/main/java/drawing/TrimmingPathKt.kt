/*
 * Turns a DrawingPath into an Android Path with even-odd fill, so overlapping loops of a
 * self-crossing outline leave holes.
 */
package drawing

import android.graphics.Path
import com.linecorp.caldanor.ui.widget.imageEdit.DrawingPath

fun getTrimmedPath(drawingPath: DrawingPath): Path {
    return evenOddPath(drawingPath)
}

private fun evenOddPath(drawingPath: DrawingPath): Path {
    return drawingPath.toPath().apply {
        fillType = Path.FillType.EVEN_ODD
    }
}
