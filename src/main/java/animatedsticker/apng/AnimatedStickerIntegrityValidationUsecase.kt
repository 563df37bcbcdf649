/*
 * Checks an animated sticker file by passing it through a fixed list of FileValidator instances on
 * the IO dispatcher, returning the first non-Valid result.
 */
package animatedsticker.apng

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class AnimatedStickerIntegrityValidationUsecase {
    private val validators: List<FileValidator> = listOf(
        ApngFileValidator(),
        SizeLimitChecker(),
        ApngChunkValidator()
    )

    // Runs the validators in order and stops at the first failing result.
    suspend fun validate(file: File): ValidationResult = withContext(Dispatchers.IO) {
        validators.forEach { validator ->
            val result = validator.check(file)
            if (result != ValidationResult.Valid) {
                // The labeled return exits the whole withContext block, so later validators never
                // see the file.
                return@withContext result
            }
        }
        ValidationResult.Valid
    }
}
