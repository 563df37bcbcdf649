/*
 * A grammar node that holds pattern text as written, for example \\d for a digit.
 */
package grammar

class RawPattern(val value: String) : Grammar()
