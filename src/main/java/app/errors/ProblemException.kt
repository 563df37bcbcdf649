/*
 * Sealed base for all problems, so every subclass must be in this package and module.
 */
package app.errors

sealed class ProblemException : Exception()
