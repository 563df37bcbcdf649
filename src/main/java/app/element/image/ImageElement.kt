/*
 * Shows an image inside an editor element and can save it to a layer or restore it from one. The
 * Compose UI reads three Compose states: the data, the load state and the colorize colour. Setting
 * any of them recomposes the image, a spinner or an error icon. Every request goes through one
 * animation controller, and that same controller serves playback, seeking and snapshots.
 * elementSource turns the current on-screen transform into a source for rendering. createElement
 * rebuilds an element from a saved layer and collects source errors instead of throwing them.
 */
package app.element.image

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent

import com.linecorp.caldanor.editor.element.project.ColorizableElement
import com.linecorp.caldanor.editor.element.project.ElementRestorationResult
import com.linecorp.caldanor.editor.element.project.ElementTransformSource
import com.linecorp.caldanor.editor.element.project.applyLayerProperties
import com.linecorp.caldanor.editor.element.project.applyLayerToView

import app.imagesource.Layer
import app.imagesource.toHexColor
import app.imagesource.ImageElementLayer
import app.imagesource.ImageSource

import app.editor.EditorFocus

import app.apng.withAnimationController

import app.apng2.AnimationType
import app.apng2.ApngAnimationController

import java.util.UUID

import kotlin.math.abs
import kotlin.math.roundToInt

import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import coil.request.ImageRequest

import app.extension.BitmapScaleType

import app.pridavia.ScaleConfig

import app.overlay.ElementDrawables
import app.overlay.LoadState
import app.overlay.GrabCutOps
import app.overlay.ProjectAreaScale

import app.errors.GenericMessageException

class ImageElement(
    context: Context,
    elementId: String = UUID.randomUUID().toString(),
) : ColorizableElement(context, elementId), ProjectAreaScale {

    override val selectable: Boolean = true
    override val deletable: Boolean = true
    override val flippable: Boolean = true

    /**
     * Read when the Success content enters composition, so a listener set after that point runs
     * only the next time Success content is composed.
     */
    private var onImageLoaded: (() -> Unit)? = null

    /**
     * Holds the request model: a String or a Uri when restored by createElement. Changing it
     * rebuilds the request.
     */
    private var dataState by mutableStateOf<Any?>(null)
    /**
     * Mirrored from Coil's onState callback; isImageLoaded compares it with Success.
     */
    private var imageState by mutableStateOf(LoadState.Init)
    private val composeView = ComposeView(context)
    private var colorizeColorState by mutableStateOf<ComposeColor?>(null)
    /**
     * Attached to every image request, so pause, resume, stop, seekTo and createSnapshot all act
     * on whatever image is currently loaded.
     */
    private val imageLoader = ApngAnimationController(
        initialAnimationType = AnimationType.Once,
    )

    init {
        composeView.setContent {
            Box(modifier = Modifier.fillMaxSize()) {
                // Nothing is composed until updateData supplies non-null data.
                if (data != null) {
                    // A fully transparent colorize color applies no filter
                    val colorFilter = remember(colorizeColor) {
                        // Keyed on colorizeColor, so the matrix filter is rebuilt only when the
                        // colour changes.
                        colorizeColor
                            ?.takeUnless { it.alpha == 0f }
                            ?.let { ElementImageUtils.colorToFilter(it.value.toLong()) }
                    }
                    // Hardware bitmaps are turned off because Android cannot draw them into a
                    // software Canvas, which drawViewToBitmap uses. Size 1024 limits the decoded
                    // size.
                    val request = ImageRequest.Builder(context)
                        .data(data)
                        .crossfade(false)
                        .allowHardware(false)
                        .size(1024)
                        .withAnimationController(imageLoader)
                        .build()
                    SubcomposeAsyncImage(
                        model = request,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        onState = { state ->
                            imageState = when (state) {
                                AsyncImagePainter.State.Empty -> LoadState.Init
                                is AsyncImagePainter.State.Loading -> LoadState.Loading
                                is AsyncImagePainter.State.Success -> LoadState.Success
                                is AsyncImagePainter.State.Error -> LoadState.Error
                            }
                        },
                        colorFilter = colorFilter,
                    ) {
                        when (painter.state) {
                            // Only Success draws the content and runs onImageLoaded.
                            is AsyncImagePainter.State.Success -> {
                                SubcomposeAsyncImageContent(contentScale = ContentScale.Fit)
                                LaunchedEffect(Unit) {
                                    onImageLoaded?.invoke()
                                }
                            }

                            AsyncImagePainter.State.Empty, is AsyncImagePainter.State.Loading -> {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(40.dp).padding(5.dp),
                                    color = ComposeColor.White,
                                    strokeWidth = 3.dp,
                                )
                            }

                            is AsyncImagePainter.State.Error -> {
                                // Shown when the request fails; onImageLoaded does not run in this
                                // case.
                                Image(
                                    painter = painterResource(ElementDrawables.imageLoadError),
                                    contentDescription = null,
                                    modifier = Modifier.size(80.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
        // The content view is a fixed square whose side comes from a dimension resource, and it is
        // centred by the gravity below.
        val size = resources.getDimensionPixelSize(GrabCutOps.imageElementSize)
        addView(composeView, FrameLayout.LayoutParams(size, size))
        foregroundGravity = Gravity.CENTER
    }

    override val boundedEditorState: EditorFocus?
        get() = EditorFocus.CancelFocus

    override fun View.scaleToProjectArea(
        newProjectAreaSize: Size,
        compositionSize: Size,
    ) {
        // Calling the extension through an anonymous ProjectAreaScale picks up the interface's
        // default implementation. A direct call here would resolve to this override again.
        with(object : ProjectAreaScale {}) { this@scaleToProjectArea.scaleToProjectArea(
            newProjectAreaSize, compositionSize
        ) }
    }

    /**
     * The four playback calls forward to the shared controller.
     */
    override fun pause() {
        imageLoader.pause()
    }

    override fun resume() {
        imageLoader.resume()
    }

    override fun stop() {
        imageLoader.stop()
    }

    override fun seekTo(time: Long) {
        imageLoader.seekTo(time)
    }

    /**
     * The output size is the on-screen size, rounded and clamped to 1..1024. For example, width
     * 400 with scaleX -1.5 gives 600, and width 800 with scaleX 2 gives 1600, clamped to 1024.
     */
    override val elementSource: ElementTransformSource get() {
        val outWidth = (this.width * abs(this.scaleX)).roundToInt().coerceIn(1, 1024)
        val outHeight = (this.height * abs(this.scaleY)).roundToInt().coerceIn(1, 1024)

        // The pre-scale maps the output bitmap back into view units before transformMatrix
        // applies. For example, 400 / 600 shrinks a 600-pixel bitmap back to 400 units.
        val adjustMatrix = Matrix(this.transformMatrix).apply {
            preScale(this@ImageElement.width / outWidth.toFloat(), this@ImageElement.height / outHeight.toFloat())
        }

        val maybeBitmaps = imageLoader.createSnapshot(
            ScaleConfig.SizedScale(
                outputSize = Size(outWidth, outHeight),
                scaleType = BitmapScaleType.FitCenter
            )
        )

        // A non-null snapshot from the controller is used as an Apng frame source. Otherwise the
        // view itself is drawn into a static bitmap of the same size.
        return if (maybeBitmaps != null) {
            ElementTransformSource.Apng(
                frameExtractor = maybeBitmaps,
                transformMatrix = adjustMatrix
            )
        } else {
            ElementTransformSource.Static(
                originalBitmap = ElementImageUtils.drawViewToBitmap(
                    view = this,
                    size = Size(outWidth, outHeight)
                ),
                transformMatrix = adjustMatrix
            )
        }
    }

    fun getOnImageLoaded(): (() -> Unit)? = onImageLoaded

    fun setOnImageLoaded(listener: (() -> Unit)?) {
        onImageLoaded = listener
    }

    /**
     * True only after Coil has reported Success for the current request.
     */
    fun isImageLoaded() = imageState == LoadState.Success

    override val data: Any?
        get() = dataState

    /**
     * Replacing the data starts a new request through dataState. Null removes the image
     * composable.
     */
    fun updateData(data: Any?) {
        dataState = data
    }

    /**
     * Restores transform properties, plus the colour only for an ImageElementLayer.
     * Color.parseColor throws on a malformed string. Unlike createElement, this leaves the image
     * data untouched.
     */
    override fun createEditorElement(layer: Layer): ElementRestorationResult {
        applyLayerToView(this, layer)

        if (layer is ImageElementLayer) {
            colorizeColor = ComposeColor(Color.parseColor(layer.colorizeColor))
        }

        return ElementRestorationResult(
            projectElement = this
        )
    }

    /**
     * Backed by Compose state, so assigning it re-tints the displayed image.
     */
    override var colorizeColor: ComposeColor?
        get() = colorizeColorState
        set(color) {
            colorizeColorState = color
        }

    override val currentLayer: Layer
        get() = ImageElementLayer(id).apply {
            applyLayerProperties(this, this@ImageElement)
            // String data is saved as a remote source and a Uri as a local one, as createElement
            // reads them back; any other data is saved as DefaultSource.
            imageSource = when (val data = this@ImageElement.data) {
                is String -> ImageSource.RemoteSource(data)
                is Uri -> ImageSource.LocalSource(data.toString())
                else -> ImageSource.DefaultSource
            }
            // A null colour is written as Transparent.
            colorizeColor = (
                (this@ImageElement.colorizeColor ?: ComposeColor.Transparent).toArgb()
            ).toHexColor()
        }

    /**
     * With waitForLayout, scaling runs at once only when the view is laid out and has no pending
     * layout request. Otherwise it is deferred to the next layout change. Without waitForLayout,
     * it scales immediately.
     */
    override fun relayout(newProjectAreaSize: Size, compositionSize: Size, waitForLayout: Boolean) {
        if (waitForLayout) {
            if (isLaidOut && !isLayoutRequested) {
                this@ImageElement.scaleToProjectArea(newProjectAreaSize, compositionSize)
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        // The listener removes itself first, so the deferred scale runs exactly
                        // once.
                        view.removeOnLayoutChangeListener(this)
                        this@ImageElement.scaleToProjectArea(newProjectAreaSize, compositionSize)
                    }
                })
            }
        } else {
            scaleToProjectArea(newProjectAreaSize, compositionSize)
        }
    }

    companion object {
        /**
         * Builds the element under the layer's own id. A failure while resolving the image source
         * is recorded in rawErrors, and the element is still returned.
         */
        fun createElement(context: Context, layer: ImageElementLayer): ElementRestorationResult {
            val element = ImageElement(context, layer.id).also {
                applyLayerToView(it, layer)
            }
            val errors = mutableListOf<Throwable>()
            // This parse sits outside runCatching, so a malformed colour string throws out of
            // createElement instead of being collected.
            element.colorizeColor = ComposeColor(Color.parseColor(layer.colorizeColor))
            runCatching {
                // Resolves the saved source to a Uri, a URL String or null. ShapeSource and
                // NoneSource throw, and their errors are collected below.
                when (val source = layer.imageSource) {
                    is ImageSource.ElleTo -> Uri.parse(source.uri)
                    is ImageSource.LocalObdeNexResource -> null
                    is ImageSource.LocalSource -> Uri.parse(source.uri)
                    is ImageSource.RemoteSource -> source.url
                    is ImageSource.ShapeSource -> throw GenericMessageException()
                    ImageSource.NoneSource -> throw GenericMessageException()
                    ImageSource.DefaultSource -> null
                }
            }.onSuccess { data ->
                if (data != null) {
                    // Null data (DefaultSource or LocalObdeNexResource) leaves the element without
                    // an image.
                    element.updateData(data)
                }
            }.onFailure {
                // The error is kept alongside the element, which is returned without image data.
                errors += it
            }
            return ElementRestorationResult(
                projectElement = element,
                rawErrors = errors
            )
        }
    }

}
