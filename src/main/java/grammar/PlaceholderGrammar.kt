/*
 * A grammar node identified by a label string, which callers read through a getter.
 */
package grammar

class PlaceholderGrammar protected constructor() : Grammar() {

    val label: String
        get() {
            TODO()
        }
}
