package app.cardstack

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Remembers a [CardStackState] for the current composition. */
@Composable
fun rememberCardStackState(
  expanded: Boolean,
  swipeable: Boolean = true,
  shouldShowHint: Boolean = true,
): CardStackState = remember { CardStackState(expanded, swipeable, shouldShowHint) }
