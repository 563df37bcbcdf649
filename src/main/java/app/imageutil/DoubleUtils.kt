package app.imageutil

/**
 * JvmStatic lets Java call these helpers as static methods on DoubleUtils.
 */
object DoubleUtils {
    // Returns the given value unchanged.
    @JvmStatic
     fun identity(value: Double) = value
}
