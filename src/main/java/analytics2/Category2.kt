/*
 * Declares a category as anything exposing a string value for logging.
 */
package analytics2

interface Category2 {
    val value: String
}
