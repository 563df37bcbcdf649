/*
 * Warning-level problem carrying an optional message supplied by the caller.
 */
package app.errors

class MessageException(
    override val message: String? = null
) : ProblemException(), Warning
