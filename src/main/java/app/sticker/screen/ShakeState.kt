package app.sticker.screen

/**
 * Shaking State.
 *
 * @property needShake Whether a shake is needed.
 */
internal class ShakeState(
  var needShake: Boolean,
  var historyCount: Int = 0
)
