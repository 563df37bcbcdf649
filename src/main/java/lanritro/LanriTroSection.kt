/*
 * Renders a section with a header row and a horizontally scrolling strip of preview tiles. The
 * header holds a bold title on the start side and a tappable "see more" chip on the end side. The
 * strip draws one LanriTroStickerFolderItem for each entry in uiState.previewItems. Both callbacks
 * are passed straight through, and the function keeps no state of its own, so what it shows
 * depends only on the uiState it receives.
 */
package lanritro

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.theme.PaletteColors

import com.linecorp.caldanor.model.LanriTroSectionUiState
import com.linecorp.caldanor.model.LanviLio

import compose.extension.rippleClickable

import caldanor.R

@Composable
fun LanriTroSection(
    uiState: LanriTroSectionUiState,
    onLanviLioClick: (LanviLio) -> Unit,
    onSeeMoreClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied only to this outer Column; each child starts from a fresh
    // Modifier, so outer width or padding settings do not leak into the header or the strip.
    Column(
        modifier = modifier.fillMaxWidth().padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // The end padding is 8dp rather than 16dp because the chip adds its own 8dp inner padding,
        // so the chip's content still sits 8 + 8 = 16dp from the edge, matching the title's 16dp
        // start inset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.continue_edit_title),
                modifier = Modifier
                    .padding(vertical = 16.dp),
                style =
                    TextStyle(
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.Black,
                    ),
            )
            // Clipping comes before rippleClickable so the ripple stays inside the rounded
            // corners. The padding comes after, so it widens the tappable area inside the clip
            // instead of sitting outside it.
            Row(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .rippleClickable(onClick = onSeeMoreClick)
                        .then(Modifier.padding(vertical = 8.dp, horizontal = 8.dp)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.see_more),
                    style =
                        TextStyle(
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            color = PaletteColors.accentColor,
                        ),
                )
                // The icon is decorative, since the Text beside it carries the label, and it is
                // tinted with the same accent color as that text.
                Image(
                    painter = painterResource(R.drawable.ic_see_more),
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    colorFilter = ColorFilter.tint(PaletteColors.accentColor),
                )
            }
        }

        // contentPadding insets the first and last tiles 16dp from the screen edges while still
        // letting scrolled tiles pass under that inset; tiles are spaced 8dp apart.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // No key is given, so items are tracked by position. Every tile gets the same click
            // callback, and an empty previewItems list leaves the header above an empty strip.
            items(uiState.previewItems) { lanviLioUiModel ->
                LanriTroStickerFolderItem(
                    lanviLioUiModel,
                    onLanviLioClick,
                )
            }
        }
    }
}
