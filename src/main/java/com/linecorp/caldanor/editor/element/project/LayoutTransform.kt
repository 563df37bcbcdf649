/*
 * Applies an ImageTransformState to an ElementContainerView. It sets the view size from the
 * state's width and height, then applies scale, rotation and a translation that puts the anchor at
 * the view's center.
 */
package com.linecorp.caldanor.editor.element.project

import android.widget.FrameLayout

fun ElementContainerView.applyTransform(transformState: ImageTransformState) {
    applyTransformState(this, transformState)
}

private fun applyTransformState(view: ElementContainerView, transformState: ImageTransformState) {
    // Set view size from model
    view.layoutParams = FrameLayout.LayoutParams(
        transformState.width,
        transformState.height
    )

    // Compute top-left translation for translationX/Y relative to view size
    val tx = transformState.anchorPointX - transformState.width / 2f
    // Same offset as toTransformMatrix, so anchor (300,200) with size 100×50 gives (250,175).
    val ty = transformState.anchorPointY - transformState.height / 2f

    view.applyTransformOverrides(
        scale = transformState.scale,
        rotation = transformState.rotation,
        translationX = tx,
        translationY = ty
    )
}
