/*
 * Stateless singleton click handler; every time it is invoked, it throws a RuntimeException with a
 * fixed message.
 */
package caldanor.compose.ui

internal object ThrowExceptionAction : () -> Unit {
    override fun invoke() = throwTestException()

    /**
     * Throw a test Exception.
     */
    fun throwTestException() {
        throw RuntimeException("This is an exception from the debug menu")
    }
}
