/*
 * Function object that calls redo on the held editor view model.
 */
package com.linecorp.caldanor.editor.activity

import app.editor3.EditorViewModel

class RedoFunctionReference(private val receiver: EditorViewModel) : () -> Unit {
    override fun invoke() {
        receiver.redo()
    }
}
