/*
 * Rejects a string when any configured bad word appears as a whole, whitespace-delimited token,
 * ignoring case. Null or empty text, or an empty word list, counts as valid. The nested factory
 * reads the word list once from the data manager, so every validator it creates shares that list.
 */
package app.sticker.validation

import app.lifecycle.GeneralDataManager
import java.util.regex.Pattern

/**
 * Checks whether or not the string contains any bad words.
 */
class BadWordValidator(
    private val badWords: List<String>?
) : Rule<String?> {

    open class BadWordValidatorFactory(
        generalDataManager: GeneralDataManager
    ) {

        val badWords: List<String>? = generalDataManager.getBadWords()

        open fun create(): BadWordValidator {
            return BadWordValidator(badWords)
        }
    }

    override var preprocessor: ((String?) -> String?)? = null
    override val violationType: TitleViolation
        get() = TitleViolation()

    override fun isValid(item: String?): Boolean {
        if (item.isNullOrEmpty() || badWords.isNullOrEmpty()) {
            return true
        }

        val patternVal by lazy {
            val joinedBadWords = badWords.joinToString("|")
            // Example: words [foo, bar] give (^|\s)(foo|bar)($|\s), so "a foo b" fails but "food"
            // passes.
            val regex = "(^|\\s)($joinedBadWords)($|\\s)"
            Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
        }

        return !patternVal.matcher(item).find()
    }
}
