/*
 * Draws the texture currently held by RoxLoadOperation onto a black background, inside a GL view
 * that renders continuously. The shape and its draw program come from GlLazy wrappers around the
 * two factories. Each frame binds the program to the shape, passes the texture, draws and unbinds.
 * When a redraw has been requested, another render is queued.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.BackendGlView

/**
 * View to show the thumbnail of the loaded texture.
 */
open class ThumbnailView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BackendGlView(
  context,
  attrs,
  defStyleAttr
) {

  override val isContinuousRender = true
  private val shapeLazy = GlLazy(ShapeFactory)
  private val shapeDrawProgramLazy = GlLazy(ShapeDrawProgramFactory)

  private val shape by shapeLazy
  private val shapeDrawProgram by shapeDrawProgramLazy

  public override fun drawThumbnail() {
    GLES20.glClearColor(0f, 0f, 0f, 1f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

    // With no current texture, only the black clear is shown for this frame.
    RoxLoadOperation.getCurrentTexture()?.apply {
      shapeDrawProgram.setTextureType(textureType)
      shape.enable(shapeDrawProgram)
      shapeDrawProgram.setTexture(this)
      shape.draw()
      shape.disable()
    }

    if (isRedrawRequested) {
      // Posting runs the render request later on the UI thread, outside this draw call.
      post {
        requestGlRender()
      }

    }
  }
}
