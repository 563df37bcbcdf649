/*
 * Defines an abstract project element that also implements Playback and adds nullable frame and
 * mask image sources. It leaves selection, deletion and flipping to each subclass, and passes its
 * constructor arguments straight to ProjectElement.
 */
package com.linecorp.caldanor.editor.element.project

import android.content.Context
import android.widget.FrameLayout
import app.imagesource.ImageSource
import app.overlay.PaddingValues
import app.overlay.Playback

abstract class FramedProjectElement(
    context: Context,
    elementId: String,
    layoutParams: FrameLayout.LayoutParams,
    boundingBoxPaddingValues: PaddingValues,
) : ProjectElement(context, elementId, layoutParams, boundingBoxPaddingValues), Identifiable, Playback {
    abstract val frameImageSource: ImageSource?

    abstract val maskImageSource: ImageSource?

    abstract override val selectable: Boolean

    abstract override val deletable: Boolean

    /**
     * ProjectElement.flip and setFlippedHorizontal read this and only log when it is false.
     */
    abstract override val flippable: Boolean
}
