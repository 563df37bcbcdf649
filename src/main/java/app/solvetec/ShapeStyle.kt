/*
 * Pairs each shape style with a drawable for its style icon, a drawable mask and a string title,
 * all read from the shared resource objects. It mirrors ShapeKind's ten constants, names and
 * order. For each name it reuses the same mask and title but uses a distinct style icon and has no
 * selected icon.
 */
package app.solvetec

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import resources.StickerShapeResources
import resources.StickerTitleResources

/**
 * This enum is internal and its title is public, while ShapeKind is public with a private title.
 */
internal enum class ShapeStyle(
    @DrawableRes val icon: Int,
    @DrawableRes val mask: Int,
    @StringRes val title: Int
) {
    CIRCLE(
        icon = StickerShapeResources.circleStyleIcon,
        mask = StickerShapeResources.circleMask,
        title = StickerTitleResources.circleTitle
    ),
    CIRCLE2(
        icon = StickerShapeResources.circle2StyleIcon,
        mask = StickerShapeResources.circle2Mask,
        title = StickerTitleResources.circle2Title
    ),
    SQUARE(
        icon = StickerShapeResources.squareStyleIcon,
        mask = StickerShapeResources.squareMask,
        title = StickerTitleResources.squareTitle
    ),
    SQUARE2(
        icon = StickerShapeResources.square2StyleIcon,
        mask = StickerShapeResources.square2Mask,
        title = StickerTitleResources.square2Title
    ),
    RECTANGLE(
        icon = StickerShapeResources.rectangleStyleIcon,
        mask = StickerShapeResources.rectangleMask,
        title = StickerTitleResources.rectangleTitle
    ),
    RECTANGLE2(
        icon = StickerShapeResources.rectangle2StyleIcon,
        mask = StickerShapeResources.rectangle2Mask,
        title = StickerTitleResources.rectangle2Title
    ),
    HEART(
        icon = StickerShapeResources.heartStyleIcon,
        mask = StickerShapeResources.heartMask,
        title = StickerTitleResources.heartTitle
    ),
    HEART2(
        icon = StickerShapeResources.heart2StyleIcon,
        mask = StickerShapeResources.heart2Mask,
        title = StickerTitleResources.heart2Title
    ),
    STAR(
        icon = StickerShapeResources.starStyleIcon,
        mask = StickerShapeResources.starMask,
        title = StickerTitleResources.starTitle
    ),
    /**
     * Declaration order sets ordinal and values() order, so keep it matching ShapeKind if code
     * maps between the two by position.
     */
    JAGGY(
        icon = StickerShapeResources.jaggyStyleIcon,
        mask = StickerShapeResources.jaggyMask,
        title = StickerTitleResources.jaggyTitle
    );
}
