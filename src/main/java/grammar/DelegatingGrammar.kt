/*
 * A grammar node that wraps another grammar, which stays reachable through the GrammarDelegate
 * property grammar.
 */
package grammar

class DelegatingGrammar(override val grammar: Grammar) : Grammar(), GrammarDelegate
