/*
 * Contract for encoding an animated composition, together with its composition string and optional
 * sticker image, into a stream of progress events.
 */
package app.encode2

import android.content.Context
import app.editor.project.AnimatedCompositionInput
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import kotlinx.coroutines.flow.Flow

interface MediaEncoder {
    /**
     * A suspend function, so it must be called from a coroutine.
     */
    suspend fun encode(
        context: Context,
        mediaEncodeProject: AnimatedCompositionInput,
        lanviLio: LanviLio,
        projectCompositionString: String,
        stickerImage: StickerImage?,
    ): Flow<EncodeProgress>
}
