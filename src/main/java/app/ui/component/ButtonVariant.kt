package app.ui.component

/**
 * Button style of a bottom sheet action item.
 */
public enum class ButtonVariant {
  /**
   * The variant is matched in BottomSheetActionItem; each value maps to a colour set.
   */
  Default,
  RedText
}
