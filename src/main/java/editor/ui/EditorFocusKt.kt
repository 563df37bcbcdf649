package editor.ui

import app.editor.EditorFocus
import app.editor.EditorFocusable

/** The focuses with no tool panel open, where the editor's bottom sheet stays hidden. */
fun EditorFocus.isSheetHiddenFocus(): Boolean = this !is EditorFocusable

/** The focus of a project that has nothing to edit yet. */
fun EditorFocus.isEditorStateEmpty(): Boolean = this == EditorFocus.EmptyFocus

/** A tool panel whose change is applied to an element as soon as it is made. */
fun EditorFocus.isAppliedFocus(): Boolean = this is EditorFocus.TargetFocus || this is EditorFocus.EditTextTool
