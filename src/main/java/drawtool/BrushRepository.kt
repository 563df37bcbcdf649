package drawtool

import android.graphics.Color
import brush.model.Brush
import brush.model.BrushStyle
import brush.model.BrushType
import brush.touch.BrushDataProvider
import com.linecorp.caldanor.R

/**
 * The brushes of the brush tool, one per [ToolType2]: pens and a marker drawn as round strokes,
 * stamp brushes (heart, star, music, flower) that stamp their picture along the stroke, and the
 * eraser. The pen is the brush first selected.
 */
class BrushRepository : BrushDataProvider {

    private val brushes: Map<String, Brush> = listOf(
        Brush(ToolType2.Pen.id, BrushType.Icon(R.drawable.brush_pen), BrushStyle.SolidCircle(8f, Color.BLACK)),
        Brush(ToolType2.SoftPen.id, BrushType.Icon(R.drawable.brush_soft_pen), BrushStyle.SoftCircle(12f, Color.BLACK, 0.3f)),
        Brush(ToolType2.Marker.id, BrushType.Icon(R.drawable.brush_marker), BrushStyle.SolidCircle(16f, Color.BLACK)),
        Brush(ToolType2.Heart.id, BrushType.Icon(R.drawable.brush_heart), BrushStyle.Image(R.drawable.brush_heart, 20f, Color.BLACK)),
        Brush(ToolType2.Star.id, BrushType.Icon(R.drawable.brush_star), BrushStyle.Image(R.drawable.brush_star, 20f, Color.BLACK)),
        Brush(ToolType2.Music.id, BrushType.Icon(R.drawable.brush_music), BrushStyle.Image(R.drawable.brush_music, 20f, Color.BLACK)),
        Brush(ToolType2.Flower.id, BrushType.Icon(R.drawable.brush_flower), BrushStyle.Image(R.drawable.brush_flower, 20f, Color.BLACK)),
        Brush(ToolType2.Eraser.id, BrushType.Icon(R.drawable.brush_eraser), BrushStyle.Eraser(16f)),
    ).associateBy { it.id }

    override fun findBrush(brushId: String): Brush? = brushes[brushId]

    /** The brush selected when the tool opens. Static and animated stickers start with the pen. */
    fun getBrushItem(isStatic: Boolean): Brush = brushes.getValue(ToolType2.Pen.id)

    /** Every brush by id, in the order the tool lists them; the same for both sticker types. */
    fun getBrushMap(isStatic: Boolean): Map<String, Brush> = brushes
}
