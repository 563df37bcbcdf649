/*
 * Formats calendar times as fixed-width digit strings in the default locale and time zone. Also
 * checks whether a millisecond timestamp lies more than a given number of whole days in the past.
 */
package app.imageutil

import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.TimeUnit

fun format(calendar: GregorianCalendar): String {
    val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
    return formatter.format(calendar.time)
}

fun now(): String =
    format(GregorianCalendar(Locale.getDefault()))

fun isOlderThanDays(timeInMilliseconds: Long, numberOfDays: Int): Boolean {
    val currentTime = System.currentTimeMillis()
    val differenceInMilliseconds = currentTime - timeInMilliseconds
    // Days are truncated, so 3 days and 23 hours compared against 3 gives false.
    val differenceInDays = TimeUnit.MILLISECONDS.toDays(differenceInMilliseconds)
    return differenceInDays > numberOfDays
}
