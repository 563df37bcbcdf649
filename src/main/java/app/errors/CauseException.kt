/*
 * Problem that wraps another throwable and exposes it as its cause.
 */
package app.errors

class CauseException(override val cause: Throwable) : ProblemException()
