package app.imageutil

import kotlin.math.pow
import kotlin.math.roundToLong

fun Long.byte() = this.toDouble()

/**
 * Converts bytes to megabytes.
 *
 * This function takes a value in bytes and converts it to megabytes (MB).
 * The conversion is based on the fact that 1 megabyte (MB) is equal to 1024 kilobytes (KB),
 * and 1 kilobyte is equal to 1024 bytes.
 *
 * @receiver Double the value in bytes to be converted.
 * @return Double the equivalent value in megabytes.
 *
 */
fun Double.toMb() = DoubleUtils.identity(this / 1024.0 / 1024.0)

/**
 * Rounds to the given decimal places: 3.14159 with 2 becomes 314.159, rounds to 314, then gives
 * 3.14.
 */
fun Double.roundTo(digits: Int): Double {
    val multiplier = 10.0.pow(digits)
    return (this * multiplier).roundToLong() / multiplier
}
