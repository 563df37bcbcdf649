/*
 * Lists seven filter kinds, each supplying its lowercase string as the overridden ParamValue value
 * property.
 */
package app.editor2

import analytics2.ParamValue

enum class FilterType2(override val value: String): ParamValue  {
    BRIGHTNESS("brightness"),
    CONTRAST("contrast"),
    EXPOSURE("exposure"),
    SHARPNESS("sharpness"),
    HIGHLIGHT("highlight"),
    SHADOW("shadow"),
    SATURATION("saturation")
}
