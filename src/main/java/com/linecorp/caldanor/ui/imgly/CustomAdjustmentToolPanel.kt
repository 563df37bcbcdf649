/*
 * Extends the SDK adjustment panel so that option clicks also send a tracking event to
 * PanelTracker for certain option ids.
 */
package com.linecorp.caldanor.ui.imgly

import events.EditorEvents
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.item.AdjustOption
import tracking.PanelTracker

class CustomAdjustmentToolPanel(stateHandler: StateHandler) : AdjustmentToolPanel(stateHandler) {
    override fun onItemClick(entity: AdjustOption) {
        // The base click handling always runs first, whether or not an event follows.
        super.onItemClick(entity)
        // Only ids 4, 5, 6, 7, 9, 10, 11 and 14 have events; any other id, such as 8, gives null.
        val adjustment = when (entity.optionId) {
            4 -> EditorEvents.Adjustment.OptionClick.Companion.brightness()
            5 -> EditorEvents.Adjustment.OptionClick.Companion.blacks()
            6 -> EditorEvents.Adjustment.OptionClick.Companion.contrast()
            7 -> EditorEvents.Adjustment.OptionClick.Companion.exposure()
            9 -> EditorEvents.Adjustment.OptionClick.Companion.saturation()
            10 -> EditorEvents.Adjustment.OptionClick.Companion.shadows()
            11 -> EditorEvents.Adjustment.OptionClick.Companion.whites()
            14 -> EditorEvents.Adjustment.OptionClick.Companion.highlights()
            else -> null
        }
        // With null nothing is tracked.
        adjustment?.let {
            PanelTracker.track(
                this,
                it
            )
        }
    }
}
