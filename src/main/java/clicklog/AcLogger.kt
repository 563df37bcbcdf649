package clicklog

import event.TrackingEvent
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import tracking.PanelTracker

/** Logs a click in a tool panel. */
object AcLogger {
    fun sendClickLog(panel: AbstractToolPanel, event: TrackingEvent) = PanelTracker.track(panel, event)
}
