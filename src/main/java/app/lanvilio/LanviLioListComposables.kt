/*
 * Keeps the composable that draws the sticker group list header, bold black 13sp text with
 * padding. A getter hands it out, typed as a LazyItemScope extension, so it can be passed as a
 * lazy list item.
 */
package app.lanvilio

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R

object LanviLioListComposables {
  // Header item of the sticker group list
  private val itemHeaderContentImpl:
    @Composable
    LazyItemScope.() -> Unit = {
      Text(
        text = stringResource(R.string.sticker_group_list_header),
        modifier = Modifier
          .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 12.dp),
        style = TextStyle(
          color = Color.Black,
          fontSize = 13.sp,
          fontWeight = FontWeight.W700
        )
      )
    }

  /**
   * Each call returns the same stored lambda instead of building a new one.
   */
  public fun getItemHeaderContent(): @Composable LazyItemScope.() -> Unit = itemHeaderContentImpl
}
