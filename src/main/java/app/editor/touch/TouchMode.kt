/*
 * Whether one pointer or two or more drive a transform.
 */
package app.editor.touch

enum class TouchMode {
  SINGLE_TOUCH,
  MULTI_TOUCH,
}
