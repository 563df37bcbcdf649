/*
 * When disposed, it releases the thumbnail provider held by the Ready state it was given.
 */
package mivodex

import androidx.compose.runtime.DisposableEffectResult

class ThumbnailDisposable(
    private val state: ThumbnailState,
) : DisposableEffectResult {
    override fun dispose() {
        (state as ThumbnailState.Ready).videoThumbnailProvider.release()
    }
}
