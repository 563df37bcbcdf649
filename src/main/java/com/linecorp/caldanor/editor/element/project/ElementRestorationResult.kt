/*
 * Holds a restored element together with the errors raised while restoring it, exposed as
 * ProblemException values.
 */
package com.linecorp.caldanor.editor.element.project

import app.errors.CauseException
import app.errors.ProblemException

data class ElementRestorationResult(
    val projectElement: ProjectElement,
    private val rawErrors: List<Throwable> = emptyList(),
    val shouldRestoreRegardless: Boolean = false
) {
    /**
     * Computed once at construction. Errors that are already ProblemException are kept as they
     * are. Any other Throwable is wrapped in a CauseException.
     */
    val restorationErrors: List<ProblemException> =
        rawErrors.map { it as? ProblemException ?: CauseException(it) }

    fun hasNoRawErrors(): Boolean = rawErrors.isEmpty()
}
