/*
 * Keeps one composable lambda: a red full-size box with a white delete label at its end edge. A
 * getter hands it out, typed as a RowScope extension, so a caller can use it as the background of
 * a swipe-to-dismiss row.
 */
package app.lanvilio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R

object LanviLioItemComposables {
  // Background shown behind a sticker group item while it is swiped away
  private val swipeDismissContentImpl:
    @Composable
    RowScope.() -> Unit = {
      Box(
        modifier = Modifier
          .fillMaxSize()
          .background(color = Color.Red)
      ) {
        // The label is centered vertically and placed 21dp in from the end edge.
        Text(
          text = stringResource(R.string.delete),
          modifier = Modifier
            .padding(end = 21.dp)
            .align(Alignment.CenterEnd),
          color = Color.White,
          fontSize = 15.sp
        )
      }
    }

  /**
   * Each call returns the same stored lambda, so callers always get one stable instance.
   */
  public fun getSwipeDismissContent(): @Composable RowScope.() -> Unit = swipeDismissContentImpl
}
