/*
 * Extends the SDK brush panel so that clicks on option ids 1, 4 and 5 also send a tracking event
 * after the base handling.
 */
package com.linecorp.caldanor.ui.imgly

import events.EditorEvents
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.item.OptionItem
import tracking.PanelTracker

class CustomBrushToolPanel(stateHandler: StateHandler) : BrushToolPanel(stateHandler) {
    override fun onItemClick(entity: OptionItem) {
        super.onItemClick(entity)
        // The ids are listed out of order here. Any other id, such as 2, sends nothing.
        val adjustment = when (entity.optionId) {
            1 -> EditorEvents.Brush.OptionClick.Companion.thickness()
            5 -> EditorEvents.Brush.OptionClick.Companion.color()
            4 -> EditorEvents.Brush.OptionClick.Companion.hardness()
            else -> null
        }
        adjustment?.let {
            PanelTracker.track(this, it)
        }
    }
}
