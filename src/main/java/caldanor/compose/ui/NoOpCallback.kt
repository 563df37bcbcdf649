/*
 * One shared callback that ignores its argument and always returns null.
 */
package caldanor.compose.ui

object NoOpCallback : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
