/*
 * Builds the local rule chain for sticker title and description text. A ValidationTarget chooses
 * the length limits and the language-dependent checks. Each target pairs fixed limits (short 2–40,
 * long 10–160, no line breaks) with either a language code or an existing StickerMeta, and can
 * turn the text into a StickerMeta for the server check. The factory supplies the shared bad-word
 * list. Rules run in list order through CompositeValidator.validate.
 */
package app.sticker.validation

import com.linecorp.caldanor.model.LanguageType
import com.linecorp.caldanor.model.StickerMeta

open class CompositeTextValidator(
    private val target: ValidationTarget,
    badWordsList: List<String>?
) : CompositeValidator<String?> {

    class CompositeTextValidatorFactory(private val notContainBadWordValidatorFactory: BadWordValidator.BadWordValidatorFactory) {
        fun create(target: ValidationTarget): CompositeTextValidator {
            return CompositeTextValidator(target, notContainBadWordValidatorFactory.badWords)
        }
    }

    sealed class ValidationTarget(val minLength: Int, val maxLength: Int, val allowLineBreaks: Boolean) {
        class ShortLanguageTarget(val language: String) : ValidationTarget(2, 40, false)
        class LongLanguageTarget(val language: String) : ValidationTarget(10, 160, false)
        class ShortStickerMetaTarget(val stickerMeta: StickerMeta) : ValidationTarget(2, 40, false)
        class LongStickerMetaTarget(val stickerMeta: StickerMeta) : ValidationTarget(10, 160, false)

        /**
         * Language targets compare their code with LanguageType.ENGLISH.code, and meta targets ask
         * their StickerMeta.
         */
        val isEnglish: Boolean
            get() = when (val target = this) {
                is ValidationTarget.ShortLanguageTarget -> target.language == LanguageType.ENGLISH.code
                is ValidationTarget.LongLanguageTarget -> target.language == LanguageType.ENGLISH.code
                is ValidationTarget.ShortStickerMetaTarget -> target.stickerMeta.isEnglish()
                is ValidationTarget.LongStickerMetaTarget -> target.stickerMeta.isEnglish()
            }

        /**
         * Language targets look only at the text. Meta targets call copy() on the meta, set the
         * text as title (short) or description (long), and ask whether the whole meta is empty, so
         * other filled fields make it non-empty.
         */
        fun isEmptyWithText(text: String?): Boolean {
            return when (val target = this) {
                is ValidationTarget.ShortLanguageTarget -> text.isNullOrEmpty()
                is ValidationTarget.LongLanguageTarget -> text.isNullOrEmpty()
                is ValidationTarget.ShortStickerMetaTarget -> target.stickerMeta.copy().apply { title = text }.isMetaEmpty()
                is ValidationTarget.LongStickerMetaTarget -> target.stickerMeta.copy().apply { description = text }.isMetaEmpty()
            }
        }

        /**
         * Short targets put the text in the third constructor argument and long targets in the
         * second, leaving the other slot null. Meta targets keep only the language of their
         * existing meta.
         */
        fun toStickerMeta(text: String?): StickerMeta {
            return when (val target = this) {
                is ValidationTarget.ShortLanguageTarget -> StickerMeta(target.language, null, text)
                is ValidationTarget.LongLanguageTarget -> StickerMeta(target.language, text, null)
                is ValidationTarget.ShortStickerMetaTarget -> StickerMeta(target.stickerMeta.language, null, text)
                is ValidationTarget.LongStickerMetaTarget -> StickerMeta(target.stickerMeta.language, text, null)
            }
        }
    }

    /**
     * For non-English targets the third length flag is on and ForbiddenCharValidator is dropped
     * through listOfNotNull. Example: an English short target runs min 2, max 40, line breaks, bad
     * words, forbidden characters and not-empty.
     */
    override val validators: List<Validator<String?>> = listOfNotNull(
        MinLengthValidator(target.minLength, true, !target.isEnglish),
        MaxLengthValidator(target.maxLength, true, !target.isEnglish),
        LineBreakValidator(target.allowLineBreaks),
        BadWordValidator(badWordsList),
        if (target.isEnglish) ForbiddenCharValidator() else null,
        NotEmptyValidator()
    )
}
