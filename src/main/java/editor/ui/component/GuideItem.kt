package editor.ui.component

/**
 * Visible only in this file; equality compares all three fields.
 */
private data class GuideItem(
    val titleResId: Int,
    val descriptionResId: Int,
    val assetName: String
)
