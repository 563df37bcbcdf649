/*
 * Builds the two pieces an overlay layer needs: a full-size ImageView attached to a given
 * FrameLayout, and an animation loader picked by the kind of FrameImage source. The public methods
 * only forward to private helpers.
 */
package obdenex.ui.widget

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import lanmetec.FrameImage
import com.github.penfeizhou.animation.loader.FileLoader as FileImageLoader
import com.github.penfeizhou.animation.loader.Loader as ImageLoader
import com.github.penfeizhou.animation.loader.ResourceStreamLoader as ResourceImageLoader

object DrawableFactory {
    fun createImageView(layout: FrameLayout): ImageView {
        return addImageView(layout)
    }

    fun createDrawable(source: FrameImage, context: Context): ImageLoader {
        return createDrawableFromSource(source, context)
    }

    private fun addImageView(layout: FrameLayout): ImageView {
        return ImageView(layout.context).also {
            // Each new view fills the layout, and FrameLayout draws children in the order added,
            // so a later call stacks its view above earlier ones.
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layout.addView(it, params)
        }
    }

    /**
     * Resource items are loaded by their resource id, file items by their absolute path.
     */
    private fun createDrawableFromSource(source: FrameImage, context: Context): ImageLoader =
        when (source) {
            is FrameImage.ResourceItem -> ResourceImageLoader(context, source.resId)
            is FrameImage.FileItem -> FileImageLoader(source.file.absolutePath)
        }
}
