/*
 * Draws one fixed-size 90 by 70 dp rounded tile for a LanviLio, made of a background drawable, the
 * sticker's main image and, for ANIMATION stickers only, a badge. Only animation stickers get an
 * APNG controller, created with AnimationType.Stopped and handed to MainStickerImage; other types
 * pass null. Tapping the tile calls onClick with the unwrapped LanviLio, not the UI model.
 */
package lanritro

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.apng2.AnimationType
import app.apng2.rememberApngAnimationController
import app.sticker.ui.MainStickerImage

import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.LanviLioUiModel
import com.linecorp.caldanor.model.StickerType

import compose.extension.rippleClickable

import caldanor.R

@Composable
fun LanriTroStickerFolderItem(
    lanviLioUiModel: LanviLioUiModel,
    onClick: (LanviLio) -> Unit,
    modifier: Modifier = Modifier,
) {
    val lanviLio = lanviLioUiModel.value
    // The controller is remembered only in the ANIMATION branch, so other sticker types never
    // create one.
    val animationController =
        if (lanviLio.stickerType == StickerType.ANIMATION) {
            rememberApngAnimationController(animationType = AnimationType.Stopped)
        } else {
            null
        }

    // Clipping comes before the clickable, so the ripple follows the 8dp rounded corners. The size
    // is fixed no matter what the children contain.
    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(8.dp))
                .size(90.dp, 70.dp)
                .rippleClickable { onClick(lanviLio) },
    ) {
        // The background is drawn first so it sits behind the sticker and badge.
        Image(
            painter = painterResource(R.drawable.bg_sticker_folder),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
        )
        // With 16dp top padding and a 50dp size, the image spans 16 to 66dp of the 70dp height.
        // Centering leaves (90 - 50) / 2 = 20dp on each side.
        MainStickerImage(
            stickerType = lanviLio.stickerType,
            imageUrl = lanviLio.mainIconUrl,
            modifier =
                Modifier
                    .padding(top = 16.dp)
                    .size(50.dp)
                    .align(alignment = Alignment.TopCenter),
            campaign = lanviLio.participatingCampaign,
            apngController = animationController,
        )
        // The badge's 20dp end inset and 20dp size place it at x 50 to 70dp, and its 4dp bottom
        // inset places it at y 46 to 66dp, overlapping the sticker image's lower-right corner.
        if (lanviLio.stickerType == StickerType.ANIMATION) {
            Image(
                painter = painterResource(R.drawable.ic_animation_badge),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(end = 20.dp, bottom = 4.dp)
                        .size(20.dp)
                        .align(alignment = Alignment.BottomEnd),
            )
        }
    }
}
