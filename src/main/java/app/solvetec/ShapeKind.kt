/*
 * Lists the sticker shape choices, each bundling drawable resources for its unselected icon,
 * selected icon and mask with a string resource for its title. The androidx annotations let lint
 * flag an Int that is not a resource id of the right kind. ShapeStyle declares the same ten
 * constants in the same order and reuses these masks and titles, pairing them with separate style
 * icons.
 */
package app.solvetec

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import resources.StickerShapeResources
import resources.StickerTitleResources

/**
 * Declaration order fixes each ordinal and the order values() returns, so inserting or moving a
 * constant changes both.
 */
enum class ShapeKind(
    @DrawableRes val icon: Int,
    @DrawableRes val selectedIcon: Int,
    @DrawableRes val mask: Int,
    @StringRes private val title: Int
) {
    /**
     * The numbered variants each reference their own separately named resource properties instead
     * of the base shape's.
     */
    CIRCLE(
        icon = StickerShapeResources.circleIcon,
        selectedIcon = StickerShapeResources.circleSelectedIcon,
        mask = StickerShapeResources.circleMask,
        title = StickerTitleResources.circleTitle
    ),
    CIRCLE2(
        icon = StickerShapeResources.circle2Icon,
        selectedIcon = StickerShapeResources.circle2SelectedIcon,
        mask = StickerShapeResources.circle2Mask,
        title = StickerTitleResources.circle2Title
    ),
    SQUARE(
        icon = StickerShapeResources.squareIcon,
        selectedIcon = StickerShapeResources.squareSelectedIcon,
        mask = StickerShapeResources.squareMask,
        title = StickerTitleResources.squareTitle
    ),
    SQUARE2(
        icon = StickerShapeResources.square2Icon,
        selectedIcon = StickerShapeResources.square2SelectedIcon,
        mask = StickerShapeResources.square2Mask,
        title = StickerTitleResources.square2Title
    ),
    RECTANGLE(
        icon = StickerShapeResources.rectangleIcon,
        selectedIcon = StickerShapeResources.rectangleSelectedIcon,
        mask = StickerShapeResources.rectangleMask,
        title = StickerTitleResources.rectangleTitle
    ),
    RECTANGLE2(
        icon = StickerShapeResources.rectangle2Icon,
        selectedIcon = StickerShapeResources.rectangle2SelectedIcon,
        mask = StickerShapeResources.rectangle2Mask,
        title = StickerTitleResources.rectangle2Title
    ),
    HEART(
        icon = StickerShapeResources.heartIcon,
        selectedIcon = StickerShapeResources.heartSelectedIcon,
        mask = StickerShapeResources.heartMask,
        title = StickerTitleResources.heartTitle
    ),
    HEART2(
        icon = StickerShapeResources.heart2Icon,
        selectedIcon = StickerShapeResources.heart2SelectedIcon,
        mask = StickerShapeResources.heart2Mask,
        title = StickerTitleResources.heart2Title
    ),
    STAR(
        icon = StickerShapeResources.starIcon,
        selectedIcon = StickerShapeResources.starSelectedIcon,
        mask = StickerShapeResources.starMask,
        title = StickerTitleResources.starTitle
    ),
    /**
     * Adding a shape here means adding matching entries to StickerShapeResources and
     * StickerTitleResources, and to ShapeStyle if the two are kept aligned.
     */
    JAGGY(
        icon = StickerShapeResources.jaggyIcon,
        selectedIcon = StickerShapeResources.jaggySelectedIcon,
        mask = StickerShapeResources.jaggyMask,
        title = StickerTitleResources.jaggyTitle
    );
}
