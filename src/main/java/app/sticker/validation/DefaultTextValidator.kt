/*
 * Local text rules with fixed limits of 1 to 50 characters; the factory fills in the shared
 * bad-word list.
 */
package app.sticker.validation

class DefaultTextValidator(
    badWordsList: List<String>?
) : CompositeValidator<String?> {

    class DefaultTextValidatorFactory(private val notContainBadWordValidatorFactory: BadWordValidator.BadWordValidatorFactory) {
        fun create(): DefaultTextValidator {
            return DefaultTextValidator(notContainBadWordValidatorFactory.badWords)
        }
    }

    /**
     * The last four rules first strip ©, ® and ™ through getRemover, so those checks ignore the
     * marks. The length and bad-word checks still see the raw text.
     */
    override val validators: List<Validator<String?>> = listOf(
        MinLengthValidator(1, true, false),
        MaxLengthValidator(50, true, false),
        BadWordValidator(badWordsList),
        LineBreakValidator().apply { preprocessor = getRemover() },
        ForbiddenCharValidator().apply { preprocessor = getRemover() },
        NotEmptyValidator().apply { preprocessor = getRemover() },
        CharsetValidator().apply { preprocessor = getRemover() }
    )
}
