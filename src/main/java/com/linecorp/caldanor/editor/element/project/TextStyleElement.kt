/*
 * Adds two colour-int properties, for the text and its background, to the identity, orientation
 * and border contracts.
 */
package com.linecorp.caldanor.editor.element.project

import androidx.annotation.ColorInt
import app.overlay.BorderStyle
import app.overlay.Orientable

interface TextStyleElement : Identifiable, Orientable, BorderStyle {

    @get:ColorInt
    val textBackgroundColor: Int

    @get:ColorInt
    val textColor: Int
}
