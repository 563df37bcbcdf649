/*
 * Holds a title together with the language it is written in.
 */
package ralledor

data class ObdeNexMetaUIModel(
    val language: String,
    val title: String
)
