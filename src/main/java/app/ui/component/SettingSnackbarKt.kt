/*
 * Renders each snackbar message as a centered label with bold text on a dark, translucent, rounded
 * background. SettingSnackbarHost passes every SnackbarData that the given host state shows to
 * SettingSnackbar. SettingSnackbar reads only the message, so no action label or dismiss control
 * is drawn.
 */
package app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors

@Composable
internal fun SettingSnackbar(
  snackbarData: SnackbarData,
  modifier: Modifier = Modifier,
) {
  val text = snackbarData.message
  // The box fills the width and centers its child, so the dark label is only as wide as the
  // message plus its padding.
  Box(
    modifier = modifier.fillMaxWidth().wrapContentHeight(),
    contentAlignment = Alignment.Center,
  ) {
    // Modifier order matters here: the first padding is a margin outside the black background, and
    // the second insets the text inside it. Swapping them would move the margin into the dark
    // area.
    Text(
      text = text,
      modifier = Modifier
        .padding(horizontal = 16.dp, vertical = 16.dp)
        .background(color = Color.Black.copy(alpha = 0.8f), shape = RoundedCornerShape(5.dp))
        .padding(horizontal = 16.dp, vertical = 12.dp),
      color = PaletteColors.textSecondary,
      fontSize = 13.sp,
      fontWeight = FontWeight.Bold,
    )
  }
}

@Composable
public fun SettingSnackbarHost(
  hostState: SnackbarHostState,
  modifier: Modifier = Modifier,
) {
  // The modifier passed in applies to the host itself; each snackbar always gets the default
  // Modifier.
  SnackbarHost(
    hostState = hostState,
    modifier = modifier,
    snackbar = { snackbarData -> SettingSnackbar(snackbarData) },
  )
}
