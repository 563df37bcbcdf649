/*
 * Sends static stickers to Coil's AsyncImage and every other sticker type to ApngAsyncImage,
 * passing the other arguments through unchanged. Only the APNG path receives the animation
 * controller, so for static stickers the controller is ignored. Callers can show either kind with
 * one call.
 */
package app.sticker.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.graphics.painter.Painter
import app.apng2.ApngAnimationController
import app.apng2.ApngAsyncImage
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.linecorp.caldanor.model.StickerType

/**
 * The fallback parameter defaults to the error painter, so passing only error covers both cases.
 */
@Composable
fun StickerAsyncImage(
        stickerType: StickerType,
        data: Any,
        imageUrl: String?,
        modifier: Modifier = Modifier,
        apngController: ApngAnimationController? = null,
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
    if (stickerType == StickerType.STATIC) {
        // The arguments are positional, so imageUrl fills AsyncImage's second parameter,
        // contentDescription. Reordering either list could silently swap same-typed painters or
        // callbacks.
        AsyncImage(
                data,
                imageUrl,
                modifier,
                placeholder,
                error,
                fallback,
                onLoading,
                onSuccess,
                onError,
                alignment,
                contentScale,
                alpha,
                colorFilter,
                filterQuality
        )
    } else {
        // This path takes every non-STATIC type, including ANIMATION. It uses the same order, with
        // the possibly null controller inserted fourth.
        ApngAsyncImage(
                data,
                imageUrl,
                modifier,
                apngController,
                placeholder,
                error,
                fallback,
                onLoading,
                onSuccess,
                onError,
                alignment,
                contentScale,
                alpha,
                colorFilter,
                filterQuality
        )
    }
}
