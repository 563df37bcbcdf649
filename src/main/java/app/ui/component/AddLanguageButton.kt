/*
 * Draws a full-width, white "add language" row with a small icon followed by a 15 sp label in the
 * primary palette color. The caller supplies the click action and may add extra padding around the
 * content. The caller's padding sits inside the click area and outside a fixed 16 dp top and 24 dp
 * bottom padding.
 */
package app.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors
import qp.R.dimen as DimenIds
import qp.R.drawable as DrawableIds
import qp.R.string as StringIds
import compose.extension.rippleClickable

@Composable
fun AddLanguageButton(
    onClick: () -> Unit,
    contentPadding: PaddingValues =
        PaddingValues(0.dp, 0.dp, 0.dp, 0.dp)
) {
    // Background and rippleClickable come before both paddings, so the white fill and click area
    // cover the padded size and not just the icon and text.
    Row(
        modifier =
            Modifier
                .background(Color.White)
                .rippleClickable(
                    onClick = onClick
                ).padding(contentPadding)
                .padding(top = 16.dp, bottom = 24.dp)
                .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null contentDescription the icon is decorative, and only the label is read out.
        // The start gap comes from a dimension resource, and a fixed 6 dp gap separates the icon
        // from the text.
        Image(
            painter = painterResource(DrawableIds.add_language_icon),
            contentDescription = null,
            modifier =
                Modifier
                    .padding(start = dimensionResource(DimenIds.add_language_icon_start_padding), end = 6.dp)
                    .size(15.dp)
        )

        Text(
            text = stringResource(StringIds.add_language),
            color = PaletteColors.primary,
            fontSize = 15.sp
        )
    }
}
