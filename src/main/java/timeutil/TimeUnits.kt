package timeutil

/** Microseconds to milliseconds, rounded down. */
fun microsToMillis(micros: Long): Long = micros / 1000
