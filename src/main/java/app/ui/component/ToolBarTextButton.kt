package app.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.theme.PaletteColors

@Composable
fun RowScope.ToolBarTextButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = Color.Companion.h(),
    onClick: () -> Unit = {}
) {
    // When disabled, the disabled colour always replaces the caller's color.
    val textColor: Color = if (enabled) color else PaletteColors.disabledText

    TextButton(
        onClick = onClick,
        modifier = modifier.fillMaxHeight(),
        enabled = enabled
    ) {
        Text(
            text = text,
            modifier = Modifier,
            color = textColor
        )
    }
}
