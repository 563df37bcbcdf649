/*
 * Renders one row for a submitted sticker package: a thumbnail, an optional status label and the
 * package title. The public composable chooses whether the row can be swiped away, based on
 * whether the caller passes a DismissState. Both paths apply the same full-width, white, clickable
 * modifier, and a click reports the package id. The private composable builds the layout itself: a
 * padded thumbnail box followed by a text column that fills the remaining width. The caller owns
 * the dismiss state and decides what a completed swipe does.
 */
package compose.mypage

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.apng2.AnimationType
import app.apng2.rememberApngAnimationController
import com.linecorp.caldanor.R
import com.linecorp.caldanor.model.StickerPackageViewData
import com.linecorp.caldanor.model.StickerType
import app.sticker.ui.StickerAsyncImage
import androidx.compose.foundation.clickable
import app.theme.PaletteColors

/**
 * SwipeToDismiss is an experimental Material API, hence the opt-in.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SubmittedStickerPackageItem(
    stickerPackageViewData: StickerPackageViewData,
    onItemClicked: (packageId: Long) -> Unit,
    modifier: Modifier = Modifier,
    dismissState: DismissState? = null,
) {
    // With no DismissState the row cannot be swiped, and the caller's modifier and click handler
    // go straight onto the inner row.
    if (dismissState != null) {
        // Only EndToStart swipes are allowed. The background lambda is empty, so nothing is drawn
        // behind the row as it slides. The click modifier sits on the swipe container, so a tap
        // anywhere on the row fires onItemClicked.
        SwipeToDismiss(
            state = dismissState,
            modifier = modifier
                .fillMaxWidth()
                .background(Color.White)
                .clickable { onItemClicked(stickerPackageViewData.stickerPackageId) },
            directions = setOf(DismissDirection.EndToStart),
            background = {},
            dismissContent = {
                InnerSubmittedStickerPackageItem(
                    stickerPackageViewData = stickerPackageViewData,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White),
                )
            },
        )
    } else {
        // Uses the same modifier chain as the swipeable branch, so both variants look and respond
        // to taps the same way.
        InnerSubmittedStickerPackageItem(
            stickerPackageViewData = stickerPackageViewData,
            modifier = modifier
                .fillMaxWidth()
                .background(Color.White)
                .clickable { onItemClicked(stickerPackageViewData.stickerPackageId) },
        )
    }
}

/**
 * Expects its modifier to already carry the width, background and click behaviour chosen by the
 * caller.
 */
@Composable
private fun InnerSubmittedStickerPackageItem(
    stickerPackageViewData: StickerPackageViewData,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Padding is applied before size, so the box takes up the thumbnail size plus twice each
        // padding value.
        Box(
            modifier = Modifier
                .padding(
                    vertical = dimensionResource(R.dimen.sticker_item_padding_vertical),
                    horizontal = dimensionResource(R.dimen.sticker_item_padding_horizontal),
                )
                .size(dimensionResource(R.dimen.sticker_item_thumbnail_size)),
        ) {
            // Only animated stickers get an animation controller
            val animationController = if (stickerPackageViewData.stickerType == StickerType.ANIMATION) {
                // The controller is remembered across recompositions and passed to
                // StickerAsyncImage to drive APNG playback.
                rememberApngAnimationController(AnimationType.Started)
            } else {
                // Static stickers get no controller.
                null
            }

            // When imageUrl is null, the data falls back to the im_negative drawable. The same
            // drawable is used as the placeholder and the fallback, so loading and missing images
            // look alike.
            StickerAsyncImage(
                stickerType = stickerPackageViewData.stickerType,
                data = stickerPackageViewData.imageUrl ?: R.drawable.im_negative,
                imageUrl = null,
                modifier = Modifier.fillMaxSize(),
                apngController = animationController,
                placeholder = painterResource(id = R.drawable.im_negative),
                fallback = painterResource(id = R.drawable.im_negative),
            )

            // Declared after the image inside the Box, so the play badge is drawn on top, at the
            // bottom-end corner.
            if (stickerPackageViewData.stickerType == StickerType.ANIMATION) {
                Image(
                    painter = painterResource(R.drawable.im_play_black),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.BottomEnd),
                )
            }
        }

        // weight(1f) gives the text column all the width left after the thumbnail box.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = dimensionResource(R.dimen.sticker_item_text_padding_end)),
            verticalArrangement = Arrangement.Center,
        ) {
            // Status Component 노출을 위한 분기 처리
            if (stickerPackageViewData.statusStringRes != null && stickerPackageViewData.statusTextColorRes != null) {
                // Shown only when both the status string and its colour are present; if either is
                // null, the title appears alone, centred vertically.
                Text(
                    modifier = Modifier.padding(bottom = dimensionResource(R.dimen.sticker_item_status_padding_bottom)),
                    text = stringResource(stickerPackageViewData.statusStringRes),
                    color = colorResource(stickerPackageViewData.statusTextColorRes),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // No line limit is set, so a long title wraps onto more lines at a 22sp line height.
            Text(
                text = stickerPackageViewData.title,
                color = PaletteColors.primaryText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp,
            )
        }
    }
}
