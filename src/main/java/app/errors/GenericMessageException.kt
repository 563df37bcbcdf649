/*
 * Problem carrying an optional message; unlike MessageException it is not a Warning.
 */
package app.errors

class GenericMessageException(
    override val message: String? = null
) : ProblemException()
