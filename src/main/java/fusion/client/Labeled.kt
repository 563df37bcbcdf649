package fusion.client

/**
 * Implementers expose a single read-only label string.
 */
interface Labeled {
    val label: String
}
