/*
 * Declares an abstract editor element that is a ProjectElement, an EditableElement and Playback,
 * and leaves colour, data and the deletable, flippable and selectable flags to subclasses.
 */
package com.linecorp.caldanor.editor.element.project

import android.content.Context
import app.overlay.Playback
import androidx.compose.ui.graphics.Color

// ColorizableElement combines ProjectElement with the EditableElement and Playback interfaces.
abstract class ColorizableElement(context: Context, elementId: String) :
    ProjectElement(context, elementId),
    EditableElement,
    Playback {

    /**
     * A null value can be stored here, since the type is nullable.
     */
    abstract override var colorizeColor: Color?

    abstract val data: Any?

    abstract override val deletable: Boolean

    abstract override val flippable: Boolean

    abstract override val selectable: Boolean
}
