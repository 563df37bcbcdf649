package app.editor.project

import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.util.Size
import com.linecorp.caldanor.editor.element.project.ElementTransformSource
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.model.StickerCreationSource

/**
 * Immutable input for composing an image project.
 */
class ImageCompositionInput(
    val imageUri: Uri?,
    val creationSource: StickerCreationSource?,
    val mediaTransformMatrix: Matrix = Matrix(),
    val elementEncodeImageSources: List<ElementTransformSource> = emptyList(),
    val compositionSize: Size,
    val appliedFilters: List<Filter> = emptyList(),
    val maxWindowSize: Point,
) : CompositionInput
