package app.cardstack

import androidx.compose.ui.graphics.Color
import kotlinx.collections.immutable.toPersistentList

/** Default card appearances for a card stack. */
val appearances =
  listOf(
    CardAppearance(
      backgroundColor = Color(0xFFF0FAF8),
      borderColor = Color(0xFF5DD5C8),
    ),
    CardAppearance(
      backgroundColor = Color(0xFFF0F9FF),
      borderColor = Color(0xFF5DAEE8),
    ),
    CardAppearance(
      backgroundColor = Color(0xFFFFF5F0),
      borderColor = Color(0xFFF0A580),
    ),
    CardAppearance(
      backgroundColor = Color(0xFFFBF7FF),
      borderColor = Color(0xFFB69BE8),
    ),
    CardAppearance(
      backgroundColor = Color(0xFFFFF0F7),
      borderColor = Color(0xFFF08FBE),
    ),
  )
    .toPersistentList()
