/*
 * Wraps EditorActivity.createBrushView as a (Context) -> BrushView function and forwards each call
 * unchanged.
 */
package com.linecorp.caldanor.editor.activity

import android.content.Context
import drawtool.BrushView

internal class BrushViewFunction(private val receiver: EditorActivity) : Function1<Context, BrushView> {
    override fun invoke(p1: Context): BrushView = receiver.createBrushView(p1)
}
