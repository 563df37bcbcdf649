package app.editor.selection

import android.net.Uri
import app.editor.EditorFocus
import com.linecorp.caldanor.editor.element.project.ImageProjectView

/**
 * The focus on the photo now shown by a photos base, or null when it shows none. A photo can be
 * deleted while there are others, the whole set selected while there are several, and swapped
 * always.
 */
fun toCurrentImageSelection(imagesBaseElement: ImageProjectView): EditorFocus.ImageFocus? {
    val state = imagesBaseElement.state
    val uris = state.allImageUris
    val index = uris.indexOf(state.currentImageUri)
    if (index < 0) return null
    return EditorFocus.ImageFocus(
        imageUri = state.currentImageUri,
        frameIndex = index,
        deleteEnabledProvider = { imagesBaseElement.state.allImageUris.size > 1 },
        selectAllEnabledProvider = { imagesBaseElement.state.allImageUris.size > 1 },
        swapEnabledProvider = { true },
    )
}

/** The focus on the photo [uri] of a photos base, or null when the base does not hold it. */
fun toImageSelection(imagesBaseElement: ImageProjectView, uri: Uri): EditorFocus.ImageFocus? =
    toCurrentImageSelection(imagesBaseElement)?.let {
        val index = imagesBaseElement.state.allImageUris.indexOf(uri)
        if (index < 0) null else it.copy(imageUri = uri, frameIndex = index)
    }

/** The focus on all the photos of a photos base. */
fun toStickerList(imagesBaseElement: ImageProjectView): EditorFocus.AllImagesFocus =
    EditorFocus.AllImagesFocus(imagesBaseElement.state.allImageUris)
