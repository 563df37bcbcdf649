/*
 * A contract that reports, as true or false, whether an input string matches.
 */
package grammar

interface Matcher {
    fun matches(input: String): Boolean
}
