/*
 * Holds the default paddings and ready-made pieces for an ldsAlertDialog body: a centered bold
 * title, grey body text, and cancel and action buttons that share one label style. Every piece
 * fills the available width, so when stacked in a column they line up edge to edge.
 */
package app.ui.lds

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.theme.PaletteColors

import app.ui.component.LcsGreenButton
import app.ui.component.LcsTextButton
import app.ui.component.LdsButtonDefaults

import androidx.compose.ui.unit.sp

object LdsAlertDialogDefaults {
    private val uniformPadding: PaddingValues = PaddingValues(24.dp)

    /**
     * Default inner padding of ldsAlertDialog: 24 dp on the sides and bottom, 32 dp on top.
     */
    val contentPadding: PaddingValues = PaddingValues(24.dp, 32.dp, 24.dp, 24.dp)

    /**
     * Same 24 dp as contentPadding on the sides and top, but only 8 dp at the bottom.
     */
    val actionButtonPadding: PaddingValues = PaddingValues(
        24.dp,
        24.dp,
        24.dp,
        8.dp,
    )

    @Composable
    fun title(
        text: String,
        modifier: Modifier = Modifier,
    ) {
        Text(
            text = text,
            modifier = modifier.fillMaxWidth(),
            fontSize = 18.sp,
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
        )
    }

    @Composable
    fun content(
        text: String,
        modifier: Modifier = Modifier,
        textAlign: TextAlign = TextAlign.Start,
    ) {
        // Unlike the centered title, textAlign defaults to Start; callers may pass Center to match
        // the title.
        Text(
            text = text,
            modifier = modifier.fillMaxWidth(),
            fontSize = 13.sp,
            color = PaletteColors.weak,
            fontWeight = FontWeight.Normal,
            textAlign = textAlign,
            overflow = TextOverflow.Ellipsis,
        )
    }

    @Composable
    fun cancelButton(
        text: String,
        modifier: Modifier = Modifier,
        onClick: () -> Unit,
    ) {
        // Cancel uses the plain text button while the action uses the green one; both take their
        // label from LdsButtonDefaults.buttonText so the labels match.
        LcsTextButton(
            onClick = onClick,
            modifier = modifier.fillMaxWidth(),
        ) {
            LdsButtonDefaults.buttonText(text)
        }
    }

    @Composable
    fun actionButton(
        text: String,
        modifier: Modifier = Modifier,
        onClick: () -> Unit,
    ) {
        LcsGreenButton(
            onClick = onClick,
            modifier = modifier.fillMaxWidth(),
        ) {
            LdsButtonDefaults.buttonText(text)
        }
    }
}
