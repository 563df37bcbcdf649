package app.imagesource

// Swaps horizontal and vertical alignments; Center stays Center.
fun TextAlignment.transpose(): TextAlignment {
    // Applying transpose twice gives back the starting value, e.g. Left -> Top -> Left.
    return when (this) {
        TextAlignment.Left -> TextAlignment.Top
        TextAlignment.Top -> TextAlignment.Left
        TextAlignment.Right -> TextAlignment.Bottom
        TextAlignment.Bottom -> TextAlignment.Right
        TextAlignment.Center -> TextAlignment.Center
    }
}
