/*
 * Declares an abstract project element that passes context, id and padding to ProjectElement, also
 * implements TextStyleElement, and adds only a text value of its own, leaving selection, deletion,
 * flipping, orientation and the text colors and border for subclasses to supply.
 */
package com.linecorp.caldanor.editor.element.project

import android.content.Context
import androidx.compose.runtime.MutableState
import app.overlay.Orientation
import app.overlay.PaddingValues

abstract class AbstractProjectElement(
    context: Context,
    elementId: String,
    boundingBoxPaddingValues: PaddingValues,
) : ProjectElement(
    context = context,
    id = elementId,
    boundingBoxPaddingValues = boundingBoxPaddingValues,
), TextStyleElement {
    abstract override val selectable: Boolean
    abstract override val deletable: Boolean
    abstract override val flippable: Boolean

    /**
     * Declared as a var holding a MutableState, so a subclass may replace the state object itself
     * and not only its value.
     */
    abstract override var orientation: MutableState<Orientation>

    abstract override val textBackgroundColor: Int
    abstract override var borderColor: Int
    abstract override var borderWidthInPx: Float
    abstract override val textColor: Int

    abstract val text: String
}
