/*
 * Collects the fixed Compose text styles of the screens, mostly bold, with names giving color,
 * size in sp and traits such as centering, taller line height or underline. Styles are immutable
 * values, and variants are derived with copy. Fields left unset stay Unspecified, so Text resolves
 * them from its own defaults such as the local content color.
 */
package app.theme

import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

internal object TextStyles {
    /**
     * appBarTitle() copies this style, so edits here also change that title except for its size.
     */
    val gray11Text16 = TextStyle(
        color = gray11,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
    private val greenText15 = TextStyle(
        color = green33C659,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
    /**
     * No color is set, so the text follows the surrounding content color, e.g. inside a button's
     * content.
     */
    val plainText15 = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
    /** An app bar's title: gray11 at 17.sp. */
    fun appBarTitle() = gray11Text16.copy(fontSize = 17.sp)

    val whiteText16 = TextStyle(
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
    /**
     * Matches gray11Text17 in color and size but adds bold weight and centered alignment.
     */
    val gray11Text17Aligned = TextStyle(
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
        color = gray11,
        textAlign = TextAlign.Center
    )
    /**
     * A 19.sp line height over 14.sp text adds about 5 sp of spacing between wrapped lines.
     */
    val gray94Text14Aligned = TextStyle(
        color = gray94,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
        lineHeight = 19.sp,
    )
    /**
     * Same as gray11Text16 plus a 22.sp line height for text that wraps over several lines.
     */
    val gray11Text16Tall = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        color = gray11,
        lineHeight = 22.sp
    )
    val greenText16 = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        color = green4CC764
    )
    val whiteText14Decorated = TextStyle(
        fontWeight = FontWeight.Bold,
        color = Color.White,
        fontSize = 14.sp,
        textDecoration = TextDecoration.Underline,
    )
    /**
     * whiteAlphaB3 keeps these small underlined captions at about 70% opacity.
     */
    val translucentText10Decorated = TextStyle(
        fontWeight = FontWeight.Bold,
        color = whiteAlphaB3,
        fontSize = 10.sp,
        textDecoration = TextDecoration.Underline,
    )
    val translucentText9 = TextStyle(
        color = whiteAlphaB3,
        fontSize = 9.sp,
    )
    val gray11Text17 = TextStyle(
        color = gray11,
        fontSize = 17.sp,
    )
    val gray94Text11 = TextStyle(
        color = gray94,
        fontSize = 11.sp,
        lineHeight = 16.sp
    )
    /**
     * The only red style, bold and centered at 14.sp using redFF1B36.
     */
    val redText14Aligned = TextStyle(
        color = redFF1B36,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )

    /** App bar titles of the sticker folder screens. */
    val appBarTitle = TextStyle(
        color = gray11,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
    )

    /** Green text buttons of the app bars (done, save). */
    val button = TextStyle(
        color = green33C659,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
}
