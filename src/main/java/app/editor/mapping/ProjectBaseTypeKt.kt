package app.editor.mapping

import analytics2.MediaType2 as MediaTypeAnalytics
import analytics2.StickerType2 as StickerTypeAnalytics
import com.linecorp.caldanor.editor.model.project.ProjectBaseType

/** Maps the composition shape to the top-level wire axis (image / video / none). */
internal fun ProjectBaseType.toMediaKind(): MediaTypeAnalytics =
  when (this) {
    is ProjectBaseType.Video -> MediaTypeAnalytics.VIDEO
    is ProjectBaseType.Image -> MediaTypeAnalytics.IMAGE
    is ProjectBaseType.Empty -> MediaTypeAnalytics.NONE
  }

/** Video and playable images are animated; single images and empty projects are static. */
internal fun ProjectBaseType.toPlaybackMode(): StickerTypeAnalytics =
  when (this) {
    is ProjectBaseType.Video -> StickerTypeAnalytics.ANIMATED
    is ProjectBaseType.Image.PlayableImages -> StickerTypeAnalytics.ANIMATED
    is ProjectBaseType.Image.SingleImage -> StickerTypeAnalytics.STATIC
    is ProjectBaseType.Empty -> StickerTypeAnalytics.STATIC
  }
