/*
 * Optionally wraps a regex fragment in a capturing group: "a(b)" with count 1 becomes "(a(b))"
 * with count 2.
 */
package regex

internal class PatternGroup(regexRaw: String, groupsCountRaw: Int = 0, group: Boolean = false) {
    val pattern = if (group) {
        "($regexRaw)"
    } else {
        regexRaw
    }

    val groupCount = if (group) {
        groupsCountRaw + 1
    } else {
        groupsCountRaw
    }
}
