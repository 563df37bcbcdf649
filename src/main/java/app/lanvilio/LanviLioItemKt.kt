/*
 * Renders one swipeable row of a sticker group list. LanviLioItem wraps a private row in
 * SwipeToDismiss, and the caller supplies and observes the DismissState. The row shows, from left
 * to right, the sticker image, a text column with an optional campaign title, the display name and
 * the sticker count, and an optional dot for new items. Clicks pass the model's LanviLio value,
 * not the UI model, to onClick. Animated stickers get an APNG controller that starts stopped and a
 * badge overlay.
 */
package app.lanvilio

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.LanviLioUiModel
import com.linecorp.caldanor.model.StickerType
import app.R
import app.apng2.AnimationType
import app.apng2.rememberApngAnimationController
import app.sticker.ui.MainStickerImage
import app.stickercount.StickerCountText
import app.theme.PaletteColors.primary as CampaignTitleColor
import app.theme.TextStyles
import compose.extension.rippleClickable

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LanviLioItem(
    dismissState: DismissState,
    lanviLioUiModel: LanviLioUiModel,
    onClick: (LanviLio) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only EndToStart is listed in directions, so swiping the other way does not move the row. The
    // background slot is empty, so nothing is drawn behind the content as it slides. The height
    // comes from a dimension resource, which gives every row the same fixed size.
    SwipeToDismiss(
        state = dismissState,
        modifier = modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.sticker_group_item_height))
            .background(Color.White),
        directions = setOf(DismissDirection.EndToStart),
        background = {},
        dismissContent = { InternalLanviLioItem(model = lanviLioUiModel, onClick = onClick) }
    )
}

@Composable
private fun InternalLanviLioItem(
    model: LanviLioUiModel,
    onClick: (LanviLio) -> Unit,
    modifier: Modifier = Modifier
) {
    // The click reports the LanviLio, not the UI model.
    val value = model.value

    // The row repeats the white background so the sliding dismissContent stays opaque while the
    // user swipes it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White)
            .rippleClickable { onClick(value) }
    ) {
        // Sticker 이미지 Section
        Box(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(horizontal = dimensionResource(R.dimen.sticker_group_item_image_padding))
                .size(dimensionResource(R.dimen.sticker_group_item_image_size))
        ) {
            val stickerType = value.stickerType
            // StickerType에 따라 animationController 설정
            val animationController =
                if (stickerType == StickerType.ANIMATION) {
                    // The controller exists only for ANIMATION stickers and starts in
                    // AnimationType.Stopped, so the APNG does not play on its own. Every other
                    // sticker type passes null as apngController.
                    rememberApngAnimationController(AnimationType.Stopped)
                } else null

            MainStickerImage(
                stickerType = stickerType,
                imageUrl = value.mainIconUrl,
                modifier = Modifier.fillMaxSize(),
                campaign = value.participatingCampaign,
                apngController = animationController
            )
            // Badge marking an animated sticker
            if (stickerType == StickerType.ANIMATION) {
                // The badge comes after MainStickerImage in the same Box, so it draws on top in
                // the bottom-end corner. A null contentDescription leaves it out of accessibility.
                Image(
                    painter = painterResource(R.drawable.ic_sticker_animation_badge),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.BottomEnd)
                )
            }
        }
        // Sticker Name Section
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            verticalArrangement = Arrangement.Center
        ) {
            val campaignTitle = value.participatingCampaign?.title
            // The title line appears only when there is a participating campaign and its title is
            // non-null. Without it, the centered column shifts the name and count up to stay
            // vertically centered.
            if (campaignTitle != null) {
                Text(
                    text = campaignTitle,
                    modifier = Modifier.padding(bottom = dimensionResource(R.dimen.sticker_group_item_text_spacing)),
                    color = CampaignTitleColor,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // The name is resolved with the composition's current Context and capped at two lines
            // with an ellipsis, so long names cannot push the count out of the fixed-height row.
            val displayName = value.getDisplayName(LocalContext.current)
            Text(
                text = displayName,
                modifier = Modifier.padding(bottom = dimensionResource(R.dimen.sticker_group_item_text_spacing)),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = TextStyles.gray11Text16
            )
            StickerCountText(value.stickerCount)
        }
        // NEW 아이콘
        if (model.isNewlyAdded) {
            // The Column's weight(1f) takes all the width left over, so this 6dp red dot stays
            // pinned at the row's top-end corner, 10dp in from the top and the end.
            Box(
                modifier = Modifier
                    .padding(top = 10.dp, end = 10.dp)
                    .clip(CircleShape)
                    .size(6.dp)
                    .background(Color(0xFFF8483B))
            )
        }
    }
}
