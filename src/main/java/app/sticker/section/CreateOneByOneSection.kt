/*
 * Renders a titled section with two side-by-side creation buttons, each tied to its own callback.
 * The row is sized with IntrinsicSize.Max, and each button carries weight 1f and fillMaxHeight. As
 * a result, the two buttons split the row width equally and share the height of the taller one. No
 * state is held.
 */
package app.sticker.section

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import sticker.R
import caldanor.compose.ui.AnimatedStickerCreateItemButton
import caldanor.compose.ui.StaticStickerCreateItemButton

@Composable
fun CreateOneByOneSection(
    modifier: Modifier = Modifier,
    onFirstClick: () -> Unit = {},
    onSecondClick: () -> Unit = {}
) {
    // The 16dp padding follows the caller's modifier, so the row's fillMaxWidth measures the width
    // that is left inside this padding.
    Column(
        modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top)
    ) {
        Text(
            text = stringResource(R.string.create_one_by_one_title),
            style = TextStyle(
                color = Color.Black,
                fontSize = 15.sp,
                fontWeight = FontWeight(700),
                lineHeight = 15.sp
            )
        )

        // Both actions stretch to the height of the taller one.
        Row(
            Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(9.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Equal weights split the width left after the 9dp gap. For example, a 360dp row gives
            // (360 − 9) / 2 = 175.5dp to each button.
            AnimatedStickerCreateItemButton(
                stringResource(R.string.create_one_by_one_first_action),
                Modifier.weight(1f).fillMaxHeight(),
                onFirstClick
            )

            // onSecondClick reaches only this button, and onFirstClick only the other, so the two
            // callbacks never cross.
            StaticStickerCreateItemButton(
                stringResource(R.string.create_one_by_one_second_action),
                Modifier.weight(1f).fillMaxHeight(),
                onSecondClick
            )
        }
    }
}
