package app.apng2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import app.apng.withAnimationController
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest

/**
 * A composable that loads an image using the Coil library.
 *
 * @param data e.g. "https://example.com/image.jpg", [Uri] or `R.drawable.example`
 * @param contentDescription Text used by accessibility services to describe what this image
 *  represents. This should always be provided unless this image is used for decorative purposes,
 *  and does not represent a meaningful action that a user can take. This text should be
 *  localized, such as by using android.content.res.Resources#getString(int, Object...)
 * @param modifier Modifier used to adjust the layout or drawing content of the image
 * @param animationController controller to control frames animation
 * @param placeholder A [Painter] that is displayed while the image is loading.
 * @param error A [Painter] that is displayed when the image request is unsuccessful.
 * @param fallback A [Painter] that is displayed if the image request succeeds but the request's
 *  `data` is null.
 * @param onLoading Called when the image request begins loading.
 * @param onSuccess Called when the image request completes successfully.
 * @param onError Called when the image request completes unsuccessfully.
 * @param alignment Optional alignment parameter used to place the [AsyncImagePainter] in the given
 *  bounds defined by the width and height.
 * @param contentScale Optional scale parameter used to determine the aspect ratio scaling to be used
 *  if the bounds are a different size from the intrinsic size of the [AsyncImagePainter].
 * @param alpha Optional opacity to be applied to the [AsyncImagePainter] when it is rendered onscreen.
 * @param colorFilter Optional [ColorFilter] to apply for the [AsyncImagePainter] when it is rendered
 *  onscreen.
 */
@Composable
fun ApngAsyncImage(
    data: Any,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    animationController: ApngAnimationController? = null,
    placeholder: Painter? = null,
    error: Painter? = null,
    fallback: Painter? = error,
    onLoading: ((AsyncImagePainter.State.Loading) -> Unit)? = null,
    onSuccess: ((AsyncImagePainter.State.Success) -> Unit)? = null,
    onError: ((AsyncImagePainter.State.Error) -> Unit)? = null,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = DefaultAlpha,
    colorFilter: ColorFilter? = null,
    filterQuality: FilterQuality = DrawScope.DefaultFilterQuality,
) {
    val context = LocalContext.current
    // Rebuilt on every recomposition, since nothing here remembers it.
    val request = ImageRequest.Builder(context)
        .data(data)
        .crossfade(false)
        .withAnimationController(animationController)
        .build()
    // fallback defaults to error, so a successful request with null data shows the error painter
    // unless a fallback is given.
    coil.compose.AsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier,
        placeholder = placeholder,
        error = error,
        fallback = fallback,
        onLoading = onLoading,
        onSuccess = onSuccess,
        onError = onError,
        contentScale = contentScale,
        alignment = alignment,
        alpha = alpha,
        colorFilter = colorFilter,
        filterQuality = filterQuality,
    )
    // Keyed on Unit, so the handle is created once when this enters composition. On leaving, it
    // detaches the controller captured then, even if a different controller was passed later.
    DisposableEffect(Unit) {
        DisposeHandle(animationController)
    }
}

/**
 * Creates an APNG animation controller that remains the same when recompositions happen.
 */
@Composable
fun rememberApngAnimationController(
    animationType: AnimationType = AnimationType.Started,
) = remember {
    // remember has no keys, so a different animationType on recomposition is ignored; call play()
    // on the controller to switch types.
    ApngAnimationController(animationType)
}
