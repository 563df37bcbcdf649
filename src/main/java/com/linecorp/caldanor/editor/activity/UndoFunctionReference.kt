/*
 * Function object that calls undo on the held editor view model.
 */
package com.linecorp.caldanor.editor.activity

import app.editor3.EditorViewModel

class UndoFunctionReference(private val receiver: EditorViewModel) : () -> Unit {
    override fun invoke() {
        receiver.undo()
    }
}
