/*
 * Handles ShowSnackBar editor effects by passing the effect's message to the scaffold state's
 * c().e call.
 */
package com.linecorp.caldanor.editor.activity

import editor.ui.component.g2_2
import app.editor3.EditorViewModel

internal suspend fun shareEventCoroutine(effect: EditorViewModel.EditorEffect, scaffoldState: g2_2) {
    when (effect) {
        is EditorViewModel.EditorEffect.ShowSnackBar -> {
            scaffoldState.c().e(effect.message)
        }
    }
}
