/*
 * Shows a fixed-width guide dialog with a title, three illustrated ways to make animated stickers
 * and a close button. AnimatedStickerCreationGuideDialog wraps the content in a Compose Dialog.
 * The content composes one row per entry of stickerSampleItems, and each row pairs an APNG preview
 * with a title and description from string resources. The dialog leaves the screen only when the
 * caller handles onDismissRequest by removing it from composition.
 */
package editor.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.apng2.AnimationType
import app.apng2.ApngAsyncImage
import app.apng2.rememberApngAnimationController

import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.layout.ContentScale

import androidx.compose.ui.Alignment

import androidx.compose.ui.graphics.Color

import androidx.compose.ui.text.font.FontWeight

import app.theme.PaletteColors
import app.config.AssetUrls
import editor.ui.R
import compose.extension.rippleClickable as appClickable

/**
 * Entries are shown top to bottom in this order, and each assetName goes through
 * AssetUrls.toAssetUrl to build the preview image source.
 */
private val stickerSampleItems = listOf(
    GuideItem(
        titleResId = R.string.animatedStickerFromVideoTitle,
        descriptionResId = R.string.animatedStickerFromVideoDescription,
        assetName = "animated_sticker_from_video.png"
    ),
    GuideItem(
        titleResId = R.string.animatedStickerFromMultiplePhotosTitle,
        descriptionResId = R.string.animatedStickerFromMultiplePhotosDescription,
        assetName = "animated_sticker_from_multiple_photos.png"
    ),
    GuideItem(
        titleResId = R.string.animatedStickerFromSinglePhotoTitle,
        descriptionResId = R.string.animatedStickerFromSinglePhotoDescription,
        assetName = "animated_sticker_from_single_photo.png"
    )
)

/**
 * 움직이는 스티커 생성 안내 다이얼로그
 */
@Composable
fun AnimatedStickerCreationGuideDialog(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Back press and outside taps are turned off, so the close button is the only thing that calls
    // onDismissRequest.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        // The content is sized to 288 dp wide, and with 24 dp side padding its inner area is 240
        // dp.
        AnimatedStickerCreationGuideDialogContent(
            onDismissRequest = onDismissRequest,
            modifier = modifier.width(288.dp)
        )
    }
}

@Composable
private fun AnimatedStickerCreationGuideDialogContent(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The white rounded card has 32 dp of top padding and 24 dp on the other sides, which gives
    // the title extra room.
    Column(
        modifier = modifier
            .background(Color.White, shape = RoundedCornerShape(12.dp))
            .padding(
                start = 24.dp,
                top = 32.dp,
                end = 24.dp,
                bottom = 24.dp
            )
    ) {
        // 다이얼로그 타이틀
        Text(
            text = stringResource(R.string.animatedStickerGuideTitle),
            modifier = Modifier.fillMaxWidth(),
            maxLines = 2,
            style = TextStyle(
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        )

        // Together with each item's 16 dp top padding, this leaves 24 dp between the title and the
        // first item.
        Spacer(modifier = Modifier.fillMaxWidth().height(8.dp))

        // Each item creates its own animation controller inside AnimatedStickerCreationGuideItem,
        // so the previews are not driven by a shared controller.
        stickerSampleItems.forEach { item ->
            // 가이드 항목 아이템
            AnimatedStickerCreationGuideItem(
                item = item,
                modifier = Modifier.padding(top = 16.dp)
            )
        }

        // 닫기 버튼
        Box(
            modifier = Modifier
                .appClickable {
                    // The click modifier comes before padding(top = 24.dp), so the tappable area
                    // also covers the 24 dp gap above the colored button.
                    onDismissRequest()
                }
                .padding(top = 24.dp)
                .fillMaxWidth()
                .background(
                    color = PaletteColors.primary,
                    shape = RoundedCornerShape(5.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.dismissButtonLabel),
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Lays out one guide entry with a 72 by 62 dp preview on the left and a text column filling the
 * rest. In the 240 dp content width that leaves 240 - 72 - 8 = 160 dp for the title and
 * description.
 */
@Composable
private fun AnimatedStickerCreationGuideItem(
    item: GuideItem,
    modifier: Modifier = Modifier
) {
    // A controller with AnimationType.Once is created for this row and passed only to this row's
    // ApngAsyncImage.
    val controller = rememberApngAnimationController(animationType = AnimationType.Once)

    Row(
        modifier = modifier
            .fillMaxWidth(),
    ) {
        // contentDescription is null because the title and description beside the image carry its
        // meaning. ContentScale.Fit keeps the whole frame inside the 72 by 62 dp box without
        // cropping.
        ApngAsyncImage(
            data = AssetUrls.toAssetUrl(item.assetName),
            contentDescription = null,
            animationController = controller,
            modifier = Modifier
                .size(
                    width = 72.dp,
                    height = 62.dp
                ),
            contentScale = ContentScale.Fit,
        )

        // The title is capped at two lines and the description at three, so long text is cut off
        // instead of growing the row.
        Column(
            modifier = Modifier
                .padding(
                    start = 8.dp
                )
                .fillMaxWidth()
        ) {
            // 가이드 항목 타이틀
            Text(
                text = stringResource(item.titleResId),
                modifier = Modifier.fillMaxWidth(),
                maxLines = 2,
                style = TextStyle(
                    color = Color.Black,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            )

            // 가이드 항목 설명
            Text(
                text = stringResource(item.descriptionResId),
                modifier = Modifier.fillMaxWidth().padding(
                    top = 4.dp
                ),
                maxLines = 3,
                style = TextStyle(
                    color = PaletteColors.textSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                )
            )
        }
    }
}
