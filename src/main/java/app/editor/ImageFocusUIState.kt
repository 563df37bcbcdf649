/*
 * Immutable snapshot of image selection and playback state for the UI.
 */
package app.editor

import android.net.Uri

data class ImageFocusUIState(
    val selectedImageUriList: List<Uri>,
    val allImageUriList: List<Uri>,
    val isSelectedUriListVisible: Boolean,
    val isPlaying: Boolean,
) {

    /**
     * Computed once at construction. It is true when every URI in allImageUriList appears in the
     * selection, and also when allImageUriList is empty.
     */
    val isAllSelected: Boolean = selectedImageUriList.containsAll(allImageUriList)
}
