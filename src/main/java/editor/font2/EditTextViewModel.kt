package editor.font2

import androidx.lifecycle.ViewModel
import app.extension.containsWideText
import app.sticker.validation.BadWordValidator
import editor.ui.R

/**
 * ViewModel for the edit text screen that validates text input.
 */
class EditTextViewModel(
    private val badWordValidatorFactory: BadWordValidator.BadWordValidatorFactory,
) : ViewModel() {

    /**
     * Created once per ViewModel, so every validateText call reuses this validator.
     */
    private val badWordValidator = badWordValidatorFactory.create()

    /**
     * Validate text input.
     * @param text The text to validate
     * @return ValidationResult with error message ID if validation fails, or Valid if passes
     */
    fun validateText(text: String?): ValidationResult {
        // Checks run in order and the first failure wins, so text with bad words never reaches the
        // wide-text check.
        return when {
            // Null or blank text gives Error with a null errorResID. The null check also
            // smart-casts text to String below.
            text.isNullOrBlank() -> ValidationResult.Error()
            !badWordValidator.isValid(text) -> ValidationResult.Error(R.string.badWordError)
            text.containsWideText() -> ValidationResult.Error(R.string.wideTextError)
            else -> ValidationResult.Valid
        }
    }

    /**
     * Result of text validation.
     */
    sealed class ValidationResult {
        object Valid : ValidationResult()
        data class Error(val errorResID: Int? = null) : ValidationResult()
    }
}
