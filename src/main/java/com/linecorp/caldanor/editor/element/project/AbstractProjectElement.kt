package com.linecorp.caldanor.editor.element.project

import android.content.Context
import androidx.compose.runtime.e2_2
import app.overlay.PaddingValues

abstract class AbstractProjectElement(
    context: Context,
    elementId: String,
    boundingBoxPaddingValues: PaddingValues,
) : ProjectElement(
    context = context,
    elementId = elementId,
    boundingBoxPaddingValues = boundingBoxPaddingValues,
), TextStyleElement {
    /**
     * Subclasses must supply every capability flag and text-style value. text is declared here
     * rather than overriding an inherited member.
     */
    abstract override val selectable: Boolean
    abstract override val deletable: Boolean
    abstract override val flippable: Boolean

    abstract override var orientation: e2_2

    abstract override val textBackgroundColor: Int
    abstract override var borderColor: Int
    abstract override var borderWidthInPx: Float
    abstract override val textColor: Int

    abstract val text: String
}
