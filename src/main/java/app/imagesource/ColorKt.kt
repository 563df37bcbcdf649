package app.imagesource

/**
 * Zero gives "#00000000"; other values use lowercase hex padded to eight digits, e.g.
 * 0xFF00FF00 gives "#ff00ff00".
 */
fun Int.toHexColor(): String {
    return when (this) {
        0 -> "#00000000"
        else -> "#" + String.format("%08x", this)
    }
}
