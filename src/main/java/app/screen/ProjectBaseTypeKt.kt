/*
 * Maps a nullable project base type to the analytics media type.
 */
package app.screen

import analytics2.MediaType2
import com.linecorp.caldanor.editor.model.project.ProjectBaseType

fun ProjectBaseType?.toProjectMediaType() =
    when (this) {
        is ProjectBaseType.Video -> MediaType2.VIDEO
        is ProjectBaseType.Image -> MediaType2.IMAGE
        is ProjectBaseType.Empty -> MediaType2.NONE
        // Null falls back to NONE, the same as Empty, so callers cannot tell the two apart from
        // the result.
        null -> MediaType2.NONE
    }
