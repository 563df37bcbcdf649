/*
 * Shows caller content in a platform dialog, on a white 12 dp rounded panel at most 288 dp wide
 * and padded inside by the given values; dismiss requests go straight to onDismissRequest.
 */
package app.ui.lds

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

private val DialogMaxWidth = 288.dp

@Composable
fun ldsAlertDialog(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    properties: DialogProperties = DialogProperties(),
    shape: PaddingValues = LdsAlertDialogDefaults.contentPadding,
    content: @Composable () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = properties,
    ) {
        // Background comes before padding, so the white fill also covers the padded area around
        // the content.
        val panelModifier = modifier.background(Color.White, RoundedCornerShape(12.dp))
            .widthIn(max = DialogMaxWidth)
            .padding(shape)

        // Passes the panel's minimum constraints down to content, so a lone child fills at least
        // that size.
        Box(
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = true,
            modifier = panelModifier,
        ) {
            content()
        }
    }
}
