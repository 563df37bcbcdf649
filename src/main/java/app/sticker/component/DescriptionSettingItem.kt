/*
 * Lays out a read-only settings row in Compose: the caller's modifier widens the outer column, a
 * padded inner column stacks the title over the description, and an inset divider closes the row.
 */
package app.sticker.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors

/** A settings row that shows a value: its title, and the value below it. */
@Composable
fun DescriptionSettingItem(
    title: String,
    description: String,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // The 24 dp horizontal inset matches the divider's start padding below, so the text and
        // the line start at the same left edge.
        Column(Modifier.padding(horizontal = 24.dp, vertical = 12.dp)) {
            Text(title, color = PaletteColors.primaryText, fontSize = 15.sp)
            Text(description, color = PaletteColors.textSecondary, fontSize = 13.sp)
        }
        Divider(Modifier.padding(start = 24.dp), color = PaletteColors.mist)
    }
}
