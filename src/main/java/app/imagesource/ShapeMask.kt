/*
 * Lists the available mask shapes. Each is serialized by a lowercase snake_case name rather than
 * its Kotlin constant name, such as Circle2 written as "circle_2".
 */
package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("shape_mask")
enum class ShapeMask {
    @SerialName("circle") Circle,
    @SerialName("circle_2") Circle2,
    @SerialName("square") Square,
    @SerialName("square_2") Square2,
    @SerialName("rectangle") Rectangle,
    @SerialName("rectangle_2") Rectangle2,
    @SerialName("heart") Heart,
    @SerialName("heart_2") Heart2,
    @SerialName("star") Star,
    @SerialName("jaggy") Jaggy
}
