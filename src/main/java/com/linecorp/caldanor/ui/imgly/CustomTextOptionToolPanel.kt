/*
 * Lets the base panel handle text option taps, then sends a matching text toolbar event for option
 * ids 2 through 5.
 */
package com.linecorp.caldanor.ui.imgly

import events.ToolEvents
import controller.PanelController
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel
import ly.img.android.pesdk.ui.panels.item.OptionItem

class CustomTextOptionToolPanel(stateHandler: StateHandler) : TextOptionToolPanel(stateHandler) {

    override fun onItemClick(entity: OptionItem) {
        super.onItemClick(entity)

        // Other ids yield null, so the let dispatches nothing for them.
        when(entity.optionId) {
            2 -> ToolEvents.TextToolbar.Action.Kind.secondOption()

            3 -> ToolEvents.TextToolbar.Action.Kind.thirdOption()

            4 -> ToolEvents.TextToolbar.Action.Kind.fourthOption()

            5 -> ToolEvents.TextToolbar.Action.Kind.fifthOption()

            else -> null
        }?.let { PanelController.dispatch(this, it) }
    }
}
