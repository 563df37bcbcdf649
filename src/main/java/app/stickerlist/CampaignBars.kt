/*
 * Draws two tappable campaign strips: a header row with the campaign's title and a trailing icon,
 * and a bottom bar with a fixed title and a status badge. Both are stateless. The caller passes
 * the click handler and an optional modifier, and all sizes and colors come from dimension
 * resources and PaletteColors. In each row the first Text has weight 1f, so the icon or badge sits
 * at the far end.
 */
package app.stickerlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import app.drawing.BorderSide
import app.drawing.border
import app.theme.PaletteColors
import com.linecorp.caldanor.model.Campaign
import compose.extension.rippleClickable

/**
 * 캠페인 헤더. 클릭하면 [onClick] 실행.
 *
 * 파라미터 총개수는 3개.
 */
@Composable
fun CampaignHeader(
    campaign: Campaign,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is chained first, so any padding it adds lies outside the white fill,
    // the divider and the ripple area set here.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.campaign_header_height))
                .background(androidx.compose.ui.graphics.Color.White)
                .border(borderSide = BorderSide.Bottom, color = PaletteColors.divider)
                .rippleClickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title resource is formatted with campaign.title as its argument. weight(1f) takes
        // all the width the icon leaves, and the start padding keeps the text off the left edge.
        Text(
            text = stringResource(R.string.campaign_header_title, campaign.title),
            modifier =
                Modifier
                    .weight(1f)
                    .padding(start = 19.dp),
            fontSize = 13.sp,
            color = PaletteColors.primaryText,
        )
        // The icon is decorative only, so contentDescription is null and accessibility services
        // skip it.
        Image(
            painter = painterResource(R.drawable.campaign_header_icon),
            contentDescription = null,
            modifier =
                Modifier
                    .padding(end = 12.dp)
                    .size(12.dp),
        )
    }
}

/**
 * 캠페인 하단 플로팅 바.
 *
 * @param alreadyAdded 값에 따라 오른쪽 라벨의 문구와 색상이 달라진다
 * @param onClick 바 탭 시 호출
 *
 * 파라미터 총개수는 3개.
 */
@Composable
fun CampaignBottomFloatingBar(
    alreadyAdded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rippleClickable comes before the padding and height, so the whole padded bar responds to
    // taps. The padding is horizontal only, so the fixed height sets the full bar height.
    Row(
        modifier =
            modifier
                .background(PaletteColors.barBackground)
                .fillMaxWidth()
                .rippleClickable(onClick = onClick)
                .border(1.dp, BorderSide.Top, PaletteColors.divider)
                .padding(horizontal = dimensionResource(R.dimen.campaign_bar_horizontal_padding))
                .height(dimensionResource(R.dimen.campaign_bar_height)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.campaign_bar_title),
            modifier = Modifier.weight(1f),
            fontSize = 13.sp,
            color = PaletteColors.primaryText,
        )

        // Picks the badge text and one color used for both the text and the outline. For example,
        // alreadyAdded = true gives the added label in the highlight color, and false gives the
        // not-added label in the inactive color.
        val (label, color) =
            when {
                alreadyAdded -> R.string.campaign_status_added to PaletteColors.highlight
                else -> R.string.campaign_status_not_added to PaletteColors.inactive
            }
        val badgeShape = RoundedCornerShape(dimensionResource(R.dimen.campaign_badge_corner_radius))

        // clip runs before background so the white fill gets rounded corners. The border reuses
        // badgeShape so its outline follows the same corners.
        Text(
            text = stringResource(label),
            modifier =
                Modifier
                    .height(dimensionResource(R.dimen.campaign_badge_height))
                    .clip(badgeShape)
                    .background(androidx.compose.ui.graphics.Color.White)
                    .border(dimensionResource(R.dimen.campaign_badge_border_width), color, badgeShape)
                    .padding(horizontal = 10.dp),
            fontSize = 10.sp,
            color = color,
        )
    }
}
