/*
 * Converts between Int and Boolean; any nonzero Int, such as -1, counts as true.
 */
package app.extension

fun Int.intToBoolean() = this != 0
fun Boolean.booleanToInt() = if (this) 1 else 0
