package app.editor.mapping

import analytics2.MediaType2 as MediaTypeAnalytics
import analytics2.StickerType2 as StickerTypeAnalytics
import com.linecorp.caldanor.editor.element.project.ContentFitElement
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import com.linecorp.caldanor.editor.element.project.TransformableElementView
import com.linecorp.caldanor.editor.element.project.VideoBaseElement

/** Maps the base media view to its media type; null means there is no base media. */
internal fun TransformableElementView?.toMediaKind(): MediaTypeAnalytics =
  when (this) {
    is VideoBaseElement -> MediaTypeAnalytics.VIDEO
    is ContentFitElement -> MediaTypeAnalytics.IMAGE
    // No base media maps to NONE, which matches ProjectBaseType.Empty in the other mapping.
    null -> MediaTypeAnalytics.NONE
  }

// Video and playable images are animated; other images and no base media are static.
internal fun TransformableElementView?.toPlaybackMode(): StickerTypeAnalytics =
  when (this) {
    is VideoBaseElement -> StickerTypeAnalytics.ANIMATED
    is ImageProjectView -> StickerTypeAnalytics.ANIMATED
    is ContentFitElement -> StickerTypeAnalytics.STATIC
    // No base media counts as static, which matches ProjectBaseType.Empty.toPlaybackMode().
    null -> StickerTypeAnalytics.STATIC
  }
