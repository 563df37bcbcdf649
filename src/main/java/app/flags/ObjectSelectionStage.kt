/*
 * Three stages, declared without values; ObjectSelectionUiState stores one in error.
 */
package app.flags

enum class ObjectSelectionStage {
    IMAGE_LOADING,
    SEGMENTATION,
    SAVING
}
