/*
 * Key and value pair for an analytics event; toEntry turns it into a Pair.
 */
package analytics2

interface EventParam {
    val key: String
    val value: String

    fun toEntry(): Pair<String, String> = key to value
}
