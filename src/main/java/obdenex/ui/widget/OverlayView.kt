/*
 * Shows an overlay as two stacked image layers: a mask dimmed by the scrim color, and an optional
 * frame drawn above it. setOverlaySource turns each FrameImage into a drawable after checking
 * isDecodable on the IO dispatcher, and picks a loader-based or bitmap-based drawable from that
 * result. It keeps the ApngDrawable results in a list that the playback calls act on. Every public
 * action goes to a SuspendableRunnableHandler built on a main-thread coroutine scope.
 */
package obdenex.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import app.obdenex.overlay.isDecodable
import app.drawable.BitmapLoadingDrawable
import app.drawable.DimmedImageDrawable
import app.drawable.DimmedLoaderDrawable
import app.imageutil.SuspendableRunnableHandler
import apng.ApngDrawable
import lanmetec.FrameImage
import lanmetec.OverlaySource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

class OverlayView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    @ColorInt
    private var scrimColor: Int = Color.parseColor("#BF000000")

    private val scope = CoroutineScope(Dispatchers.Main)
    private val queue = SuspendableRunnableHandler(scope)
    /**
     * Holds only those drawables from the last setOverlaySource that are ApngDrawable instances,
     * and the playback calls act on these alone.
     */
    private val drawables = arrayListOf<ApngDrawable>()

    /**
     * Cancels the coroutine scope, and any work still running in it, when the view is finalized.
     */
    protected fun finalize() = scope.cancel()

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * The color is read only when drawables are built, so a change shows after the next
     * setOverlaySource.
     */
    fun setScrimColor(@ColorInt scrimColor: Int) {
        this.scrimColor = scrimColor
    }


    fun pause() = queue.post { drawables.forEach { it.pause() } }
    fun restart() = queue.post { drawables.forEach { it.restart() } }
    fun resume() = queue.post { drawables.forEach { it.resume() } }
    fun seek(time: Long) = queue.post { drawables.forEach { it.seek(time) } }
    fun stop() = queue.post { drawables.forEach { it.stop() } }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }


    //region Drawable Handlers
    private val apngView: ImageView = DrawableFactory.createImageView(this)
    /**
     * Declared after apngView, so this view is added second and drawn above the mask layer.
     */
    private val frameView: ImageView = DrawableFactory.createImageView(this)


    fun setOverlaySource(overlaySource: OverlaySource?) = queue.post {
        // Stop all the APNG
        drawables.forEach { it.stop() }
        drawables.clear()

        // If there's no template to apply, clean the drawables. Otherwise, set the drawables.
        if (overlaySource == null) {
            apngView.setImageDrawable(null)
            frameView.setImageDrawable(null)
        } else {
            val isApngCompatible = withContext(Dispatchers.IO) {
                overlaySource.mask.isDecodable(context)
            }
            createOverlayDrawable(context, overlaySource.mask, isApngCompatible, true)
                .also { apngView.setImageDrawable(it) }
                .also { if (it is ApngDrawable) drawables.add(it) }
                .let { (it as? ApngDrawable)?.start() }

            // Decode frame image source image
            overlaySource.frame
                ?.let {
                    // When frame is null the chain yields null, which clears frameView and adds
                    // nothing to the list.
                    val isApngCompatible = withContext(Dispatchers.IO) {
                        it.isDecodable(context)
                    }
                    createOverlayDrawable(context, it, isApngCompatible, false)
                }
                .also { frameView.setImageDrawable(it) }
                .also { if (it is ApngDrawable) drawables.add(it) }
                .let { (it as? ApngDrawable)?.start() }
        }
    }

    private fun createOverlayDrawable(
        context: Context,
        source: FrameImage,
        isAPNG: Boolean,
        isAffectedByScrim: Boolean
    ): Drawable {
        if (isAPNG) {
            val apngDrawable = if (isAffectedByScrim) {
                DimmedLoaderDrawable(DrawableFactory.createDrawable(source, context), scrimColor)
            } else {
                ApngDrawable(DrawableFactory.createDrawable(source, context))
            }
            // Loader-based drawables are started here, before the caller attaches them to a view.
            apngDrawable.start()
            return apngDrawable
        } else {
            // Still images get a bitmap-loading drawable, dimmed by the scrim only for the mask.
            return if (isAffectedByScrim) {
                DimmedImageDrawable(context, source, scrimColor)
            } else {
                BitmapLoadingDrawable(context, source)
            }
        }
    }
    //endregion
}
