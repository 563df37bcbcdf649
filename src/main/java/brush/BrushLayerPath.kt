/*
 * Serializable stroke record: a brush identifier serialized as brush_id, its layer setting and its
 * point list.
 */
package brush

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.caldanor.editor.model.brush.BrushLayerPath")
data class BrushLayerPath(
    @SerialName("brush_id")
    val brushId: String,
    val setting: BrushLayerSetting,
    val points: List<BrushLayerPoint>
)
