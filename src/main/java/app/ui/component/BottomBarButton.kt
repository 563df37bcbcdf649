/*
 * Draws one bottom-bar entry of fixed width and height: an icon above a small text label, both
 * coloured from the selected flag. The caller owns the selection state and passes it in on each
 * recomposition. Nothing here remembers it. Click handling is attached after the top padding, so
 * the padded strip above the button does not respond to taps.
 */
package app.ui.component

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import app.trimming.R

/**
 * The default onClick does nothing, but the column is still made clickable. ContentScale.None
 * draws the icon at its own size inside the fixed icon box, with no scaling.
 */
@Composable
fun BottomBarButton(
    @DrawableRes icon: Int,
    description: String,
    selected: Boolean = false,
    contentScale: ContentScale = ContentScale.None,
    onClick: (() -> Unit) = {},
) {
    Column(
        modifier =
            Modifier
                .padding(top = dimensionResource(R.dimen.bottom_bar_button_top_padding))
                .width(dimensionResource(R.dimen.bottom_bar_button_width))
                .height(dimensionResource(R.dimen.bottom_bar_button_height))
                .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Read once and shared by the icon tint and the label, so both use the same selected
        // colour.
        val selectedColor = colorResource(R.color.bottom_bar_button_selected)

        // The icon is tinted only while selected
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier =
                Modifier
                    .width(dimensionResource(R.dimen.bottom_bar_button_icon_width))
                    .height(dimensionResource(R.dimen.bottom_bar_button_icon_height)),
            contentScale = contentScale,
            colorFilter = if (selected) ColorFilter.tint(selectedColor) else null,
        )

        // The font size is fixed in sp, while the button's height comes from a dimension resource.
        Text(
            text = description,
            modifier = Modifier,
            style =
                TextStyle(
                    color =
                        if (selected) {
                            selectedColor
                        } else {
                            // The unselected colour applies only to the label; when not selected,
                            // the icon keeps its drawable's own colours.
                            colorResource(R.color.bottom_bar_button_unselected)
                        },
                    fontSize = 8.sp,
                ),
        )
    }
}
