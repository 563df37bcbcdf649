/*
 * Shows a circular loading spinner in a modal dialog that the user cannot close, so the caller
 * removes it by no longer composing it.
 */
package app.ui.component

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme.PaletteColors

@Composable
fun FullLoadingDialog(color: Color = PaletteColors.loadingIndicatorColor) {
	
	// Back press and outside taps are disabled and the dismiss request is ignored.
	Dialog(
		onDismissRequest = {},
		properties = DialogProperties(
			dismissOnBackPress = false,
			dismissOnClickOutside = false
		)
	) {
		FullLoadingDialogContent(color)
	}
}

@Composable
private fun FullLoadingDialogContent(color: Color) {
	
	CircularProgressIndicator(color = color)
}
