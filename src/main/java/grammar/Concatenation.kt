/*
 * A grammar node for a sequence of parts kept in order. The elements of any Concatenation argument
 * are merged into this node's own list.
 */
package grammar

class Concatenation(sourceGrammars: List<Grammar>) : Grammar(), CompositeGrammar {
    private val elements: MutableList<Grammar>

    init {
        // Nested concatenations are flattened into this one
        val list = ArrayList<Grammar>()
        for (grammar in sourceGrammars) {
            // Merging one level is enough, because an inner Concatenation flattened its own
            // children when it was built.
            if (grammar is Concatenation) {
                list += grammar.children
                continue
            }
            list.add(grammar)
        }
        elements = list
    }

    override val children: List<Grammar>
        get() = elements
}
