/*
 * Immutable snapshot of object selection state; callers copy it with changed fields to update,
 * then read the derived flags.
 */
package app.flags

import android.graphics.Bitmap

data class ObjectSelectionUiState(
    val sourceBitmap: Bitmap? = null,
    val previewBitmap: Bitmap? = null,
    val isLoading: Boolean = false,
    val isProcessing: Boolean = false,
    val isSaving: Boolean = false,
    val strokeCount: Int = 0,
    val error: ObjectSelectionStage? = null,
) {
    /**
     * True only with a source bitmap present, no loading, processing or saving flag set, and error
     * null.
     */
    val isIdle: Boolean
        get() = sourceBitmap != null && !isLoading && !isProcessing && !isSaving && error == null

    val isReady: Boolean
        get() = sourceBitmap != null && !isLoading && !isProcessing && !isSaving && error == null

    val hasStrokes: Boolean
        get() = strokeCount > 0
}
