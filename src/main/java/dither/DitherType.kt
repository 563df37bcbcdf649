package dither

enum class DitherType {
    FloydSteinberg,
    NativeFloydSteinberg,
    NoDither,
}
