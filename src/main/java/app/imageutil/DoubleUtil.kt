package app.imageutil

// Returns the given value unchanged
fun identity(value: Double): Double = value
