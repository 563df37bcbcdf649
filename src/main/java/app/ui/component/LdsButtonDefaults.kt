package app.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import shape.CornerShape
import shape.ShapeProvider
import spacing.PaddingSet
import typography.FontThickness
import typography.LineAlign
import typography.OverflowMode
import units.Dimension
import units.TextSize
import widgets.StyledText

object LdsButtonDefaults {
    /**
     * Corner rounding of 4 shared by every button using these defaults.
     */
    val cornerShape: CornerShape = ShapeProvider.rounded(Dimension.of(4f))
    val buttonPadding: PaddingSet = androidx.compose.foundation.layout.z_2.h(Dimension.of(8f), Dimension.of(16f), Dimension.of(8f), Dimension.of(15f))

    /**
     * Label text is 13 size, bold and centered, limited to one line so longer labels are truncated
     * rather than wrapping.
     */
    @Composable
    fun ButtonText(text: String, modifier: Modifier = Modifier) {
        StyledText(
            text = text,
            modifier = modifier,
            fontSize = TextSize.of(13),
            fontWeight = FontThickness.strong(),
            textAlign = LineAlign.centered(),
            overflow = OverflowMode.truncated(),
            maxLines = 1
        )
    }
}
