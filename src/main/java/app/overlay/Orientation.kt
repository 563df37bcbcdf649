/*
 * Two orientations, serialized by kotlinx.serialization under the names horizontal and vertical.
 */
package app.overlay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("orientation")
enum class Orientation {
    @SerialName("horizontal")
    HORIZONTAL,
    @SerialName("vertical")
    VERTICAL;
}
