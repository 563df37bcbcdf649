package app.cardstack

/** Direction in which the swipe hint nudges the top card. */
enum class SwipeHintDirection {
  /**
   * Default used by CardBehavior.swipeHintDirection.
   */
  LEFT,
  RIGHT,
}
