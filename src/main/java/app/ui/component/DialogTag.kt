package app.ui.component

/**
 * Holds the tag of a dialog.
 */
sealed class DialogTag private constructor(private val dialogTag: String) {
    fun getDialogTag(): String = dialogTag

    /**
     * The subclass tells confirm from dismiss. The tag string itself is not checked.
     */
    class Confirm(dialogTag: String) : DialogTag(dialogTag)

    class Dismiss(dialogTag: String) : DialogTag(dialogTag)
}
