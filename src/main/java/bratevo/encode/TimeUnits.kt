package bratevo.encode

/** [millis] in seconds, with the fraction: 1500 gives 1.5. */
fun millisToSeconds(millis: Long): Float = millis / 1000f
