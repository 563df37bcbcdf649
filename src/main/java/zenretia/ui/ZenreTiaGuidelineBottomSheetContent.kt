/*
 * Lays out a guideline bottom sheet: a centered bold title, one full-width card, a row of two
 * equal cards, and a full-width green button that calls onGotItClick. A private helper draws each
 * card as an 80dp untinted icon over a bold centered label on a rounded tinted background. All
 * text and icons come from resources, so the strings follow the device locale.
 */
package zenretia.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.GuidelineCardBackground
import app.ui.component.LcsGreenButton
import zenretia.R

@Composable
fun ZenreTiaGuidelineBottomSheetContent(onGotItClick: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier comes first in the chain. navigationBarsPadding keeps the button clear
    // of the system navigation bar, and no bottom padding is added beyond that inset.
    Column(
        modifier = modifier.fillMaxWidth().navigationBarsPadding().padding(start = 16.dp, top = 32.dp, end = 16.dp)
    ) {
        Text(
            text = stringResource(R.string.zenretia_guideline_title),
            modifier = Modifier.fillMaxWidth(),
            color = Color.Black,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 28.sp
        )
        Spacer(Modifier.height(16.dp))
        GuidelineCard(
            R.drawable.zenretia_guideline_card_top,
            stringResource(R.string.zenretia_guideline_card_top),
            Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
        // Both cards share the height of the taller one
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // weight(1f) on both cards splits the width left after the 8dp gap evenly.
            // fillMaxHeight stretches the shorter card to the row height set by IntrinsicSize.Max,
            // so the backgrounds line up even when one label wraps onto more lines.
            GuidelineCard(
                R.drawable.zenretia_guideline_card_left,
                stringResource(R.string.zenretia_guideline_card_left),
                Modifier.weight(1.0f).fillMaxHeight()
            )
            GuidelineCard(
                R.drawable.zenretia_guideline_card_right,
                stringResource(R.string.zenretia_guideline_card_right),
                Modifier.weight(1.0f).fillMaxHeight()
            )
        }
        Spacer(Modifier.height(24.dp))
        // This composable holds no state, so a tap only forwards to onGotItClick.
        LcsGreenButton(
            onClick = onGotItClick,
            modifier = Modifier.fillMaxWidth(),
            content = ZenreTiaGuidelineComposables.greenButtonContent
        )
    }
}

@Composable
private fun GuidelineCard(@DrawableRes iconRes: Int, label: String, modifier: Modifier = Modifier) {
    // The background is applied before the padding, so the rounded fill covers the padded area
    // too. Swapping the order would inset the fill by 16dp horizontally and 12dp vertically.
    Column(
        modifier = modifier
            .background(GuidelineCardBackground, RoundedCornerShape(8.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Color.Unspecified turns off tinting, so the drawable keeps its own colors. With a null
        // contentDescription, accessibility services skip the icon and read the label below
        // instead.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(80.dp),
            tint = Color.Unspecified
        )
        Spacer(Modifier.height(8.dp))
        // The 18.2sp line height is 1.4 times the 13sp font size.
        Text(
            text = label,
            color = Color.Black,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 18.2.sp
        )
    }
}
