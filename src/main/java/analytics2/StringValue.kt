/*
 * Wraps a fixed string as a ValueSource; BaseEvent uses it for names.
 */
package analytics2

class StringValue(override val value: String) : ValueSource
