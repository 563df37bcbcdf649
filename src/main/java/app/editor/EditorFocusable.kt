package app.editor

/** A focus that the bottom sheet shows a tool panel for. */
interface EditorFocusable

/** A focus whose panel selects one item of a list (a deco frame, a shape mask). */
interface Selectable

/** A focus that edits a text value with the keyboard. */
interface TextEditable
