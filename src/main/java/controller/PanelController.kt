package controller

import event.TrackingEvent
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import tracking.PanelTracker

/** Hands a text or font panel's action on to the editor's tracking. */
object PanelController {
    fun dispatch(panel: AbstractToolPanel, event: TrackingEvent) = PanelTracker.track(panel, event)
}
