/*
 * Exposes the ordered child grammars of a node that contains other grammars.
 */
package grammar

interface CompositeGrammar {
    val children: List<Grammar>
}
