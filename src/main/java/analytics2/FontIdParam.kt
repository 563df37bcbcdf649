/*
 * Sends an integer font id as decimal text under "font_id".
 */
package analytics2

class FontIdParam(private val fontId: Int) : EventParam {
    override val key: String = "font_id"
    override val value: String = fontId.toString()
}
