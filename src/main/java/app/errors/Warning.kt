package app.errors

/**
 * Marks a ProblemException that is only a warning (see ValidationException.hasOnlyWarnings).
 */
interface Warning
