/*
 * Rule that rejects email addresses whose domain is on a fixed block list, after the input has
 * gone through the preprocessor.
 */
package app.sticker.validation

class EmailDomainValidator : Rule<String?> {

    private val blockedDomains = listOf(
        "icloud.com",
        "me.com",
        "mac.com",
        "mail-one.example",
        "mail-two.example",
        "mail-three.example",
        "mail-four.example"
    )

    override val violationType: ViolationType
        get() = ValidationMessage()

    override fun isValid(item: String?): Boolean {
        // Null, empty or malformed input counts as valid here.
        if (item.isNullOrEmpty() || !isValidEmail(item)) return true

        val domain = item.substringAfter('@')

        // Only an exact match on the text after the first '@' is blocked, so mail.me.com still
        // passes.
        return !blockedDomains.contains(domain)
    }

    override val preprocessor: ((String?) -> String?)?
        get() = ::lowercase
}
