/*
 * Renders a sticker in a centered Box as one full-size image, or, when a campaign frame applies,
 * as the campaign's frame image filling the box with the sticker image drawn over it. The choice
 * is made once from the campaign, hideFrame and the sticker type, and each layer is drawn through
 * StickerAsyncImage. For animated stickers one ApngAnimationController goes only to the layer
 * showing the sticker image; the other layer gets none.
 */
package app.sticker.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.zIndex
import app.apng2.ApngAnimationController
import app.apng2.AnimationType as ApngAnimationMode
import app.apng2.rememberApngAnimationController
import app.extension.shouldShowCampaignFrame
import app.sticker.R
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.StickerType
import androidx.compose.ui.graphics.Color

@Composable
fun MainStickerImage(
        stickerType: StickerType,
        imageUrl: String?,
        modifier: Modifier = Modifier,
        campaign: Campaign? = null,
        hideFrame: Boolean = false,
        apngController: ApngAnimationController? = null
) {
    // Detect if we should use campaign frame
    val (mainImageUrl, frameImageUrl) =
            if (campaign?.frameImageUrl.isNullOrEmpty() ||
                    hideFrame ||
                    !stickerType.shouldShowCampaignFrame()
            ) {
                // A null campaign also lands here, since isNullOrEmpty is true for null, so the
                // sticker URL becomes the only layer.
                imageUrl to null
            } else {
                // The roles swap here: the frame URL becomes the full-size bottom layer and the
                // sticker URL moves to the smaller top layer.
                campaign?.frameImageUrl to imageUrl
            }

    val frameApngController =
            if (stickerType == StickerType.ANIMATION) {
                // A controller from the caller wins; otherwise a started one is remembered for
                // this composition.
                apngController ?: rememberApngAnimationController(ApngAnimationMode.Started)
            } else {
                // Non-animated stickers never get a controller.
                null
            }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // The bottom layer gets the controller and the error painter only when it is the sole
        // layer, so with a frame a failed frame load shows nothing here. A null URL loads the
        // placeholder drawable instead. The gray placeholder appears only in preview.
        StickerAsyncImage(
                stickerType = stickerType,
                data = mainImageUrl ?: R.drawable.sticker_placeholder,
                imageUrl = null,
                modifier = Modifier.fillMaxSize(),
                apngController = if (frameImageUrl == null) frameApngController else null,
                placeholder = if (LocalInspectionMode.current) ColorPainter(Color.Gray) else null,
                error = if (frameImageUrl == null) painterResource(R.drawable.sticker_placeholder) else null,
        )
        if (frameImageUrl != null) {
            // The zIndex(1f) modifier draws this layer above the bottom one, at 90% of the box's
            // width and height, so the bottom layer shows around its edges. It keeps its own error
            // painter and a yellow preview placeholder.
            StickerAsyncImage(
                    stickerType = stickerType,
                    data = frameImageUrl,
                    imageUrl = null,
                    modifier = Modifier.zIndex(1f).fillMaxWidth(0.9f).fillMaxHeight(0.9f).align(Alignment.Center),
                    apngController = frameApngController,
                    placeholder = if (LocalInspectionMode.current) ColorPainter(Color.Yellow) else null,
                    error = painterResource(R.drawable.sticker_placeholder),
            )
        }
    }
}
