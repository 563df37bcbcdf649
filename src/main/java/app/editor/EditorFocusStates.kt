package app.editor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** A focus on the photos of an animated sticker's base (all of them, or one). */
interface MediaFocus

/** How the photos of an animated sticker's base take touches, from the editor's focus. */
sealed class ImageFocusUiState {
    /** Touches on the photos are blocked; [dimmed] when a panel over them has the focus. */
    data class Blocking(val dimmed: Boolean) : ImageFocusUiState()

    /** A photo is being opened for editing. */
    object Loading : ImageFocusUiState()

    object Normal : ImageFocusUiState()
}

/** What the project's "next" button makes. */
sealed class OutputKind {
    /** A still sticker; [hasBaseMedia] when a photo is its base. */
    data class Static(val hasBaseMedia: Boolean) : OutputKind()

    /** An animated sticker, from a video or several photos. */
    object Animated : OutputKind()
}

/**
 * Whether the photos of an animated sticker's base can be picked and reordered: only while one of
 * them (or all) has the focus and no element is selected.
 */
class ImageFrameState {
    var isFrameEditable: Boolean by mutableStateOf(false)
        private set

    fun update(focus: EditorFocus, isElementSelected: Boolean) {
        isFrameEditable = focus is MediaFocus && !isElementSelected
    }
}
