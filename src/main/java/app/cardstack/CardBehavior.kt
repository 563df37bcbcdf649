package app.cardstack

import androidx.compose.animation.core.Spring
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Timing and motion parameters for card animations. */
data class CardBehavior(
  val cardWidthFraction: Float = 0.8f,
  val swipeThresholdFraction: Float = 0.25f,
  val flingTargetMultiplier: Float = 1.5f,
  val flingDurationMillis: Int = 160,
  val settleDurationMillis: Int = 160,
  val promoteDurationMillis: Int = 120,
  val maxSwipeRotation: Float = 20f,
  val scalePerDepth: Float = 0.05f,
  val peekPerDepth: Dp = 16.dp,
  // Resting rotations in degrees; 0 for none.
  val restingRotations: List<Float> = listOf(0f, 0f, 0f),
  val stackExpandDurationMillis: Int = 400,
  /** Scale reached at the peak of the bounce when a card becomes the top card. */
  val topCardBounceScale: Float = 1.05f,
  /** Time spent scaling up to [topCardBounceScale] (the "jump up" part of the bounce). */
  val topCardBounceUpMillis: Int = 280,

  /** Damping ratio of the spring used for the top card's bounce. */
  val topCardBounceDampingRatio: Float = Spring.DampingRatioMediumBouncy,
  val topCardBounceStiffness: Float = Spring.StiffnessMediumLow,
  /** Delay between the top card's bounce and the reveal. */
  val topCardBounceToRevealDelayMillis: Int = 200,
  val swipeHintMoveMillis: Int = 800,
  val swipeHintHoldMillis: Int = 300,
  val swipeHintStartDelayMillis: Int = 400,
  val swipeHintDirection: SwipeHintDirection = SwipeHintDirection.LEFT,
  val swipeHintOffsetFraction: Float = 0.08f,

  /**
   * Damping ratio and stiffness of the spring that returns the top card to its resting position
   * after a swipe hint.
   */
  val swipeHintReturnDampingRatio: Float = Spring.DampingRatioMediumBouncy,
  val swipeHintReturnStiffness: Float = Spring.StiffnessVeryLow,
)
