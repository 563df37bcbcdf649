/*
 * Shows the fine-tune trimming step for a masked image. The public composable picks a masked state
 * from the navigator's current entry and passes it to the private content composable. That
 * composable draws a tiled transparency pattern over the whole box. When a masked state exists, it
 * also calls a box-scoped overload with the masked image, the mask, the store and the callbacks. A
 * back press reaches the caller with that masked state and the view handed to the overload's
 * trailing lambda.
 */
package app.sticker.screen

import analytics2.AnalyticsEvent
import android.graphics.Bitmap
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import com.linecorp.caldanor.model.viewmodel.ViewStateStore
import app.ui.component.TileImage
import app.mask.ImageState
import app.trimming2.StateChanger
import resources.R

/**
 * trimming view
 */
@Composable
fun AutoTrimmingFineTuneScreen(
    trimmingStateNavigator: StateChanger,
    viewStateStore: ViewStateStore,
    logEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    onNextClick: (croppedImageProvider: () -> Bitmap) -> Unit = {},
    onBackClick: (prevState: ImageState, trimmingView: View) -> Unit = { _, _ -> }
) {
    // Use the entry's first state if it is masked, otherwise its second state if that one is masked
    val trimmingState = trimmingStateNavigator.currentEntry.let { entry ->
        entry?.from as? ImageState.MaskedState ?: entry?.to as? ImageState.MaskedState
    }
    // When neither side of the entry is masked, or there is no entry, trimmingState is null and
    // only the background pattern is shown.
    AutoTrimmingFineTuneContent(
        trimmingState = trimmingState,
        viewStateStore = viewStateStore,
        modifier = modifier,
        isLoading = isLoading,
        onNextClick = onNextClick,
        logEvent = logEvent,
        onBackClick = onBackClick
    )
}

@Suppress("FunctionName")
@Composable
private fun AutoTrimmingFineTuneContent(
    trimmingState: ImageState.MaskedState?,
    viewStateStore: ViewStateStore,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    onNextClick: (croppedImageProvider: () -> Bitmap) -> Unit = {},
    logEvent: (AnalyticsEvent) -> Unit = {},
    onBackClick: (prevState: ImageState, trimmingView: View) -> Unit = { _, _ -> },
) {
    // The caller's modifier sizes this box, and the pattern below takes the same size through
    // matchParentSize.
    Box(modifier = modifier) {
        // Names the Box receiver so that the call inside the let block below is clearly the
        // BoxScope extension.
        val boxScope = this
        // This is composed before the trimming content, so it sits underneath as the backdrop for
        // transparent areas.
        TileImage(ImageBitmap.imageResource(R.drawable.pattern_alpha), Modifier.matchParentSize())

        // Skipped while the state is null; the parameter is a val, so inside the block it is used
        // as non-null.
        trimmingState?.let {
            // The returned view is paired with the masked state it was built from, which reaches
            // onBackClick as prevState.
            boxScope.AutoTrimmingFineTuneContent(
                maskedImage = trimmingState.maskedImage,
                mask = trimmingState.mask,
                viewStateStore = viewStateStore,
                logEvent = logEvent,
                isLoading = isLoading,
                onNextClick = onNextClick,
            ) { grabCutTrimmingView ->
                onBackClick(trimmingState, grabCutTrimmingView)
            }
        }
    }
}
