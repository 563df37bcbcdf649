package app.cardstack

import androidx.compose.runtime.mutableStateOf

/** Mutable state for a card stack. */
class CardStackState(
  initialExpanded: Boolean,
  initialSwipeable: Boolean,
  shouldShowHint: Boolean,
) {
  /**
   * Each property is backed by Compose snapshot state, so composables reading it recompose when it
   * is set. Constructor arguments only seed the first values.
   */
  private val expandedState = mutableStateOf(initialExpanded)
  private val swipeableState = mutableStateOf(initialSwipeable)
  private val shouldShowHintState = mutableStateOf(shouldShowHint)
  private val swipingState = mutableStateOf(false)

  /** Whether the stack is expanded. */
  var expanded: Boolean
    get() = expandedState.value
    set(value) {
      expandedState.value = value
    }

  /** Whether the top card can be swiped. */
  var swipeable: Boolean
    get() = swipeableState.value
    set(value) {
      swipeableState.value = value
    }

  /** Whether the top card should play the swipe hint animation. */
  var shouldShowHint: Boolean
    get() = shouldShowHintState.value
    set(value) {
      shouldShowHintState.value = value
    }

  /** Whether a card is currently being swiped. Starts as `false`. */
  var swiping: Boolean
    get() = swipingState.value
    set(value) {
      swipingState.value = value
    }
}
