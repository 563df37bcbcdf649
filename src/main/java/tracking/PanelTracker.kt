package tracking

import com.linecorp.caldanor.activity.CustomPhotoEditorActivity
import event.TrackingEvent
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/** Sends a tool panel's event through the photo editor that shows the panel. */
object PanelTracker {
    fun track(panel: AbstractToolPanel, event: TrackingEvent) {
        (panel.activity as? CustomPhotoEditorActivity)?.trackEditorEvent(event)
    }
}
