/*
 * The three positions a SheetState can rest at or animate toward.
 */
package editor.ui.component

enum class SheetValue {
    Collapsed,
    PartialExpanded,
    Expanded
}
