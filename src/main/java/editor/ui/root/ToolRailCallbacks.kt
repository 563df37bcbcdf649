/*
 * Actions the image focus rail sends out for frames and for switching focus mode.
 */
package editor.ui.root

import android.net.Uri

interface ToolRailCallbacks {
    
    fun onImageFrameSelected(uri: Uri, frameIndex: Int): Unit
    fun onImageFrameUpdated(uri: Uri, frameIndex: Int): Unit
    fun onChangeToSingleImageFocus(): Unit
    fun onChangeToAllImageFocus(): Unit
}
