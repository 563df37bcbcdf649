/*
 * Adapts a plain Context-to-BrushView function to the BrushViewFactory interface by calling it on
 * every createBrushView request.
 */
package com.linecorp.caldanor.editor.activity

import android.content.Context
import app.editor.brush.BrushViewFactory
import drawtool.BrushView

internal class BrushViewFactoryAdapter(
    private val brushViewFactory: (Context) -> BrushView,
) : BrushViewFactory {
    override fun createBrushView(context: Context): BrushView = brushViewFactory(context)
}
