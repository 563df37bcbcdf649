/*
 * Callback contract for learning when an active flag switches on or off.
 */
package app.editor.togglebutton

interface ActiveStateListener {

    fun onActiveChanged(active: Boolean)
}
