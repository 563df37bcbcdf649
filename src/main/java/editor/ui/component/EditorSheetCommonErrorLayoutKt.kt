/*
 * Shows an error state for a sheet: a centered title, a 48 dp reload icon and a smaller secondary
 * message, stacked in a full-width column with 32 dp side padding. Only the icon reacts to input.
 * Tapping it calls onReloadClick through safeClickable, and the caller decides what reloading
 * does.
 */
package editor.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors
import compose.extension.safeClickable
import editor.R

@Composable
fun EditorSheetCommonErrorLayout(
    onReloadClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The column centers the text block, and TextAlign.Center also centers each wrapped line
        // inside the padded width.
        Text(
            text = stringResource(R.string.editor_sheet_error_title),
            modifier = Modifier
                .padding(bottom = 24.dp),
            style = TextStyle(
                color = Color.White,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
        )

        // Padding comes before size and the click modifier, so the 32 dp gap below the icon lies
        // outside the touch area, which covers only the 48 dp icon.
        Image(
            modifier = Modifier
                .padding(bottom = 32.dp)
                .size(48.dp)
                .safeClickable { onReloadClick() },
            painter = painterResource(R.drawable.editor_ic_reload),
            contentDescription = null
        )

        // The message uses the palette's subText color at 10 sp, which sets it apart from the
        // white title.
        Text(
            text = stringResource(R.string.editor_sheet_error_message),
            style = TextStyle(
                color = PaletteColors.subText,
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
        )
    }
}
