/*
 * Maps the current element visibility to an interaction target and hands it to the project view
 * each time it runs.
 */
package com.linecorp.caldanor.editor.activity

import androidx.compose.runtime.State
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import app.editor.ElementVisibility

class InteractionTargetEffect(
    private val imageProjectView: ImageProjectView,
    private val state: State<ElementVisibility>,
) {
    fun run() {
        val target = toInteractionTarget(state)
        imageProjectView.setInteractionTarget(target)
    }
}
