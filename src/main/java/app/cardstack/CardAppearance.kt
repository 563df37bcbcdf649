package app.cardstack

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Colors, shape, border and elevations a single card in the stack paints with. */
data class CardAppearance(
  val backgroundColor: Color,
  val borderColor: Color,
  val shadowColor: Color = Color.Black,
  val cardShape: Shape = RoundedCornerShape(28.dp),
  val borderWidth: Dp = 4.dp,
  val topCardElevation: Dp = 8.dp,
  val otherCardsElevation: Dp = 2.dp,
  val otherCardPosition: OtherCardPosition = OtherCardPosition.UPPER,
)
