/*
 * Gathers drawable ids for ten shape masks. Each shape has four drawables, named after it: an
 * icon, a selected icon, a style icon and the mask itself. Circle, square, rectangle and heart
 * each come as a base and a "2" variant, while star and jaggy have one each. The names of these
 * same ten shapes are in StickerTitleResources.
 */
package resources

import app.R

/** The drawables of the shape masks: each shape's icon, selected icon, style icon and mask. */
object StickerShapeResources {
    /**
     * Each id refers to a drawable in the app's R class, so a renamed or removed drawable fails
     * the build rather than at run time.
     */
    val circleIcon = R.drawable.shape_circle_icon
    val circleSelectedIcon = R.drawable.shape_circle_selected_icon
    val circleStyleIcon = R.drawable.shape_circle_style_icon
    val circleMask = R.drawable.shape_circle_mask
    /**
     * Each "2" variant has its own four drawables, separate from its base shape's.
     */
    val circle2Icon = R.drawable.shape_circle2_icon
    val circle2SelectedIcon = R.drawable.shape_circle2_selected_icon
    val circle2StyleIcon = R.drawable.shape_circle2_style_icon
    val circle2Mask = R.drawable.shape_circle2_mask
    val squareIcon = R.drawable.shape_square_icon
    val squareSelectedIcon = R.drawable.shape_square_selected_icon
    val squareStyleIcon = R.drawable.shape_square_style_icon
    val squareMask = R.drawable.shape_square_mask
    val square2Icon = R.drawable.shape_square2_icon
    val square2SelectedIcon = R.drawable.shape_square2_selected_icon
    val square2StyleIcon = R.drawable.shape_square2_style_icon
    val square2Mask = R.drawable.shape_square2_mask
    val rectangleIcon = R.drawable.shape_rectangle_icon
    val rectangleSelectedIcon = R.drawable.shape_rectangle_selected_icon
    val rectangleStyleIcon = R.drawable.shape_rectangle_style_icon
    val rectangleMask = R.drawable.shape_rectangle_mask
    val rectangle2Icon = R.drawable.shape_rectangle2_icon
    val rectangle2SelectedIcon = R.drawable.shape_rectangle2_selected_icon
    val rectangle2StyleIcon = R.drawable.shape_rectangle2_style_icon
    val rectangle2Mask = R.drawable.shape_rectangle2_mask
    val heartIcon = R.drawable.shape_heart_icon
    val heartSelectedIcon = R.drawable.shape_heart_selected_icon
    val heartStyleIcon = R.drawable.shape_heart_style_icon
    val heartMask = R.drawable.shape_heart_mask
    val heart2Icon = R.drawable.shape_heart2_icon
    val heart2SelectedIcon = R.drawable.shape_heart2_selected_icon
    val heart2StyleIcon = R.drawable.shape_heart2_style_icon
    val heart2Mask = R.drawable.shape_heart2_mask
    /**
     * The star has no second variant, unlike the four shapes before it.
     */
    val starIcon = R.drawable.shape_star_icon
    val starSelectedIcon = R.drawable.shape_star_selected_icon
    val starStyleIcon = R.drawable.shape_star_style_icon
    val starMask = R.drawable.shape_star_mask
    /**
     * Jaggy also has a single variant and is the last of the ten shapes.
     */
    val jaggyIcon = R.drawable.shape_jaggy_icon
    val jaggySelectedIcon = R.drawable.shape_jaggy_selected_icon
    val jaggyStyleIcon = R.drawable.shape_jaggy_style_icon
    val jaggyMask = R.drawable.shape_jaggy_mask
}
