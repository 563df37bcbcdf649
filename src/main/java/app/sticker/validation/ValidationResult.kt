/*
 * The outcome of a validation: either Valid, or Invalid with an ordered list of violation types.
 * The companion holds a combiner that reduce uses to merge two results.
 */
package app.sticker.validation

sealed class ValidationResult {

    companion object {
        val combiner: (ValidationResult, ValidationResult) -> ValidationResult =
            { left, right -> combineResults(left, right) }

        private fun combineResults(left: ValidationResult, right: ValidationResult): ValidationResult {
            return when (left) {
                is Valid -> when (right) {
                    is Valid -> left
                    is Invalid -> right
                }

                is Invalid -> when (right) {
                    is Valid -> left
                    is Invalid -> {
                        // Keeps the left order and appends the right violations that are not
                        // already present, judged by equals. Example: [Title, General] with
                        // [General, Email] gives [Title, General, Email].
                        val newViolations = left.violations + right.violations.filter { left.violations.contains(it).not() }

                        Invalid(newViolations)
                    }
                }
            }
        }
    }

    class Valid : ValidationResult()

    class Invalid(val violations: List<ViolationType>) : ValidationResult()
}
