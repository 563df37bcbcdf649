/*
 * A grammar node for a character span, with from and to stored as given and their order not
 * checked.
 */
package grammar

class CharacterRange(
    val from: Char,
    val to: Char
) : Grammar()
