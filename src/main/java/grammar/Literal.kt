/*
 * A grammar node for exact text, stored as the given string.
 */
package grammar

class Literal(val value: String) : Grammar()
