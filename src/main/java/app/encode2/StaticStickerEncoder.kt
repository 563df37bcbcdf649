/*
 * Contract for encoding a static image composition, with an optional sticker image being edited,
 * into a stream of progress events.
 */
package app.encode2

import android.content.Context
import app.editor.project.ImageCompositionInput
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import kotlinx.coroutines.flow.Flow

interface StaticStickerEncoder {
    /**
     * Not a suspend function, so it can be called outside a coroutine; progress comes through the
     * returned Flow.
     */
    fun encode(
        activityContext: Context,
        staticStickerProject: ImageCompositionInput,
        projectCompositionString: String,
        lanviLio: LanviLio,
        editingStickerImage: StickerImage?,
    ): Flow<EncodeProgress>
}
