/*
 * Holds the string resource ids of the colour names, one property per colour, each read straight
 * from the generated R class. Callers pick a label by colour instead of by resource name.
 */
package uiresources

import com.linecorp.caldanor.R

/** Names of the text colours. */
object ColorNames {
    val pipette = R.string.imgly_color_pipette
    val transparent = R.string.imgly_color_transparent
    val white = R.string.imgly_color_white
    val gray = R.string.imgly_color_gray
    val black = R.string.imgly_color_black
    val lightBlue = R.string.imgly_color_light_blue
    val blue = R.string.imgly_color_blue
    val purple = R.string.imgly_color_purple
    val violet = R.string.imgly_color_violet
    val pink = R.string.imgly_color_pink
    val red = R.string.imgly_color_red
    val orange = R.string.imgly_color_orange
    val gold = R.string.imgly_color_gold
    val yellow = R.string.imgly_color_yellow
    val lime = R.string.imgly_color_lime
    val green = R.string.imgly_color_green
    val aqua = R.string.imgly_color_aqua
}
