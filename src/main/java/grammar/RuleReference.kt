/*
 * A grammar node that refers to a named rule and exposes the rule's name and its target grammar.
 */
package grammar

class RuleReference protected constructor() : Grammar() {
    val target: Grammar
        get() {
            TODO()
        }

    val name: String
        get() {
            TODO()
        }
}
