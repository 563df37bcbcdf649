/*
 * Bundles encoding settings into one immutable value. By default it uses indexed color with
 * dithering, ten frames, loops set to 1 and a duration from FrameDuration.OneSec, with the native
 * dither, palette and index-color options turned on.
 */
package app.encode

import apng.ColorType
import framerate.FrameDuration
import timespan.TimeSpan

data class EncodeUseCaseConfig(
    val colorType: ColorType = ColorType.Indexed,
    val useDither: Boolean = true,
    val useParallelDither: Boolean = false,
    val duration: TimeSpan = FrameDuration.OneSec.toTimeSpan(),
    val numberOfFrames: Int = 10,
    val useAdaptivePalette: Boolean = false,
    val useBuiltInSample: Boolean = false,
    val loops: Int = 1,
    val useNativeDither: Boolean = true,
    val useNativeAdaptivePalette: Boolean = true,
    val useNativeIndexColor: Boolean = true,
    val useCampaignFrame: Boolean = false,
)
