package app.cardstack

/** Where the cards other than the top card sit relative to it. */
enum class OtherCardPosition {
  /**
   * Default used by CardAppearance.otherCardPosition.
   */
  UPPER,
  LOWER,
}
