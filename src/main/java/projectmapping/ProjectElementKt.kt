/*
 * Maps project elements, image sources and overlay views to what the editor shows: a resource id,
 * uri, url or data object, and a MaskState. resolveElementValue hands framed elements to
 * resolveImageSourceValue, and that sends shape sources through toShapeKind and toShapeResId.
 * toMaskStyle reads only the overlay view's mask and frame sources.
 */
package projectmapping

import com.linecorp.caldanor.editor.element.project.AbstractProjectElement
import com.linecorp.caldanor.editor.element.project.ColorizableElement
import com.linecorp.caldanor.editor.element.project.EditableProjectElement
import com.linecorp.caldanor.editor.element.project.FramedProjectElement
import com.linecorp.caldanor.editor.element.project.ProjectElement
import app.editor3.AppResources
import app.imagesource.ImageSource
import app.mask2.MaskState
import app.element.image.OverlayElementView
import app.shape.toShapeKind
import app.solvetec.ShapeKind

// Resource id, uri or data that represents this element; null when a framed element has nothing to show.
fun ProjectElement.resolveElementValue(): Any? {
  return when (this) {
    is EditableProjectElement -> AppResources.editableProjectRes
    is ColorizableElement -> this.data
    is FramedProjectElement -> {
      // The frame is tried first. If it is absent or resolves to null (NoneSource), the mask is
      // tried with the mask default. So a frame of DefaultSource yields frameDefaultRes even when
      // a mask is set.
      this.frameImageSource?.resolveImageSourceValue(AppResources.frameDefaultRes)
        ?: this.maskImageSource?.resolveImageSourceValue(AppResources.maskDefaultRes)
    }
    is AbstractProjectElement -> AppResources.abstractProjectRes
  }
}

fun ShapeKind.toShapeResId(): Int {
  return when (this) {
    ShapeKind.CIRCLE -> AppResources.circleRes
    ShapeKind.CIRCLE2 -> AppResources.circle2Res
    ShapeKind.SQUARE -> AppResources.squareRes
    ShapeKind.SQUARE2 -> AppResources.square2Res
    ShapeKind.RECTANGLE -> AppResources.rectangleRes
    ShapeKind.RECTANGLE2 -> AppResources.rectangle2Res
    ShapeKind.HEART -> AppResources.heartRes
    ShapeKind.HEART2 -> AppResources.heart2Res
    ShapeKind.STAR -> AppResources.starRes
    ShapeKind.JAGGY -> AppResources.jaggyRes
  }
}

/**
 * defaultResId is returned only for DefaultSource. ShapeSource ignores it and maps its shape to a
 * fixed resource, e.g. a HEART2 shape gives heart2Res.
 */
fun ImageSource.resolveImageSourceValue(defaultResId: Int): Any? {
  return when (this) {
    is ImageSource.DefaultSource -> defaultResId
    is ImageSource.LocalObdeNexResource -> this.resId
    is ImageSource.LocalSource -> this.uri
    is ImageSource.RemoteSource -> this.url
    is ImageSource.ElleTo -> this.uri
    ImageSource.NoneSource -> null
    is ImageSource.ShapeSource -> this.shapeMask.toShapeKind().toShapeResId()
  }
}

fun OverlayElementView?.toMaskStyle(): MaskState {
  // A null view always maps to Unapplied, so callers may pass a view that is not there.
  if (this == null) {
    return MaskState.Unapplied
  }

  val maskImageSource = this.maskImageSource

  // A ShapeSource mask wins over any frame. For example, a SQUARE mask gives ShapeApplied(SQUARE)
  // whatever the frame source is.
  return when (maskImageSource) {
    is ImageSource.ShapeSource -> {
      val shape = maskImageSource.shapeMask.toShapeKind()
      MaskState.ShapeApplied(shape)
    }
    else -> {
      val frameImageSource = this.frameImageSource

      // Needs both the frame and the mask to be ElleTo; the id comes from the frame.
      if (frameImageSource is ImageSource.ElleTo && maskImageSource is ImageSource.ElleTo) {
        MaskState.ObdeNexApplied(frameImageSource.sourceId)
      } else {
        MaskState.Unapplied
      }
    }
  }
}
