package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import ly.img.android.AppContext
import ly.img.android.EditorProduct
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ResourceImageUtils
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * ImageView that can show an [ImageSource]. Sources that are not static resources are loaded on a worker thread.
 */
open class ImageSourceView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), ProviderState.Listener {
  /**
   * Both content fields are read from the worker thread as well as the main thread.
   */
  @Volatile
  private var pendingContent: ImageContent? = null

  @Volatile
  private var currentContent: ImageContent? = null

  /**
   * Each new content gets the next id. Worker copies pass their id explicitly, so the counter is
   * not advanced for them.
   */
  private var nextContentId = 0

  /**
   * Only useful to disable gif support
   */
  private var sourceMode = EditorProduct.fromContext(context)

  /**
   * If `true`, the previous image stays visible while a new source is loaded.
   */
  var lazyUpdate = false


  private val sourceLoader: SourceLoader = SourceLoader()
  val stateHandler = try { StateHandler.fromContext(context) } catch (e: StateHandler.StateHandlerNotFoundException) { null }

  /**
   * @return the current [ImageSource].
   */
  val currentImageSource: ImageSource?
    get() = currentContent?.imageSource

  fun hasSourceAndBitmap(): Boolean = currentContent?.imageSource != null && currentContent?.bitmap != null

  fun hasPendingContent(): Boolean = pendingContent != null
  /**
   * Registers this view at the [ProviderState], if a [StateHandler] is available.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    stateHandler?.let { it.getStateModel(ProviderState::class)?.addListener(this) }
  }

  /**
   * Unregisters this view from the [ProviderState], if a [StateHandler] is available.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stateHandler?.let { it.getStateModel(ProviderState::class)?.removeListener(this) }
  }


  /**
   * Starts loading pending content once this view gets its first non-zero size.
   *
   * @param w         Current width of this view.
   * @param h         Current height of this view.
   * @param oldW      Old width of this view.
   * @param oldH      Old height of this view.
   */
  override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
    super.onSizeChanged(w, h, oldW, oldH)
    // Loading starts only on the first change from unmeasured to a real size. Later resizes do not
    // reload.
    if (oldW <= 0 && oldH <= 0 && w > 0 && h > 0) {
      // if our view changed and was not initialized then try to load if needed
      if (pendingContent != null) {
        sourceLoader.start()
      }
    }
  }

  /**
   * Set the source and set the content of this view.
   */
  override fun setImageBitmap(bitmap: Bitmap?) {
    setContent(ImageContent(bitmap = bitmap))
  }

  override fun setImageDrawable(drawable: Drawable?) {
    setContent(ImageContent(drawable = drawable))
  }

  /**
   * Set the source and set the content of this view.
   */
  override fun setImageResource(resId: Int) {
    setContent(ImageContent(resourceId = resId))
  }


  /**
   * Set the source and set the state of this view.
   */
  fun setImageSource(imageSource: ImageSource?) {
    imageSource?.setContext(context)
    setContent(ImageContent(imageSource = imageSource))
  }

  /**
   * Set content on this view. ImageSource content may be loaded on a background thread.
   *
   * @param b Content to be set on view.
   */
  private fun setContent(b: ImageContent) {
    // The bitmap is checked first, so a worker result that carries both a bitmap and its source
    // shows the bitmap. Clearing forceLoad stops the same source from loading again.
    if(b.bitmap != null) {
      pendingContent = null
      super.setImageBitmap(b.bitmap)
      b.imageSource?.forceLoad = false
    } else if (b.resourceId != 0) {
      pendingContent = null
      super.setImageResource(b.resourceId)
    } else if (b.drawable != null) {
      pendingContent = null
      super.setImageDrawable(b.drawable)
    } else if (b.imageSource != null) {
      // check if image source really changed
      if (b.imageSource != currentContent?.imageSource
        || b.imageSource.forceLoad
      ) {
        if (b.needsAsyncLoad) {
          pendingContent = b
          // Without lazyUpdate the old image is cleared at once instead of staying until the load
          // finishes.
          if (!lazyUpdate) {
            super.setImageDrawable(null)
          }
          sourceLoader.start()
        } else {
          pendingContent = null
          super.setImageResource(
            b.imageSource.getResourceId()
          )
        }
      }
    } else {
      pendingContent = null
      super.setImageDrawable(null)
    }
    currentContent = b
  }

  /**
   * Handles loaded result from worker thread to the UI thread.
   */
  private fun setContentFromWorker(b: ImageContent) {
    ThreadUtils.runOnMainThreadAndWait {
      // Only the result of the latest request is applied; a stale result is dropped and the loader
      // restarts for the newer pending content.
      if(pendingContent?.id == b.id) {
        setContent(b)
      } else if (pendingContent != null) { // if another loader was started start it again
        sourceLoader.start()
      }
    }
  }

  /**
   * Content shown by this view.
   */
  private inner class ImageContent (
      val id: Int = nextContentId++,
      val resourceId: Int = 0,
      val bitmap:Bitmap? = null,
      val drawable: Drawable? = null,
      val imageSource: ImageSource? = null
  ) {
    /**
     * The scale type is captured when the content is created. Changing it later does not affect
     * this content.
     */
    private val isScaled: Boolean = scaleType != ImageView.ScaleType.CENTER

    private var sourceSize = ImageSize(0, 0)
    private var resolvedSize = ImageSize(0, 0)

    /**
     * Static resource images are set synchronously. Everything else is loaded by the worker.
     */
    val needsAsyncLoad: Boolean = imageSource != null && (!imageSource.hasResourceId() || !imageSource.isStaticImage())

    /**
     * Returns the size of our image view. If our view is not measured yet, the size is read on the main thread.
     */
    private fun measureSourceSize(): ImageSize {
      // we did not measure our frame yet so we don't know our target size for scaled content
      if (sourceSize.isZero()) {
        val w = this@ImageSourceView.width
        val h = this@ImageSourceView.height
        // is our frame measured?
        if (w > 0 && h > 0) {
          sourceSize = ImageSize(w, h)
        } else { // size is zero because our size in the UI did not happened
          // Blocks the worker until the main thread reads the size, which may still be zero.
          ThreadUtils.runOnMainThreadAndWait {
            sourceSize = ImageSize(this@ImageSourceView.width, this@ImageSourceView.height)
          }
        }
      }
      return sourceSize
    }

    /**
     * Returns resovled size for this content that is used for loading an image fr a view.
     */
    fun getResolvedSize(): ImageSize {
      // Zero means not resolved yet, so a zero result is computed again on the next call. The
      // final fallback 1x1 is never zero.
      if(resolvedSize.isZero()) {
        resolvedSize = when {
          // view is scaled so we need to find our frame size
          isScaled ->
            measureSourceSize()
          bitmap != null ->
            ImageSize(bitmap.width, bitmap.height)
          drawable != null -> {
            val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else measureSourceSize().width
            val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else measureSourceSize().height
            ImageSize(width, height)
          }
          resourceId != 0 -> {
            val size: IntArray = ResourceImageUtils.getImageSize(AppContext.get(), resourceId)
            ImageSize(size[0], size[1])
          }
          imageSource != null ->
            imageSource.getSize()
          else ->
            ImageSize(1,1)
        }
      }
      return resolvedSize
    }
  }

  /**
   * Runs on a worker thread to load the pending content of this view.
   */
  inner class SourceLoader internal constructor() :
    ThreadUtils.WorkerThreadRunnable(
      "ImageSourceView-SourceLoader" + System.identityHashCode(this@ImageSourceView) + System.identityHashCode(null)
    ) {

    /**
     * Loads the pending image data and passes it to [setContentFromWorker].
     */
    override fun run() {
      val self = ThreadUtils.runOnMainThreadAndWait { pendingContent } ?: return
      // without an image source there is nothing to load
      val source = self.imageSource ?: return
      val size = self.getResolvedSize()
      // With no size yet, the request goes back unloaded; unless forceLoad is set, it stays
      // pending until onSizeChanged restarts the loader.
      val c = if(size.isZero()) {
        self
      } else if (gifDrawableEnabled && sourceMode != EditorProduct.PESDK && source.getImageFormat() == ImageFileFormat.GIF) {
        // Passing self.id keeps the request id, so setContentFromWorker accepts this result
        // instead of treating it as stale.
        ImageContent(id = self.id, drawable = source.getDrawable(), imageSource = source)
      } else if (source.isStateful()) {
        // loads a state list bitmaps for buttons
        ImageContent(id = self.id, drawable = source.createStateListDrawable(size), imageSource = source)
      } else {
        val loadedBitmap = source.getBitmap(size.width, size.height, true, drawableState)
        ImageContent(id = self.id, bitmap = loadedBitmap, imageSource = source)
      }

      setContentFromWorker(c)
    }
  }

  companion object {
    /**
     * Enable or disable gif image support
     */
    @JvmField
    var gifDrawableEnabled = true
  }

}
