/*
 * Makes subclasses declare for themselves whether they can be flipped, deleted and selected,
 * instead of inheriting ProjectElement's values.
 */
package com.linecorp.caldanor.editor.element.project

import android.content.Context

abstract class EditableProjectElement(context: Context, elementId: String) : ProjectElement(context, elementId) {

    abstract override val flippable: Boolean

    abstract override val deletable: Boolean

    abstract override val selectable: Boolean
}
