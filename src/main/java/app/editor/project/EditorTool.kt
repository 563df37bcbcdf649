/*
 * Lists the two tools the editor can select: drawing and transforming.
 */
package app.editor.project

/**
 * エディターで選択中、もしくは編集可能なツール。
 */
enum class EditorTool {

    DRAWING,
    TRANSFORMING,
}
