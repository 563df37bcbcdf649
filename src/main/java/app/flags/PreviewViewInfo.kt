package app.flags

import android.util.Size
import androidx.compose.ui.unit.Density

/**
 * Groups the preview size with its density so both travel as one value.
 */
data class PreviewViewInfo(
    val previewSize: Size,
    val density: Density,
)
