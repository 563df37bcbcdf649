/*
 * Shows the context's parenthesized string as a snackbar through showSnackbarIfNone. Because run
 * is a suspend function, it must be called from a coroutine.
 */
package com.linecorp.caldanor.editor.activity

import android.content.Context
import app.extension.getParenthesizedString
import editor.ui.component.ScaffoldState
import compose.extension.showSnackbarIfNone

internal class ShowMessageCoroutine(
    private val scaffoldState: ScaffoldState,

    private val context: Context,
) {
    suspend fun run() {
        scaffoldState.snackbarHostState.showSnackbarIfNone(
            message = context.getParenthesizedString(),
        )
    }
}
