package animatedsticker.apng

import java.io.File

/**
 * Checks a file and returns the matching ValidationResult.
 */
internal interface FileValidator {
    suspend fun check(file: File): ValidationResult
}
