/*
 * Shows or hides the soft keyboard through InputMethodManager; focusEditTextAndShowKeyboard defers
 * focusing and showing to the view's message queue.
 */
package app.imageutil

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun hideKeyboard(context: Context, view: View) {
  val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
  imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun showKeyboard(context: Context, view: View) {
  val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
  imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun focusEditTextAndShowKeyboard(context: Context, editText: EditText) {
  // Posting runs the focus step after the current UI work, not inside the caller.
  editText.post { editText.requestFocusAndShow(context) }
}

private fun EditText.requestFocusAndShow(context: Context) {
  this.requestFocus()
  this.setSelection(this.length()) // move cursor to the last character
  // Focus is requested first because showSoftInput acts on the focused view.
  showKeyboard(context, this)
}
