// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.creatorsstudio

/** The editor's host checks a text before a text tool takes it. */
interface b_2 {
    fun n(text: String): a_2

    /** The outcome of a check: whether the text may be used, and the message to show if not. */
    class a_2(private val valid: Boolean, private val message: String) {
        fun b(): Boolean = valid
        fun a(): String = message
    }
}

/** Checks a panel's text with the host's check. */
abstract class a_2(private val validator: b_2) {
    abstract fun getTextToBeValidated(): String
    abstract fun onValidationResult(result: b_2.a_2)

    /** Runs the check and reports it; true when the text may be used. */
    fun validate(): Boolean = validator.n(getTextToBeValidated()).also { onValidationResult(it) }.b()
}
