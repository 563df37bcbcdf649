/*
 * Records a stroke as a brush id, its setting and ordered points.
 */
package brush.model

import com.linecorp.caldanor.brush.core.model.BrushSetting

data class BrushPath(
    val brushId: String,
    val setting: BrushSetting,
    val points: List<BrushPoint>
)
