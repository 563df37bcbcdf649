/*
 * Local text rules for text of up to 50 characters, where the set of rules depends on language;
 * the factory supplies the shared bad-word list.
 */
package app.sticker.validation

class TextValidator(
    private val isEnglish: Boolean,
    private val badWordsList: List<String>?
) : CompositeValidator<String?> {

    class TextValidatorFactory(private val notConatainBadWordValidatorFactory: BadWordValidator.BadWordValidatorFactory) {
        fun create(isEnglish: Boolean): TextValidator {
            val badWords: List<String>? = notConatainBadWordValidatorFactory.badWords
            return TextValidator(isEnglish, badWords)
        }
    }

    /**
     * Non-English text skips the minimum-length and forbidden-character rules and turns on the
     * third MaxLengthValidator flag; listOfNotNull drops the skipped entries.
     */
    override val validators: List<Validator<String?>> = listOfNotNull(
        if ((isEnglish)) MinLengthValidator(1, true, false) else null,
        MaxLengthValidator(50, true, !isEnglish),
        LineBreakValidator(),
        BadWordValidator(badWordsList),
        if ((isEnglish)) ForbiddenCharValidator() else null,
        NotEmptyValidator()
    )

    interface FactoryProvider {
        val factory: TextValidatorFactory
    }
}
