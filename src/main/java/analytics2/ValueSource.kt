package analytics2

/**
 * Anything exposing a string value, such as StringValue or an event's name.
 */
interface ValueSource {
    val value: String
}
