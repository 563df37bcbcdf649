package app.sticker.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.linecorp.caldanor.model.AuthorName
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.model.StickerType

import kotlinx.collections.immutable.ImmutableList

import androidx.compose.ui.graphics.Color

import app.apng2.ApngAnimationController
import app.apng2.AnimationType
import app.apng2.rememberApngAnimationController
import app.resources.R
import app.theme.PaletteColors
import app.ui.component.HorizontalItemDivider
import compose.extension.plainClickable

/**
 * Missing author names, titles or descriptions are shown as empty text rather than skipped, so the
 * layout keeps the same shape whichever metadata is present.
 */
@Composable
fun StickerPackagePreview(
    stickerPackage: StickerPackage,
    stickers: ImmutableList<StickerImage>,
    campaign: Campaign?,
    tier: PriceTier?,
    authorNameList: ImmutableList<AuthorName>,
    modifier: Modifier = Modifier,
    enabled: Boolean = false,
    showShowcaseLabel: Boolean = true
) {
    Column(modifier) {
        Row(
            Modifier.fillMaxWidth().background(Color.White)
                .padding(horizontal = dimensionResource(R.dimen.preview_content_padding)),
            verticalAlignment = Alignment.CenterVertically) {
            // A controller exists only for animated packages; for every other type this is null,
            // and the tap handler and image then have nothing to play. It is created with
            // AnimationType.Started, while the grid cells use Stopped.
            val animationController = when {
                stickerPackage.stickerType == StickerType.ANIMATION ->
                    rememberApngAnimationController(AnimationType.Started)
                else -> null
            }
            Box(
                Modifier.padding(
                    top = dimensionResource(R.dimen.preview_content_padding),
                    end = 15.dp,
                    bottom = dimensionResource(R.dimen.preview_content_padding)
                )
            ) {
                // The URL from stickerPackage.image wins; stickerPackage.imageUrl is used when
                // image or its url is null. Tapping goes through startAnimation, which ignores a
                // null controller or one that is already animating.
                MainStickerImage(
                    stickerType = stickerPackage.stickerType,
                    imageUrl = stickerPackage.image?.url ?: stickerPackage.imageUrl,
                    modifier = Modifier
                        .size(120.dp)
                        .plainClickable { startAnimation(animationController) },
                    campaign = campaign,
                    apngController = animationController,
                )
                // The badge is drawn after the image in the same Box, so it sits on top, pinned to
                // the bottom-end corner.
                if (stickerPackage.stickerType == StickerType.ANIMATION) {
                    Image(
                        painterResource(R.drawable.ic_animation_badge),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.BottomEnd).size(24.dp)
                    )
                }
            }
            Column(verticalArrangement = Arrangement.Center) {
                // Limited to one line with an ellipsis, while the title below has no line limit
                // and may wrap.
                Text(
                    AuthorName.getDisplayName(authorNameList) ?: "",
                    Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 5.dp),
                    PaletteColors.primaryText,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    StickerMeta.getDisplayStickerTitle(stickerPackage.stickerMetaList) ?: "",
                    Modifier.fillMaxWidth().padding(bottom = 16.dp),
                    PaletteColors.primaryText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                HorizontalItemDivider(color = PaletteColors.divider, startIndent = 0.dp)
                Column(Modifier.fillMaxWidth().padding(top = 16.dp, end = 16.dp, bottom = 16.dp)) {
                    // The price line appears only when a tier is given; with a null tier the
                    // column holds at most the notice.
                    if (tier != null) {
                        Text(
                            tier.price,
                            color = PaletteColors.priceText,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // isShowcased is a nullable wrapper, so the notice shows only when the wrapper
                    // exists and its value is false; a null wrapper or a true value hides it, as
                    // does showShowcaseLabel = false.
                    if (showShowcaseLabel && stickerPackage.isShowcased?.value == false) {
                        Text(
                            stringResource(R.string.sticker_not_showcased),
                            Modifier.padding(top = 8.dp),
                            PaletteColors.noticeText,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
        Column(Modifier.fillMaxWidth().padding(dimensionResource(R.dimen.preview_content_padding))) {
            Text(
                StickerMeta.getDisplayStickerDescription(stickerPackage.stickerMetaList) ?: "",
                Modifier.padding(bottom = dimensionResource(R.dimen.preview_content_padding)),
                PaletteColors.secondaryText,
                fontSize = 13.sp,
                lineHeight = 20.sp,
            )
            val spacing = 11.dp
            // chunked(4) splits the list into rows of four with a shorter last row, e.g. 10
            // stickers give rows of 4, 4 and 2. An empty list gives no rows.
            val imageRows = stickers.chunked(4)
            // Held above the grid so every cell reads and writes the same value; null means no
            // sticker is selected.
            val selectedImageState = remember {
                mutableStateOf<StickerImage?>(null)
            }
            // BoxWithConstraints provides the available maxWidth. With 340.dp, each cell is (340 −
            // 3 × 11) / 4 = 76.75.dp.
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                // Four stickers per row, separated by three gaps
                val itemSize = (maxWidth - spacing * 3) / 4
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(spacing)
                ) {
                    imageRows.forEach { images ->
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(spacing),
                        ) {
                            images.forEach { stickerImage ->
                                Box(Modifier.size(itemSize), contentAlignment = Alignment.Center) {
                                    // Each cell has its own controller, so stickers animate
                                    // independently; the shared selection is what coordinates
                                    // them.
                                    val imageAnimationController = when {
                                        stickerPackage.stickerType == StickerType.ANIMATION ->
                                            rememberApngAnimationController(AnimationType.Stopped)
                                        else -> null
                                    }
                                    // Scale and alpha depend only on the selection, not on whether
                                    // an animation is running. With nothing selected every cell is
                                    // full size and opaque. With sticker A selected, A is drawn at
                                    // 1.3× and every other cell at 0.5 alpha.
                                    val isSelected = selectedImageState.value == stickerImage
                                    val size = if (isSelected) 1.3f else 1f
                                    val alpha =
                                        if (selectedImageState.value != null && selectedImageState.value != stickerImage) 0.5f else 1f
                                    StickerAsyncImage(
                                        stickerImage.stickerType,
                                        stickerImage.imageUrl,
                                        null,
                                        modifier = Modifier
                                            .size(dimensionResource(R.dimen.sticker_item_size))
                                            .then(
                                                if (stickerPackage.stickerType == StickerType.ANIMATION) {
                                                    // Scaling and dimming apply only to animated
                                                    // packages, so static stickers never change
                                                    // appearance.
                                                    Modifier.scale(size).alpha(alpha)
                                                } else Modifier
                                            )
                                            .plainClickable {
                                                // Taps do nothing for non-animated packages. Tapping
                                                // an idle cell selects it and plays it, which also
                                                // replays a selected sticker whose animation has
                                                // finished. Tapping the selected cell while it is
                                                // still animating clears the selection, and the
                                                // effect below then stops it. Tapping any other
                                                // non-idle cell is ignored.
                                                if (stickerPackage.stickerType == StickerType.ANIMATION) {
                                                    if (imageAnimationController != null && !imageAnimationController.isAnimating()) {
                                                        selectedImageState.value = stickerImage
                                                        imageAnimationController.play(AnimationType.Started)
                                                    } else if (selectedImageState.value == stickerImage) {
                                                        selectedImageState.value = null
                                                    }
                                                }
                                            },
                                        apngController = imageAnimationController,
                                        placeholder = if (LocalInspectionMode.current) {
                                            painterResource(R.drawable.sticker_placeholder)
                                        } else null,
                                        error = painterResource(R.drawable.sticker_placeholder),
                                    )
                                    // Stop the animation of a sticker that is no longer selected
                                    LaunchedEffect(selectedImageState.value) {
                                        // The selected cell skips the stop so the animation just
                                        // started in the click handler keeps running.
                                        if (selectedImageState.value != stickerImage) {
                                            if (imageAnimationController != null && imageAnimationController.isAnimating()) {
                                                imageAnimationController.stop()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Text(
                stickerPackage.copyright,
                Modifier.padding(top = 32.dp),
                PaletteColors.secondaryText,
                fontSize = 11.sp,
            )
        }
    }
}

/**
 * Applied only to the main image. A null controller (non-animated package) is ignored, and an
 * animation that is already running is not restarted, so repeated taps during playback have no
 * effect.
 */
private fun startAnimation(controller: ApngAnimationController?) {
    if (controller != null) {
        controller.run {
            if (!isAnimating()) {
                this.play(AnimationType.Started)
            }
        }
    }
}
