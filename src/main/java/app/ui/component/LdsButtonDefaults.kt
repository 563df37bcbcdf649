/*
 * Holds shared button styling: a 4dp rounded shape, padding, and a label composable. The label is
 * bold 13sp text, centred on a single line and cut off with an ellipsis.
 */
package app.ui.component

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object LdsButtonDefaults {
    val buttonShape: RoundedCornerShape = RoundedCornerShape(4.dp)
    /**
     * The argument order is start, top, end, bottom, so vertical padding is 16dp on top and 15dp
     * at the bottom.
     */
    val buttonPadding: PaddingValues = PaddingValues(8.dp, 16.dp, 8.dp, 15.dp)

    @Composable
    fun buttonText(text: String, modifier: Modifier = Modifier) {
        // With maxLines 1 and Ellipsis, a long label ends in an ellipsis instead of wrapping to a
        // second line.
        Text(
            text = text,
            modifier = modifier,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
