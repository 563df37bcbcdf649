/*
 * Read-only view of editor playback and image selection, including a SharedFlow that emits
 * Duration values.
 */
package app.editor

import android.net.Uri
import kotlinx.coroutines.flow.SharedFlow
import kotlin.time.Duration

interface EditorState {
    val duration: Long
    val position: Long
    val stateFlow: SharedFlow<Duration>
    val selectedImageUris: List<Uri>
    val currentImageUri: Uri
    val allImageUris: List<Uri>
    val isPlaying: Boolean
}
