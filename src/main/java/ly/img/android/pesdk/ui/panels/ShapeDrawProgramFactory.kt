/*
 * Creates a fresh GlProgramShapeDraw on every invocation.
 */
package ly.img.android.pesdk.ui.panels

import glprograms.GlProgramShapeDraw

/** @suppress */
internal object ShapeDrawProgramFactory : Function0<GlProgramShapeDraw> {
  override fun invoke() = GlProgramShapeDraw()
}
