/*
 * Holds the on-screen bounds of three main-page elements in Compose snapshot state, so reading
 * them during composition is tracked and each write triggers recomposition. Each bound starts as
 * null and is set through its public property. toUiRectForMainPageTutorial combines the bounds
 * only once all three are set.
 */
package com.linecorp.caldanor.model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect as ViewportRect

class MainPageUiRectState {

    /**
     * The private State holders sit behind plain nullable properties, so callers never handle the
     * State objects directly.
     */
    private val obdeNexPackageSectionRectState = mutableStateOf<ViewportRect?>(null)
    private val createOneByOneSectionRectState = mutableStateOf<ViewportRect?>(null)
    private val myStickersButtonRectState = mutableStateOf<ViewportRect?>(null)

    var obdeNexPackageSectionRect: ViewportRect?
        get() = obdeNexPackageSectionRectState.value
        set(value) {
            obdeNexPackageSectionRectState.value = value
        }

    var createOneByOneSectionRect: ViewportRect?
        get() = createOneByOneSectionRectState.value
        set(value) {
            createOneByOneSectionRectState.value = value
        }

    var myStickersButtonRect: ViewportRect?
        get() = myStickersButtonRectState.value
        set(value) {
            myStickersButtonRectState.value = value
        }

    fun toUiRectForMainPageTutorial(): UiRectForMainPageTutorial? {
        // Reading each property once into a local lets the null checks smart-cast the values and
        // keeps the checks and the constructor call on the same values.
        val obdeNexPackageSectionRect = this.obdeNexPackageSectionRect
        val createOneByOneSectionRect = this.createOneByOneSectionRect
        val myStickersButtonRect = this.myStickersButtonRect
        return if (
            obdeNexPackageSectionRect != null &&
            createOneByOneSectionRect != null &&
            myStickersButtonRect != null
        ) {
            UiRectForMainPageTutorial(
                obdeNexPackageSectionRect = obdeNexPackageSectionRect,
                createOneByOneSectionRect = createOneByOneSectionRect,
                myStickersButtonRect = myStickersButtonRect,
            )
        } else {
            // If any bound is still null, for example one that was never set, the result is null
            // rather than a partial tutorial layout.
            null
        }
    }
}
