package app.editor.selection

import android.net.Uri
import app.editor.EditorFocus
import com.linecorp.caldanor.editor.element.project.ImageProjectView

/**
 * The focus on the photo now shown by a photos base, or null when it shows none. A photo can be
 * deleted while there are others, the whole set selected while there are several, and swapped
 * always.
 */
fun toCurrentImageSelection(imagesBaseElement: ImageProjectView): EditorFocus.ImageFocus? =
    toImageSelection(imagesBaseElement, imagesBaseElement.state.currentImageUri)

/** The focus on the photo [uri] of a photos base, or null when the base does not hold it. */
fun toImageSelection(imagesBaseElement: ImageProjectView, uri: Uri): EditorFocus.ImageFocus? {
    // The base's frames, in playing order (the frame strip's), not only the photos shown now.
    val index = imagesBaseElement.state.selectedImageUris.indexOf(uri)
    if (index < 0) return null
    return EditorFocus.ImageFocus(
        imageUri = uri,
        frameIndex = index,
        deleteEnabledProvider = { imagesBaseElement.state.selectedImageUris.size > 1 },
        selectAllEnabledProvider = { imagesBaseElement.state.selectedImageUris.size > 1 },
        swapEnabledProvider = { true },
    )
}

/** The focus on all the photos of a photos base. */
fun toStickerList(imagesBaseElement: ImageProjectView): EditorFocus.AllImagesFocus =
    EditorFocus.AllImagesFocus(imagesBaseElement.state.selectedImageUris)
