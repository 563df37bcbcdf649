/*
 * Converts between ShapeMask and ShapeKind in both directions, mapping each case to exactly one
 * case, so a shape survives a round trip unchanged.
 */
package app.shape

import app.imagesource.ShapeMask
import app.solvetec.ShapeKind

/**
 * This is an exhaustive when with no else branch, so adding a ShapeMask case stops compilation
 * until that case is mapped here.
 */
fun ShapeMask.toShapeKind(): ShapeKind {
    return when(this) {
        ShapeMask.Circle -> ShapeKind.CIRCLE
        ShapeMask.Circle2 -> ShapeKind.CIRCLE2
        ShapeMask.Square -> ShapeKind.SQUARE
        ShapeMask.Square2 -> ShapeKind.SQUARE2
        ShapeMask.Rectangle -> ShapeKind.RECTANGLE
        ShapeMask.Rectangle2 -> ShapeKind.RECTANGLE2
        ShapeMask.Heart -> ShapeKind.HEART
        ShapeMask.Heart2 -> ShapeKind.HEART2
        ShapeMask.Star -> ShapeKind.STAR
        ShapeMask.Jaggy -> ShapeKind.JAGGY
    }
}

/**
 * This must stay the exact inverse of toShapeMask, or a shape would change after converting to
 * ShapeKind and back.
 */
fun ShapeKind.toShapeMask(): ShapeMask {
    return when(this) {
        ShapeKind.CIRCLE -> ShapeMask.Circle
        ShapeKind.CIRCLE2 -> ShapeMask.Circle2
        ShapeKind.SQUARE -> ShapeMask.Square
        ShapeKind.SQUARE2 -> ShapeMask.Square2
        ShapeKind.RECTANGLE -> ShapeMask.Rectangle
        ShapeKind.RECTANGLE2 -> ShapeMask.Rectangle2
        ShapeKind.HEART -> ShapeMask.Heart
        ShapeKind.HEART2 -> ShapeMask.Heart2
        ShapeKind.STAR -> ShapeMask.Star
        ShapeKind.JAGGY -> ShapeMask.Jaggy
    }
}
