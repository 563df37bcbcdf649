/*
 * Extends the SDK filter panel so that item clicks are reported to PanelTracker. Folder clicks are
 * always tracked, and filter clicks are tracked from the second one on.
 */
package com.linecorp.caldanor.ui.imgly

import events.EditorEvents
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.FilterToolPanel
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.FilterItem
import ly.img.android.pesdk.ui.panels.item.FolderItem
import tracking.PanelTracker

class CustomFilterToolPanel constructor(stateHandler: StateHandler) :
    FilterToolPanel(stateHandler) {

    /**
     * This flag belongs to each panel instance and is never reset here. Folder clicks leave it
     * unchanged, so the clicks filter, folder, filter track the folder and the second filter.
     */
    private var hasInitialFilterItemClicked = false

    override fun onItemClick(item: AbstractIdItem?) {
        super.onItemClick(item)
        // A null item, or any other item type, falls through with no event.
        when (item) {
            is FolderItem -> {
                PanelTracker.track(
                    this,
                    EditorEvents.Filter.ItemClick.Companion.folder()
                )
            }
            is FilterItem -> {
                // The first filter item click is not tracked.
                if (hasInitialFilterItemClicked) {
                    PanelTracker.track(
                        this,
                        EditorEvents.Filter.ItemClick.Companion.filter()
                    )
                } else {
                    hasInitialFilterItemClicked = true
                }
            }
        }
    }
}
