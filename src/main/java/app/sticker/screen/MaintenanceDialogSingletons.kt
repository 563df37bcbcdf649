/*
 * Holds a shared label lambda for the maintenance dialog's text button.
 */
package app.sticker.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import strings.R

/**
 * As an object property, the lambda is created once and the same instance is reused wherever it is
 * passed.
 */
object MaintenanceDialogSingletons {
  // Label content of the maintenance dialog's text button
  val textButtonContent: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.maintenance_dialog_button))
  }
}
