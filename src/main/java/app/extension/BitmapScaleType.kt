/*
 * Chooses whether scaling fits the whole image or crops to fill.
 */
package app.extension

enum class BitmapScaleType {
    FitCenter,
    CenterCrop
}
