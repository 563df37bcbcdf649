package caldanor.compose.ui

// Content type function of the group list; every item has a null content type.
object NoKeyFunction : (Any?) -> Nothing? {
  /**
   * Ignores its argument, so the result never depends on the group.
   */
  override fun invoke(value: Any?): Nothing? = null
}
