/*
 * Shows one image from a URI inside a child container view that owns the GPU filter view, and
 * reports that image to the editor as a layer, a size and an anchor. Loading runs from
 * setImageAndLoad or renderPreview into loadImage, which decodes off the main thread at the last
 * measured view size, notifies the listeners and stores a fitted transform state. That transform
 * state gives the bounding rectangle behind anchorInEditArea and sizeInEditArea and the user part
 * of computeTransform. Filter calls go straight to the GPU view, whose applied filters are read
 * back when a layer is built.
 */
package com.linecorp.caldanor.editor.element.project

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.util.Size
import android.util.SizeF
import android.widget.FrameLayout
import com.linecorp.caldanor.filter.core.Filter
import app.sticker.mapper.anchorX
import app.sticker.mapper.anchorY
import app.sticker.mapper.toFilterModels
import app.sticker.mapper.toFilters
import filter.FilterCategory
import app.extension.getBitmap
import app.imageutil.isUriAccessible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.imagesource.Layer
import app.imagesource.SingleImageLayer
import app.overlay.EditableItem
import image.filter.view.RenderBitmapInfo

@SuppressLint("ViewConstructor")
class SingleImageBaseElement(
    context: Context,
) : ContentFitElement(context) {

    /**
     * Added as a child in init; every filter and bitmap call in this class goes through its
     * gpuImageView.
     */
    private val elementContainerView = ElementContainerView(context)

    /**
     * Uri.EMPTY means no image is set, and loadImage returns at once while it is.
     */
    var imageUri: Uri = Uri.EMPTY
    /**
     * Null until the first size change, so a load before layout passes null to getBitmap as the
     * target size.
     */
    private var viewSize: Size? = null

    /**
     * Null until an image loads and a fit is computed; while null the bounds are an empty rect, so
     * sizeInEditArea is zero and the anchor is the view matrix applied to (0,0).
     */
    private var transformState: ImageTransformState? = null

    init {
        addView(
            elementContainerView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            )
        )
    }

    /**
     * Called after each load attempt that gets past the empty-URI check, with null when the image
     * could not be read or decoded.
     */
    var onBitmapUpdatedListener: ((Bitmap?) -> Unit)? = null

    override suspend fun renderPreview() {
        loadImage()
    }

    override val selectable: Boolean = true

    /**
     * Called with the failing URI after the bitmap, the listener and the view have been cleared.
     */
    var onImageLoadErrorListener: ((Uri) -> Unit)? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewSize = Size(w, h)
    }

    var currentBitmap: Bitmap? = null
        private set

    /**
     * Built fresh on each read: the filters are converted to models first, then bindMediaLayer
     * fills the media fields from this view before the filters and the URI string are set.
     */
    override val currentLayer: Layer get() {
        val filters = currentAppliedFilters.toFilterModels()
        return SingleImageLayer().apply {
            bindMediaLayer(layer = this, mediaView = this@SingleImageBaseElement)
            appliedFilters = filters
            imageSourcePath = imageUri.toString()
        }
    }

    private fun getImageBoundingRect(): RectF {
        return transformState?.getMappedBounds() ?: RectF()
    }

    /**
     * Takes the center of the fitted image bounds and maps it through this view's own matrix into
     * parent coordinates; for example, bounds 0,0,200,100 with only a translation of 50,20 give an
     * anchor of (150,70).
     */
    override val anchorInEditArea: PointF get() {
        val boundingRect = getImageBoundingRect()
        val intrinsicCenter = PointF(
            (boundingRect.right + boundingRect.left) / 2,
            (boundingRect.bottom + boundingRect.top) / 2
        )

        val viewMatrix = Matrix().also {
            it.postConcat(matrix)
        }
        val viewMatrixValues = FloatArray(2)
        viewMatrix.mapPoints(
            viewMatrixValues, floatArrayOf(
                intrinsicCenter.x,
                intrinsicCenter.y
            )
        )
        return PointF(viewMatrixValues[0], viewMatrixValues[1])
    }

    override val currentAppliedFilters: List<Filter> get() =
        elementContainerView.gpuImageView.currentAppliedFilters

    /**
     * Multiplies the bounds by the view scale alone, with no rotation applied, so a 200x100 image
     * at scaleX 1.5 reports a width of 300 at any rotation.
     */
    override val sizeInEditArea: SizeF get() {
        val boundingRect = getImageBoundingRect()
        return SizeF(
            (boundingRect.right - boundingRect.left) * scaleX,
            (boundingRect.bottom - boundingRect.top) * scaleY,
        )
    }

    override val transformationTarget: EditableItem get() {
        return this
    }

    /**
     * Only the anchor moves, scaled by the ratio of the new area to the composition; an area 540
     * wide against a 1080 composition halves anchorX.
     */
    override fun relayout(
        newProjectAreaSize: Size,
        compositionSize: Size,
        waitForLayout: Boolean,
    ) {
        val widthRatio = newProjectAreaSize.width.toFloat() / compositionSize.width
        val heightRatio = newProjectAreaSize.height.toFloat() / compositionSize.height

        anchorX *= widthRatio
        anchorY *= heightRatio
    }

    override fun updateLayout() {
        elementContainerView.gpuImageView.refresh()
    }

    override fun onFilterSelected(filter: Filter) {
        elementContainerView.gpuImageView.onFilterSelected(filter)
    }

    override fun onCategorySelected(category: FilterCategory) {
        elementContainerView.gpuImageView.onCategorySelected(category)
    }

    override fun onCancel() {
        elementContainerView.gpuImageView.onCancel()
    }

    /**
     * Shared layer fields are applied first, then each saved filter of a SingleImageLayer is
     * replayed through onFilterSelected in stored order; other layer types get no filters.
     */
    override fun applyLayer(layer: Layer) {
        applyLayerToView(
            frameLayout = this,
            layer = layer,
        )
        (layer as? SingleImageLayer)?.appliedFilters?.toFilters()?.forEach(::onFilterSelected)
    }

    /**
     * The user transform from transformState is applied first and the composition-to-project-area
     * base matrix after it; with no transform state the result is just the base matrix.
     */
    fun computeTransform(
        compositionSize: Size,
        includeRotation: Boolean = true,
    ): Matrix {
        val compositionToProjectAreaMatrix =
            getMediaBaseTransformMatrix(compositionSize, includeRotation)
        val userTransform = transformState?.toTransformMatrix()
        val finalTransform = Matrix().also {
            userTransform?.let(it::postConcat)
        }
        finalTransform.postConcat(compositionToProjectAreaMatrix)
        return finalTransform
    }

    suspend fun loadImage() {
        if (imageUri == Uri.EMPTY) {
            return
        }

        // The access check and the decode both run on the IO dispatcher, and an inaccessible URI
        // gives null without any decode attempt.
        val loadedImage = withContext(Dispatchers.IO) {
            if (!imageUri.isUriAccessible(
                    context.applicationContext
                )
            ) {
                null

            } else {
                getBitmap(
                    context,
                    imageUri,
                    viewSize,
                )
            }
        }

        // The failure path clears the bitmap, the listener and the view before reporting the
        // error, and leaves transformState as it was.
        if (loadedImage == null) {
            currentBitmap = null
            onBitmapUpdatedListener?.invoke(null)
            elementContainerView.setImageBitmap(null)

            onImageLoadErrorListener?.invoke(imageUri)

        } else {
            currentBitmap = loadedImage
            onBitmapUpdatedListener?.invoke(loadedImage)
            elementContainerView.setImageBitmap(
                RenderBitmapInfo(loadedImage, imageUri)
            )

            // The fitted transform replaces the previous one, even when none could be computed.
            transformState = computeFitTransform(Size(loadedImage.width, loadedImage.height))
            transformState?.let {
                elementContainerView.applyTransform(it)
            }
        }
    }

    /**
     * Resets the view's translation, rotation and scale to identity before loading, so the new
     * image is placed by its fitted transform alone.
     */
    suspend fun setImageAndLoad(imageUri: Uri) {
        this.imageUri = imageUri
        translationX = 0f
        translationY = 0f
        rotation = 0f
        scaleX = 1f
        scaleY = 1f
        loadImage()
    }
}
