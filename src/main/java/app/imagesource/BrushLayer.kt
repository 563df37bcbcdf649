/*
 * Defines a brush layer that holds a list of brush paths and is serialized under the type name
 * "brush_element_layer". Equality checks the id, the paths and the parent's own equals.
 */
package app.imagesource

import brush.BrushLayerPath
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("brush_element_layer")
class BrushLayer(override val id: String) : ElementLayer(ElementLayerType.Brush) {

    @SerialName("brush_paths")
    var brushPaths: List<BrushLayerPath> = emptyList()

    override fun equals(other: Any?): Boolean {
        return other is BrushLayer && id == other.id && brushPaths == other.brushPaths && super.equals(other)
    }

    override fun hashCode(): Int {
        // The hash starts from the parent's hash, then folds in id and then brushPaths with
        // multiplier 31, the same fields equals compares.
        var result = super.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + brushPaths.hashCode()
        return result
    }

    override fun toString(): String {
        return "brushPaths: $brushPaths, " + super.toString()
    }
}
