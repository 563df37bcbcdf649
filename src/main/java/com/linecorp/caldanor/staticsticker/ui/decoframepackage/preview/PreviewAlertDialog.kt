/*
 * Builds a Material alert dialog whose title, body and confirm-button text all come from string
 * resource ids in a PreviewAlertDialogType. The public function wires the two callbacks. Three
 * private helpers each read one id from the type and render it with a fixed style. No dismiss
 * button is passed, so the dialog shows a single action button.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors

@Composable
fun PreviewAlertDialog(
    type: PreviewAlertDialogType,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit = onDismiss,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            DialogConfirmButton(
                onClick = onConfirm,
                type = type,
            )
        },
        title = {
            titleLabel(type = type)
        },
        text = {
            bodyLabel(type = type)
        },
    )
}

@Composable
private fun DialogConfirmButton(
    onClick: () -> Unit,
    type: PreviewAlertDialogType,
) {
    TextButton(
        onClick = onClick,
    ) {
        confirmButtonLabel(type = type)
    }
}

/**
 * Declared on RowScope because TextButton's content lambda runs in a RowScope, so it can only be
 * called from inside such content.
 */
@Composable
private fun RowScope.confirmButtonLabel(
    type: PreviewAlertDialogType,
) {
    Text(
        text = stringResource(type.okButtonRes),
        style = TextStyle(
            color = PaletteColors.defaultTextColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        ),
    )
}

@Composable
private fun titleLabel(
    type: PreviewAlertDialogType,
) {
    Text(
        text = stringResource(type.titleRes),
        style = TextStyle(
            color = Color.Black,
            fontSize = 22.sp,
            fontWeight = FontWeight.Normal,
        ),
    )
}

@Composable
private fun bodyLabel(
    type: PreviewAlertDialogType,
) {
    Text(
        text = stringResource(type.bodyRes),
        style = TextStyle(
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        ),
    )
}
