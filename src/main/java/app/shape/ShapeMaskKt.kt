package app.shape

import app.imagesource.ShapeMask
import app.solvetec.ShapeKind

/** The shape that a project file's shape mask names. */
internal fun ShapeMask.toDsShape(): ShapeKind = when (this) {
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
