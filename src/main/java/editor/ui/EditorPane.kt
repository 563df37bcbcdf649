/*
 * Names the two panes the editor tells apart: edit area and panel.
 */
package editor.ui

enum class EditorPane {
    EditorArea,
    Panel,
}
