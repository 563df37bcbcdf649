/*
 * Serializable stroke sample: x and y coordinates plus a millisecond delta serialized under the
 * key time.
 */
package brush

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.caldanor.editor.model.brush.BrushLayerPoint")
data class BrushLayerPoint(
    val x: Float,
    val y: Float,
    @SerialName("time")
    val deltaTimeMs: Long
)
