package app.editor

import android.net.Uri
import v10.f0_2
import j10.b_2

interface EditorState {
    val duration: Long
    val position: Long
    val stateFlow: f0_2<b_2>
    val selectedImageUris: List<Uri>
    /**
     * This is non-null, so implementers must always provide a current image.
     */
    val currentImageUri: Uri
    val allImageUris: List<Uri>
    val isPlaying: Boolean
}
