/*
 * Rejects files larger than 1,048,576 bytes; a file of exactly that size is Valid.
 */
package animatedsticker.apng

import java.io.File

internal class SizeLimitChecker : FileValidator {
    @Suppress("MagicNumber")
    override suspend fun check(file: File): ValidationResult {
        val size = file.length()
        if (size > 1024 * 1024) {
            return ValidationResult.SizeExceededLimit(size)
        }
        return ValidationResult.Valid
    }
}
