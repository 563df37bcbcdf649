/*
 * Builds generic text rules from constructor flags. The minimum-length rule is added only when
 * empty input is not allowed. Maximum length and line-break rules are always added, and both email
 * rules are added when requested.
 */
package app.sticker.validation

class TextLengthValidator(
    minLength: Int,
    maxLength: Int,
    allowEmpty: Boolean,
    shouldCheckFullWidth: Boolean,
    shouldCheckEmail: Boolean
) : CompositeValidator<String?> {

    override val validators: List<Validator<String?>> = buildList {
        if (allowEmpty.not()) {
            add(MinLengthValidator(minLength, shouldCheckFullWidth, false))
        }
        add(MaxLengthValidator(maxLength, shouldCheckFullWidth, false))
        add(LineBreakValidator())
        if (shouldCheckEmail) {
            add(EmailValidator())
            add(EmailDomainValidator())
        }
    }
}
