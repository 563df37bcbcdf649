// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.ui.model.data

import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/** A tool of the editor: its id and the panel class that shows it. */
class PanelData(val id: String, val panelClass: Class<out AbstractToolPanel>) {
    fun e(): String = id
}
