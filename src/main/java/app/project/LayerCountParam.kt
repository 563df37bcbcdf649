package app.project

import analytics2.StickerUsage
import app.imagesource.BrushLayer
import app.imagesource.Composition
import app.imagesource.ImageElementLayer
import app.imagesource.ImageMediaLayer
import app.imagesource.ImageSource
import app.imagesource.OverlayElementLayer
import app.imagesource.TextElementLayer

/**
 * The editing tools a saved project shows it used, read from its layers: text (and its border),
 * brush, deco frames, deco stickers, shapes, photos and filters.
 */
internal val Composition.layerCountParam: StickerUsage
    get() = StickerUsage.Builder().apply {
        layers.forEach { layer ->
            when (layer) {
                is TextElementLayer -> {
                    withText()
                    if (layer.textBorderWidthPx > 0f) withTextBorder()
                }
                is BrushLayer -> withBrush()
                is OverlayElementLayer -> withObdeNex()
                is ImageElementLayer -> when (layer.imageSource) {
                    is ImageSource.ShapeSource -> withShape()
                    is ImageSource.RemoteSource -> withDecoSticker()
                    is ImageSource.LocalSource -> withPhoto()
                    else -> Unit
                }
                is ImageMediaLayer -> if (layer.appliedFilters.isNotEmpty()) withFilter()
                else -> Unit
            }
        }
    }.build()
