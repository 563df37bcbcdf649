package animatedsticker.apng

import java.io.File

/**
 * Checks a file's size and returns the matching ValidationResult.
 */
internal interface SizeChecker {
    suspend fun check(file: File): ValidationResult
}
