package editor.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors

/**
 * The colour of a tool item's icon and label, enabled or not.
 */
data class EditorToolItemColor(
    val enabledColor: Color,
    val disabledColor: Color,
) {
    fun color(enabled: Boolean): Color = if (enabled) enabledColor else disabledColor
}

/**
 * Used only when the colors argument is left at its default.
 */
private val defaultToolStyle = EditorToolItemColor(
    PaletteColors.toolPrimary,
    PaletteColors.toolSecondary
)

/**
 * Every label uses this style; the labelStyle argument only feeds the label's minimum width.
 */
val defaultLabelStyle: TextStyle = TextStyle(
    fontSize = 9.sp,
    textAlign = TextAlign.Center,
)

/**
 * A tool of the editor's tool rows: a 48dp icon with its label below. A disabled item takes no
 * clicks and shows both in the disabled colour.
 */
@Composable
fun EditorToolItem(
    iconPainter: Painter,
    onClick: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    label: String? = null,
    colors: EditorToolItemColor = defaultToolStyle,
    labelStyle: Dp? = null,
) {
    val toolItemModifier = if (enabled) {
        modifier.clickable(onClick = onClick)
    } else {
        modifier
    }
    Column(
        modifier = toolItemModifier.padding(bottom = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
            Icon(painter = iconPainter, contentDescription = null, tint = colors.color(enabled))
        }
        if (!label.isNullOrEmpty()) {
            Text(
                text = label,
                modifier = if (labelStyle != null) Modifier.widthIn(min = labelStyle) else Modifier,
                color = colors.color(enabled),
                style = defaultLabelStyle,
            )
        }
    }
}

/**
 * The row that holds a tool bar's items, over [containerColor].
 */
@Composable
fun EditorToolBottomBarRowLayout(
    modifier: Modifier = Modifier,
    containerColor: Color = Color.Unspecified,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier.background(containerColor),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
