package adjustmentlist

/**
 * How the adjustment sheet lays out its list: on a phone a row of fixed-width cells, on a tablet a
 * grid of them; inside the editor's sheet a plain row, in its side panel a flowing grid.
 */
sealed interface Settings {
    sealed interface EditorLayout : Settings {
        data object Sheet : EditorLayout

        data object SidePanel : EditorLayout
    }
}

data object PhoneLayout : Settings

data object TabletLayout : Settings
