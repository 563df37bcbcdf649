package app.editor.flow

import app.editor2.EditorTop.EditorTopBar.EditorTopBarEvents
import android.net.Uri
import analytics2.AnalyticsEvent
import androidx.activity.result.ActivityResultLauncher
import app.editor.project.EditorProjectController
import app.editor.selection.toCurrentImageSelection
import app.editor.selection.toStickerList
import app.editor3.EditorViewModel
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import com.linecorp.caldanor.gallery.PickGalleryMediaLaunchData
import com.linecorp.caldanor.gallery.model.AnimatedStickerGalleryPickerMode
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.model.LanviLio
import editor.ui.root.ToolRailCallbacks

/**
 * Handles the tool-rail callbacks for the image frames of an animated sticker.
 *
 * - [onImageFrameUpdated] — tells [EditorProjectController] to delete the
 *   frame's image (the image focus bar's delete).
 * - [onImageFrameSelected] — launches the gallery picker to swap a frame's photo.
 * - [onChangeToSingleImageFocus] / [onChangeToAllImageFocus] — switch between
 *   per-photo and all-photos focus through [EditorViewModel.updateState].
 *
 * @param lanviLio The sticker group required by [GalleryConfig.ForAnimatedSticker] launches.
 */
class GalleryPickerActionHandler(
    private val lanviLio: LanviLio,
    private val editorProjectController: EditorProjectController,
    private val imagesBaseElement: ImageProjectView,
    private val editorViewModel: EditorViewModel,
    private val pickGalleryMediaLauncher: ActivityResultLauncher<PickGalleryMediaLaunchData>,
    private val log: (AnalyticsEvent) -> Unit,
) : ToolRailCallbacks {

    /**
     * The event is logged after the frame's image has been deleted.
     */
    override fun onImageFrameUpdated(uri: Uri, frameIndex: Int) {
        editorProjectController.updateImageFrame(uri, frameIndex)
        log(EditorTopBarEvents.deleteImage())
    }

    override fun onChangeToSingleImageFocus() {
        // A null selection leaves the editor state unchanged and logs nothing.
        toCurrentImageSelection(imagesBaseElement)?.let {
            editorViewModel.updateState(it)
            log(EditorTopBarEvents.selectOne())
        }
    }

    override fun onChangeToAllImageFocus() {
        // Unlike single focus, this always updates state and logs, even with no frames.
        val selection = toStickerList(imagesBaseElement)
        editorViewModel.updateState(selection)
        log(EditorTopBarEvents.selectAll())
    }

    override fun onImageFrameSelected(uri: Uri, frameIndex: Int) {
        // Logged before the picker opens, so the event is recorded whatever the picker returns.
        // frameCount is read at launch time. The picker is told to replace only the photo at uri.
        log(EditorTopBarEvents.swap())
        pickGalleryMediaLauncher.launch(
            PickGalleryMediaLaunchData(
                GalleryConfig.ForAnimatedSticker(
                    lanviLio = lanviLio,
                    preSelectedItems = imagesBaseElement.state.allImageUris,
                    pickerMode = AnimatedStickerGalleryPickerMode.ReplaceSinglePhoto(
                        uri,
                    ),
                ),
            ),
        )
    }
}
