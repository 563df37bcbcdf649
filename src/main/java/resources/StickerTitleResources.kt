/*
 * Holds string ids for the names of the ten shapes whose drawables are in StickerShapeResources,
 * one title per shape, each "2" variant included.
 */
package resources

import app.R

/** The names of the shape masks. */
object StickerTitleResources {
    val circleTitle = R.string.shape_circle_title
    val circle2Title = R.string.shape_circle2_title
    val squareTitle = R.string.shape_square_title
    val square2Title = R.string.shape_square2_title
    val rectangleTitle = R.string.shape_rectangle_title
    val rectangle2Title = R.string.shape_rectangle2_title
    val heartTitle = R.string.shape_heart_title
    val heart2Title = R.string.shape_heart2_title
    val starTitle = R.string.shape_star_title
    val jaggyTitle = R.string.shape_jaggy_title
}
