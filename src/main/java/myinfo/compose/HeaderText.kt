/*
 * Renders a small header label as a Text at 11 sp in the header_text color resource, passing the
 * caller's modifier through unchanged.
 */
package myinfo.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import res.R.color as ColorRes

@Composable
internal fun HeaderText(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        style = TextStyle(
            color = colorResource(ColorRes.header_text),
            fontSize = 11.sp,
        ),
    )
}
