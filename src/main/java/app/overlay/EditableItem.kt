package app.overlay

import android.graphics.PointF
import android.util.SizeF

/**
 * Represent a component which base on anchor point
 */
interface EditableItem {

    /**
     * Returns [boolean] according to the component is flippable or not
     */
    val flippable: Boolean

    /**
     * Returns [boolean] according to the component is selectable or not
     */
    val selectable: Boolean

    /**
     * Returns [boolean] according to the component is deletable or not
     */
    val deletable: Boolean

    /**
     * Returns anchor point of the component
     */
    val anchorInEditArea: PointF

    /**
     * Returns the size of component
     */
    val sizeInEditArea: SizeF

    /**
     * Returns the rotation of component
     */
    val rotationInEditArea: Float

    /**
     * Returns the padding values of the component
     */
    val boundingBoxPaddingValues: PaddingValues

    /**
     * Change rotation of the component
     */
    fun rotateBy(deltaRotation: Float)

    /**
     * Scale up or down the component
     */
    fun scaleBy(deltaScale: Float)

    /**
     * Move the component by a distance up or down or left or right
     */
    fun moveBy(deltaX: Float, deltaY: Float)
}
