package app.sticker.validation

/**
 * Checks the input against [android.util.Patterns.EMAIL_ADDRESS]
 * after converting it to lowercase.
 */
class EmailValidator : Rule<String?> {

    override var preprocessor: ((String?) -> String?)? = ::lowercase
    override val violationType: ViolationType
        get() = GeneralViolation()

    /**
     * Null fails; the preprocessor has already lowercased the input before this check.
     */
    override fun isValid(item: String?) = item != null && isValidEmail(item)
}
