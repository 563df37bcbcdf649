/*
 * Creates a new GlRect of the default shape type on every invocation.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.ShapeType

/** @suppress */
internal object ShapeFactory : Function0<GlRect> {
  override fun invoke() = GlRect(ShapeType.DEFAULT, true)
}
