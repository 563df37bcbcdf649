package editor.ui.component

/**
 * Visible only in this module; equality compares all three fields.
 */
internal data class GuideItem(
    val titleResId: Int,
    val descriptionResId: Int,
    val assetName: String
)
