package zenretia

import android.graphics.Bitmap
import imagegen.ArtStyle
import kotlinx.coroutines.flow.StateFlow
import zenretia.ui.ImageLoadState

/**
 * What the AI sticker screen draws its cards from: the picture with the mask of the chosen object,
 * and the state of the sticker generated from them.
 */
interface ZenreTiaProcessor {
    /** The source picture and its object's mask; null until both are loaded. */
    val sourceInput: StateFlow<Input?>

    val imageLoadState: StateFlow<ImageLoadState>

    /** Generates a new sticker of [style] from [input]; a generation still running is dropped. */
    fun apply(input: Input, style: ArtStyle)

    data class Input(val source: Bitmap, val mask: Bitmap)
}
