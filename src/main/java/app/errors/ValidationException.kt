/*
 * Bundles the collected problems; hasOnlyWarnings is true when each problem is a Warning, and also
 * for an empty list.
 */
package app.errors

class ValidationException(val errorList: List<ProblemException>) : Exception() {
    fun hasOnlyWarnings(): Boolean {
        return errorList.all { it is Warning }
    }
}
