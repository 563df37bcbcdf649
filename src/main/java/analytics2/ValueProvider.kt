/*
 * Declares anything that exposes a single string value.
 */
package analytics2

interface ValueProvider {
    val value: String
}
