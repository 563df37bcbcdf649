/*
 * Shows a set of still images on the editor canvas, one ElementContainerView per image, with
 * StaticImagePlayer choosing the frames and handing them to render through its callback. Each
 * image's position, rotation, scale and size live in transformStates, keyed by URI. A transform
 * that arrives from a layer before the image has a bitmap size waits in pendingTransformStates and
 * is merged in when that image is first rendered. Touch edits on a container are written back by
 * saveImageTransform, currentLayer turns URIs, transforms and filters into an ImageMediaLayer, and
 * applyLayer or applyLayerTransform restore them. interactionTarget, set from the editor's focus,
 * decides whether touches move this whole view or the first image container.
 */
package com.linecorp.caldanor.editor.element.project

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.util.Size
import android.util.SizeF
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.core.net.toUri
import androidx.core.view.isVisible
import filter.FilterCategory
import com.linecorp.caldanor.filter.core.Filter
import app.editor.EditorState
import app.editor.ElementVisibility
import app.editor.ImageFocusUiState
import app.editor.project.ImagesBaseElementState
import image.filter.view.RenderBitmapInfo
import coil.Coil
import kotlinx.coroutines.flow.SharedFlow
import app.imagesource.ImageLayer
import app.imagesource.ImageMediaLayer
import app.imagesource.Layer
import app.sticker.mapper.anchorX
import app.sticker.mapper.anchorY
import app.sticker.mapper.toFilterModels
import app.sticker.mapper.toFilters
import filter.model.FilterData
import app.overlay.EditableItem
import app.overlay.Playback
import app.extension.ScaleType
import app.extension.computeScale
import kotlin.math.ceil
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class ImageProjectView(context: Context) : ContentFitElement(context), Playback, StaticImagePlayer.Listener {
  /**
   * Pairs a container with the URI it currently shows: Uri.EMPTY when addImageContainer creates
   * it, then null once render finds no frame for that slot, so the many `uri != null` filters
   * still keep never-rendered containers.
   */
  private data class ImageViewInfo(val imageView: ElementContainerView, val uri: Uri?)

  /**
   * A null render list becomes an empty one, and render then hides and clears every container.
   */
  val imagePlayer =
    StaticImagePlayer(
      context,
      Coil.imageLoader(context),
    ) { renderInfos ->
      render(renderInfos ?: emptyList())
    }

  /**
   * A Compose state list, so the derivedStateOf in state recomputes its URI list whenever an entry
   * is added or replaced.
   */
  private val imageContainers =
    mutableStateListOf<ImageViewInfo>()
  /**
   * Entries are created on an image's first render, overwritten by touch edits and layer restores,
   * rescaled by relayout, and dropped by setImages and removeImages.
   */
  private val transformStates: MutableMap<Uri, ImageTransformState> = mutableMapOf()

  /**
   * Filled by addLayerState only when the URI has no transform yet; createTransformState removes
   * the entry when it uses it, so each pending state is merged at most once.
   */
  private val pendingTransformStates: MutableMap<Uri, ImageTransformState> = mutableMapOf()

  var interactionTarget: ElementVisibility = ElementVisibility.ShownBox

  val state: EditorState =
    object : EditorState {
      // mapNotNull drops slots that render has hidden but keeps Uri.EMPTY from containers that
      // have not rendered yet.
      private val uris by derivedStateOf {
        imageContainers.mapNotNull { imageViewInfo -> imageViewInfo.let { it.uri } }
      }

      override val isPlaying: Boolean
        get() = imagePlayer.isPlaying
      override val stateFlow: SharedFlow<Duration>
        get() = imagePlayer.playbackTimeFlowValue
      override val duration: Long
        get() = imagePlayer.frameDuration.inWholeMilliseconds
      override val position: Long
        get() = imagePlayer.duration.inWholeMilliseconds
      override val selectedImageUris: List<Uri>
        get() = imagePlayer.imageUris
      // With exactly one known URI that URI is returned directly; otherwise the player's current
      // URI is used, or Uri.EMPTY when it has none.
      override val currentImageUri: Uri
        get() = if (allImageUris.size == 1) allImageUris.first() else imagePlayer.currentUri ?: Uri.EMPTY
      override val allImageUris: List<Uri>
        get() = uris
    }

  init {
    addImageContainer()
    imagePlayer.listeners.add(this)
  }

  /**
   * Creates fit transforms for player images that lack one, using their decoded sizes. The fade
   * runs only when no image had a transform before this call, which in practice means the first
   * render of a fresh set.
   */
  override fun onImagesRendered() {
    imagePlayer.imageUris
      .filter { transformStates[it] == null }
      .let { uris ->
        uris.forEach { uri ->
          imagePlayer.imageSizesMap[uri]?.let { imageSize ->
            transformStates[uri] = createTransformState(uri, imageSize)
          }
        }
        // Fade in once every image has got its first transform.
        if (uris.size == imagePlayer.imageUris.size) {
          // Drops to fully transparent first so the animation always runs from 0 to 1, whatever
          // the alpha was before.
          alpha = 0f
          animate().alpha(1f).setDuration(300L)
        }
      }
  }

  override val anchorInEditArea: PointF
    get() {
      // The anchor is the center of the union of all image bounds, mapped through the view's
      // matrix; for bounds (0, 0, 200, 100) the center is (100, 50) before mapping.
      val boundingRect = getAllImagesBoundingRect()

      val currentCenter =
        PointF(
          (boundingRect.right + boundingRect.left) / 2f,
          (boundingRect.bottom + boundingRect.top) / 2f
        )
      val mappedPoint = FloatArray(2)
      // An identity matrix with the view matrix post-concatenated equals a copy of the view
      // matrix, so the view's own matrix object is not changed.
      Matrix()
        .apply {
          postConcat(matrix)
        }.mapPoints(mappedPoint, floatArrayOf(currentCenter.x, currentCenter.y))
      return PointF(mappedPoint[0], mappedPoint[1])
    }

  /**
   * Every image container gets the same filter calls, so the first container that shows an image
   * stands for all of them.
   */
  override val currentAppliedFilters: List<Filter>
    get() =
      imageContainers
        .firstOrNull { it.uri != null }
        ?.imageView
        ?.gpuImageView
        ?.currentAppliedFilters
        ?: emptyList()

  /**
   * Builds a fresh Matrix for each stored transform on every read, including transforms for URIs
   * the player no longer lists.
   */
  val frameMatrixMap: Map<Uri, Matrix>
    get() =
      transformStates.mapValues { (_, imageTransformState) ->
        imageTransformState.toTransformMatrix()
      }

  override val selectable: Boolean
    get() {
      // ShownBox makes this view not selectable, while HiddenBox makes it selectable because
      // touches go to the first image container.
      return when (val target = interactionTarget) {
        is ElementVisibility.ShownBox -> false
        is ElementVisibility.HiddenBox -> true
        is ElementVisibility.BaseElement -> target.showBoundingBox
      }
    }

  override val transformationTarget: EditableItem
    get() {
      // first() needs at least one container; init adds one and the shown code never removes
      // containers.
      return when (val target = interactionTarget) {
        is ElementVisibility.ShownBox -> this
        is ElementVisibility.HiddenBox -> imageContainers.first().imageView
        is ElementVisibility.BaseElement -> this
      }
    }

  /**
   * Replaces the stored transform outright, unlike addLayerState, which merges. It is pushed to
   * the container only if one already shows that URI; otherwise render applies it on the next
   * frame through getOrPut.
   */
  fun applyLayerTransform(layer: ImageLayer) {
    val uri = layer.imageSourcePath.toUri()
    val transformState = ImageTransformState.fromLayer(layer)
    transformStates[uri] = transformState

    imageContainers
      .firstOrNull { it.uri == uri }?.imageView
      ?.let { it.applyTransform(transformState) }
  }

  /**
   * Only transforms of images still in the player count. RectF.union ignores an empty rectangle,
   * so the empty start value is replaced by the first real bounds, and the result stays empty when
   * there are no transforms.
   */
  private fun getAllImagesBoundingRect(): RectF {
    return transformStates
      .filter { (uri, state) -> imagePlayer.imageUris.contains(uri) }
      .values
      .fold(RectF()) { acc, state ->
        acc.apply { union(state.getMappedBounds()) }
      }
  }

  /**
   * Bounds in local units times the view's scale; a union 200 wide with scaleX 1.5 gives a width
   * of 300.
   */
  override val sizeInEditArea: SizeF
    get() {
      val boundingRect = getAllImagesBoundingRect()

      val width = (boundingRect.right - boundingRect.left) * scaleX
      val height = (boundingRect.bottom - boundingRect.top) * scaleY
      return SizeF(width, height)
    }

  override suspend fun renderPreview() {
    imagePlayer.checkImagesAccessible()
  }

  fun startPlayback() {
    imagePlayer.refreshDisplay()
  }

  fun play() {
    imagePlayer.play()
  }

  override fun onSizeChanged(
    w: Int,
    h: Int,
    oldw: Int,
    oldh: Int,
  ) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Keeps the player's display size in step with this view's measured size.
    imagePlayer.displaySize = Size(w, h)
  }

  /**
   * Refreshes every container's GPU view, including hidden ones.
   */
  override fun updateLayout() {
    imageContainers.forEach {
      it.imageView.gpuImageView.refresh()
    }
  }

  override fun pause() {
    imagePlayer.pause()
  }

  override fun resume() {
    imagePlayer.play()
  }

  /**
   * Stopping only pauses, so playback resumes from the same position.
   */
  override fun stop() {
    imagePlayer.pause()
  }

  override fun seekTo(time: Long) {
    imagePlayer.seekTo(time.milliseconds)
  }

  override fun onPlaybackEnded() {
  }

  override val recordedLayerSnapshot: ImageMediaLayer?
    get() = layerSnapshot as? ImageMediaLayer

  /**
   * Returns the given index, or the current image count when it is null. With three images and a
   * null index the new URIs are appended and 3 is returned; an index outside 0..count-1 also
   * appends.
   */
  fun insertImages(
    uris: List<Uri>,
    index: Int?,
  ): Int {
    val idx = index ?: imagePlayer.imageUris.size
    imagePlayer.imageUris.toMutableList()
      .apply {
        if (index != null && index >= 0 && index < imagePlayer.imageUris.size) {
          addAll(index, uris)
        } else {
          addAll(uris)
        }
      }.let { uris ->
        imagePlayer.setImageUris(uris)
      }
    return idx
  }

  override fun onImagesChanged(images: List<Uri>) {
    super.onImagesChanged(images)
  }

  /**
   * Filter, category and cancel events are sent to every container whose URI is not null, keeping
   * all images on the same filters.
   */
  override fun onFilterSelected(filter: Filter) {
    imageContainers
      .filter { it.uri != null }
      .forEach {
        it.imageView.gpuImageView
          .onFilterSelected(filter)
      }
  }

  override fun onCategorySelected(category: FilterCategory) {
    imageContainers
      .filter { it.uri != null }
      .forEach {
        it.imageView.gpuImageView
          .onCategorySelected(category)
      }
  }

  override fun onCancel() {
    imageContainers
      .filter { it.uri != null }
      .forEach {
        it.imageView.gpuImageView
          .onCancel()
      }
  }

  companion object {
    /**
     * Copies every transform field into the layer so that fromLayer can rebuild the same state
     * later.
     */
    private fun Layer.applyTransform(transformState: ImageTransformState) {
      anchorPointX = transformState.anchorPointX
      anchorPointY = transformState.anchorPointY
      rotation = transformState.rotation
      scale = transformState.scale
      width = transformState.width
      height = transformState.height
    }

    private fun createLayer(
      uri: Uri,
      transformState: ImageTransformState?,
      filters: List<FilterData>,
    ): ImageLayer =
      ImageLayer().apply {
        imageSourcePath = uri.toString()
        appliedFilters = filters
        transformState?.let { applyTransform(it) }
      }

    /**
     * Maps the image count to a frame duration: 1 to 5 images give 1 second, 6 to 10 give 2, 11 to
     * 15 give 3 and 16 to 20 give 4. An empty list or more than 20 images gives zero; for example,
     * 7 images give 2 seconds.
     */
    fun List<Uri>.toDefaultDuration(): Duration =
      when (size) {
        in 1 until 6 -> 1.seconds
        in 6 until 11 -> 2.seconds
        in 11 until 16 -> 3.seconds
        in 16 until 21 -> 4.seconds
        else -> Duration.ZERO
      }
  }

  /**
   * Every frame layer and the media layer get the same filter list. Images that have not rendered
   * yet have no transform, so their layers keep ImageLayer's defaults. inWholeSeconds truncates,
   * so 1500 ms is stored as 1.
   */
  override val currentLayer: ImageMediaLayer get() {
    val filters = currentAppliedFilters.toFilterModels()
    val imageLayers =
      imagePlayer.imageUris
        .map { uri ->
          val transformState = transformStates[uri]

          createLayer(
            uri,
            transformState,
            filters,
          )
        }
    return ImageMediaLayer()
      .apply {
        bindImageLayer(this, this@ImageProjectView)
        imageFrameLayers = imageLayers
        playbackTimeSec = imagePlayer.duration.inWholeSeconds
        appliedFilters = filters
      }
  }

  /**
   * After the generic view restore, the saved filters are replayed one by one through
   * onFilterSelected so that every container receives them.
   */
  override fun applyLayer(layer: Layer) {
    applyLayerToView(this, layer)
    (layer as? ImageMediaLayer)
      ?.appliedFilters
      ?.toFilters()
      ?.forEach { filter ->
        onFilterSelected(filter)
      }
  }

  override fun relayout(
    newProjectAreaSize: Size,
    compositionSize: Size,
    waitForLayout: Boolean,
  ) {
    // Rescales at once if layout has settled. Otherwise it waits for the next layout pass, and the
    // listener removes itself so the rescale runs only once.
    if (waitForLayout) {
      if (isLaidOut && !isLayoutRequested) {
        rescaleToProjectArea(newProjectAreaSize, compositionSize)
      } else {
        addOnLayoutChangeListener(
          object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
              v: View,
              left: Int,
              top: Int,
              right: Int,
              bottom: Int,
              oldLeft: Int,
              oldTop: Int,
              oldRight: Int,
              oldBottom: Int,
            ) {
              v.removeOnLayoutChangeListener(this)
              rescaleToProjectArea(newProjectAreaSize, compositionSize)
            }
          },
        )
      }
    } else {
      rescaleToProjectArea(newProjectAreaSize, compositionSize)
    }
  }

  /**
   * Transforms of dropped URIs are removed before the player update, so a URI added again later
   * gets a new fit transform; pending states are left untouched.
   */
  fun setImages(uris: List<Uri>) {
    imagePlayer.imageUris
      .filterNot { uris.contains(it) }
      .forEach { removedUri ->
        transformStates.remove(removedUri)
      }
    imagePlayer.setImageUris(uris)
  }

  fun addLayerState(
    fromLayer: ImageLayer,
    toUri: Uri,
  ) {
    // If the target already has a transform the layer's transform is merged into it now; otherwise
    // it waits until the image's first render.
    val transformState = ImageTransformState.fromLayer(fromLayer)

    transformStates[toUri]?.let {
      transformStates[toUri] = mergeTransformState(it, transformState)
    } ?: run {
      pendingTransformStates[toUri] = transformState
    }
  }

  /**
   * Also deletes the transforms, so reinserting the same URI starts again from a fit transform.
   */
  fun removeImages(uris: List<Uri>) {
    uris.forEach {
      transformStates.remove(it)
    }
    imagePlayer.imageUris
      .filterNot { uris.contains(it) }
      .let { uris ->
        imagePlayer.setImageUris(uris)
      }
  }

  fun moveImage(
    fromIndex: Int,
    toIndex: Int,
  ) {
    // Both indices must be valid for the current list; otherwise require throws
    // IllegalArgumentException.
    require(fromIndex in imagePlayer.imageUris.indices && toIndex in imagePlayer.imageUris.indices) {
      "Invalid index: fromIndex=$fromIndex, toIndex=$toIndex"
    }

    imagePlayer.imageUris
      .toMutableList()
      .apply {
        // Removing before inserting means toIndex refers to the shortened list: [a, b, c] moved
        // from 0 to 2 gives [b, c, a].
        add(toIndex, removeAt(fromIndex))
      }.let { uris ->
        imagePlayer.setImageUris(uris)
      }
  }

  override fun onLoadFailed(
    uris: List<Uri>,
    throwable: Throwable,
  ) {
  }

  private fun createTransformState(
    uri: Uri,
    bitmapSize: Size,
  ): ImageTransformState {
    // A zero or negative dimension throws, so a transform is never built from an empty bitmap.
    require(bitmapSize.width > 0 && bitmapSize.height > 0) {
      "Invalid bitmap size"
    }
    val state = computeFitTransform(bitmapSize)

    return pendingTransformStates.remove(uri)?.let {
      mergeTransformState(state, it)
    } ?: run {
      state
    }
  }

  /**
   * Keeps the base image's width and height and takes the anchor and rotation from the overriding
   * state. The scale is recomputed so the base image fits the frame the override was showing: an
   * override of 100x50 at scale 2 gives a 200x100 frame, and the scale is whatever ScaleType.Fit
   * computes for the base size into that frame.
   */
  private fun mergeTransformState(
    base: ImageTransformState,
    overridingTransformState: ImageTransformState,
  ): ImageTransformState {
    // ceil rounds fractional frame sizes up, so 100.2 becomes 101 rather than 100.
    val imageSize = Size(base.width, base.height)
    val frameSize =
      Size(
        ceil(overridingTransformState.width * overridingTransformState.scale).toInt(),
        ceil(overridingTransformState.height * overridingTransformState.scale).toInt(),
      )

    return ImageTransformState(
      anchorPointX = overridingTransformState.anchorPointX,
      anchorPointY = overridingTransformState.anchorPointY,
      rotation = overridingTransformState.rotation,
      scale = imageSize.computeScale(frameSize, ScaleType.Fit),
      width = imageSize.width,
      height = imageSize.height,
    )
  }

  private fun rescaleToProjectArea(
    newProjectAreaSize: Size,
    compositionSize: Size,
  ) {
    // Ratios per axis: a project area 540 wide with a composition 1080 wide gives 0.5, so an
    // anchor at 300 moves to 150 and a width of 800 becomes 400; toInt truncates fractional sizes.
    val changeUnitScaleX = newProjectAreaSize.width.toFloat() / compositionSize.width
    val changeUnitScaleY = newProjectAreaSize.height.toFloat() / compositionSize.height

    anchorX = anchorX * changeUnitScaleX
    anchorY = anchorY * changeUnitScaleY

    transformStates.replaceAll { _, transformState ->
      transformState.copy(
        anchorPointX = transformState.anchorPointX * changeUnitScaleX,
        anchorPointY = transformState.anchorPointY * changeUnitScaleY,
        width = (transformState.width * changeUnitScaleX).toInt(),
        height = (transformState.height * changeUnitScaleY).toInt(),
      )
    }

    // Pushes the rescaled transforms to the containers at once, because render would only apply
    // them on the next frame.
    imageContainers
      .filter { it.uri != null }
      .forEach {
        transformStates[it.uri]?.let { state ->
          it.imageView.applyTransform(state)
        }
      }
  }

  /**
   * Containers are added when there are more frames than views and are never removed; any extra
   * ones are hidden and cleared.
   */
  private fun render(renderInfos: List<StaticImagePlayer.RenderInfo>) {
    if (renderInfos.isNotEmpty()) {
      val requiredCount = renderInfos.size - imageContainers.size
      if (requiredCount > 0) {
        repeat(requiredCount) {
          addImageContainer()
        }
      }
      val imageViewContainers = imageContainers.map { it.imageView }
      // The filters are read before the slots are rebound, so new or reassigned containers get the
      // same filters as the first shown image.
      val savedAppliedFilters = imageContainers.firstOrNull { it.uri != null }?.imageView?.gpuImageView?.currentAppliedFilters

      imageViewContainers.forEachIndexed { index, imageViewContainer ->
        val renderInfo = renderInfos.getOrNull(index)
        if (renderInfo != null) {
          imageViewContainer.isVisible = true
          imageViewContainer.setImageBitmap(RenderBitmapInfo(renderInfo.bitmap, renderInfo.uri))
          val bitmapSize = Size(renderInfo.bitmap.width, renderInfo.bitmap.height)
          imageViewContainer.applyTransform(
            transformStates.getOrPut(renderInfo.uri) {
              createTransformState(
                renderInfo.uri,
                bitmapSize,
              )
            },
          )
          savedAppliedFilters?.forEach {
            imageViewContainer.gpuImageView.onFilterSelected(it)
          }
        } else {
          imageViewContainer.isVisible = false
          imageViewContainer.setImageBitmap(null)
        }
        // When the first shown image had no filters, every container is cancelled so none keeps a
        // leftover filter.
        if (savedAppliedFilters != null && savedAppliedFilters.isEmpty()) {
          imageViewContainer.gpuImageView.onCancel()
        }
        // Recording the URI, or null for hidden slots, is what later lets saveImageTransform and
        // the filter methods find each container's image.
        imageContainers[index] = imageContainers[index].copy(uri = renderInfo?.uri)
      }

      // Several images are shown semi-transparent.
      val alpha = if (renderInfos.size > 1) 0.7f else 1f
      imageViewContainers.forEach {
        it.alpha = alpha
      }
    } else {
      // Without frames the containers are kept but cleared and hidden, ready for reuse.
      imageContainers.forEach {
        it.imageView.setImageBitmap(null)
        it.imageView.isVisible = false
      }
    }
  }

  /**
   * The providers read interactionTarget on each call, so later focus changes reach containers
   * that already exist.
   */
  private fun addImageContainer(): ElementContainerView =
    ElementContainerView(context).let { imageViewContainer ->
      imageViewContainer.onViewTransformChange = {
        saveImageTransform(imageViewContainer)
      }
      imageViewContainer.inSelectionModeProvider = {
        interactionTarget is ElementVisibility.HiddenBox
      }
      addView(
        imageViewContainer,
        FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT),
      )
      imageContainers.add(ImageViewInfo(imageViewContainer, Uri.EMPTY))
      imageViewContainer
    }

  private fun saveImageTransform(imageContainerView: ElementContainerView) {
    // Edits are ignored for containers with no URI or no stored transform. Width and height stay
    // unchanged, and scale comes from scaleX alone.
    val uri = imageContainers.firstOrNull { it.imageView == imageContainerView }?.let { it.uri } ?: return
    val transformState = transformStates[uri] ?: return
    val updateTransformState =
      transformState.copy(
        anchorPointX = imageContainerView.anchorX,
        anchorPointY = imageContainerView.anchorY,
        rotation = imageContainerView.rotation,
        scale = imageContainerView.scaleX,
      )
    transformStates[uri] = updateTransformState
  }

  /** The editor's focus decides what a touch on the images moves: the whole base or one image. */
  fun applyFocusUiState(focusUiState: ImageFocusUiState) {
    // Blocking shows the bounding box only when not dimmed; Loading uses HiddenBox, which makes
    // the first image container the touch target and this view selectable.
    interactionTarget =
      when (focusUiState) {
        is ImageFocusUiState.Blocking -> ElementVisibility.BaseElement(showBoundingBox = !focusUiState.dimmed)
        ImageFocusUiState.Loading -> ElementVisibility.HiddenBox
        ImageFocusUiState.Normal -> ElementVisibility.ShownBox
      }
  }

  /** Leaving the images' editing gives touches back to the whole base. */
  fun onElementStateChanged(previous: ImagesBaseElementState?, current: ImagesBaseElementState?) {
    // Resets only when editing ends, and a null previous or current state counts as not editing.
    if (previous?.isEditing() == true && current?.isEditing() != true) {
      interactionTarget = ElementVisibility.ShownBox
    }
  }
}
