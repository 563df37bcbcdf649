/*
 * A grammar node for a choice between alternatives, kept in order. The children of any Alternation
 * argument are pulled up into this node's own list.
 */
package grammar

class Alternation(sourceGrammars: List<Grammar>) : Grammar(), CompositeGrammar {
    private val alternatives: MutableList<Grammar>

    init {
        // Nested alternations are flattened into this one
        val list = ArrayList<Grammar>()
        for (grammar in sourceGrammars) {
            // One level of unwrapping is enough, because an inner Alternation already flattened
            // its own input when it was built; a DelegatingGrammar that wraps an Alternation stays
            // nested.
            if (grammar is Alternation) {
                list += grammar.children
                continue
            }
            list.add(grammar)
        }
        alternatives = list
    }

    override val children: List<Grammar>
        get() = alternatives
}
