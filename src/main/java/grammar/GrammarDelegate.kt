/*
 * Gives access to the single grammar that a wrapper node stands in for.
 */
package grammar

interface GrammarDelegate {
    val grammar: Grammar
}
